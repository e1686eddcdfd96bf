/*
 * Holds two constant int arrays, themeAttrs and layoutAttrs, as shared static fields.
 */
package styleables;

public abstract class StyleableIds {

    public static final int[] themeAttrs = {2130968708, 2130968710, 2130969592, 2130969893, 2130969894};
    public static final int[] layoutAttrs = {2130969229, 2130969252};
}
