/*
 * Resolves named colors for the UI from color strings stored in this map, caching each result as
 * an ARGB int. A lookup tries an explicit string entry first, then a computation derived from
 * other colors, then a built-in default. getDrawable wraps the resolved color in a ColorDrawable
 * cached per name. Because of these caches, colors and drawables keep their first resolved value
 * even if entries are added to the map later.
 */
package com.zenmebex.android.data.configuration;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.zenmebex.android.util.UI;

import java.util.HashMap;
import java.util.Map;

public class ColorMap extends HashMap<String, String> {

    /**
     * Maps each text role to its color key; BACKGROUND shares the bg key that the computed colors
     * read.
     */
    public enum TextColor {
        
        BACKGROUND("bg"),
        PRIMARY("primary_text"),
        SECONDARY("secondary_text"),
        TERTIARY("tertiary_text"),
        BODY("body_text"),
        MENU("menu_text"),
        BUTTON("button_text"),
        ACTION("action");
        
        public String colorName;
        
        private TextColor(String colorName) {
            this.colorName = colorName;
        }
        
    }
    
    /**
     * Fallback ARGB values, used only when a name has neither a string entry nor a computation.
     */
    public static final Map<String, Integer> defaultColorValues = new HashMap<String, Integer>();
    static {
        defaultColorValues.put("bg", 0xff454548);
        defaultColorValues.put("embed_background", 0x00000000);
        defaultColorValues.put("list_background", 0xff454548);
        defaultColorValues.put("toolbar", 0xff000000);
        defaultColorValues.put("selection", 0xff5e5e63);
        defaultColorValues.put("button_bg", 0xffdddddd);

        defaultColorValues.put("action", 0xff00aeef);
        defaultColorValues.put("menu_bg", 0xff000000);
        defaultColorValues.put("header", 0xffffffff);
        defaultColorValues.put("home_background", 0xff000000);
        
        defaultColorValues.put(TextColor.PRIMARY.colorName, 0xffffffff);
        defaultColorValues.put(TextColor.SECONDARY.colorName, 0xffe8af00);
        defaultColorValues.put(TextColor.TERTIARY.colorName, 0xffaaaaaa);
        defaultColorValues.put(TextColor.BODY.colorName, 0xffffffff);
        defaultColorValues.put(TextColor.MENU.colorName, 0xffffffff);
        defaultColorValues.put(TextColor.BUTTON.colorName, 0xff000000);
        defaultColorValues.put(TextColor.ACTION.colorName, 0xff00aeef);
    }
    
    public static final Map<String, ColorComputation> computedColorValues = new HashMap<String, ColorComputation>();
    static {
        computedColorValues.put("inset_background", new ColorComputation() {
            @Override
            public int compute(ColorMap colorMap) {
                return UI.offsetColor(colorMap.getColor("bg"), 0.1f);
            }
        });
        // embed_background also has a transparent default, but getColor checks computations before
        // defaults, so without a string entry it becomes the bg color offset by 0.1.
        computedColorValues.put("embed_background", new ColorComputation() {
            @Override
            public int compute(ColorMap colorMap) {
                return UI.offsetColor(colorMap.getColor("bg"), 0.1f);
            }
        });
    }
    
    /**
     * Cache of resolved colors by name; it is never cleared, so each color is fixed at its first
     * lookup.
     */
    Map<String, Integer> colorValues = new HashMap<String, Integer>();
    Map<String,ColorDrawable> colorDrawables = new HashMap<String,ColorDrawable>();
    
    public int getColor(TextColor textColor) {
        return getColor(textColor.colorName);
    }

    public int getColor(String name) {
        Integer color = colorValues.get(name);
        if (color == null) {
            String colorValue = get(name);
            // Color.parseColor reads strings such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException on text it cannot parse.
            if (colorValue != null)
                color = Color.parseColor(colorValue);
            else {
                // A computation may call getColor for other names; for example, resolving
                // inset_background first resolves and caches bg.
                ColorComputation colorComputation = computedColorValues.get(name);
                if (colorComputation != null)
                    color = colorComputation.compute(this);
                else
                    color = defaultColorValues.get(name);
            }
            colorValues.put(name, color);
        }
        return color;
    }
    
    public ColorDrawable getDrawable(String name) {
        ColorDrawable drawable = colorDrawables.get(name);
        if (drawable == null) {
            drawable = new ColorDrawable(getColor(name));
            colorDrawables.put(name, drawable);
        }
        return drawable;
    }
    
    static interface ColorComputation {
        int compute(ColorMap colorMap);
    }
    
}
