/*
 * Holds the constant DEG switch, which CoboAppWidgetProvider ORs into its DEBUG.
 */
package app.selravio.launcher.theme.common.utils;

public class Debug {
    public static final boolean DEG = false;
}
