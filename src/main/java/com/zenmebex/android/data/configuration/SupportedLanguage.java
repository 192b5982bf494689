/*
 * A language with a name and a label, which toString returns.
 */
package com.zenmebex.android.data.configuration;

public class SupportedLanguage {
    String label;
    String name;

    @Override
    public String toString() {
        return label;
    }

    public String getName() {
        return name;
    }
}
