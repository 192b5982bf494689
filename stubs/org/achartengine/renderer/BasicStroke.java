// Stand-in for achartengine's BasicStroke: the line style of a series (only a solid line is used).
package org.achartengine.renderer;

public class BasicStroke {
    public static final BasicStroke SOLID = new BasicStroke();

    private BasicStroke() {
    }
}
