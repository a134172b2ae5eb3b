/*
 * Holds fixed integer drawable resource identifiers as compile-time constants.
 */
package app.res;

public final class DrawableIds {
    public static final int iconNormal = 2130837505;
    public static final int iconActive = 2130837506;
    public static final int iconWarning = 2130837522;
    public static final int iconAlert = 2130837523;
}
