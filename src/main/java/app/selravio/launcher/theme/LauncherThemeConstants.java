/*
 * Holds the shared keys for theme APKs: the intent action, the parts of the preference file name,
 * and a 10-minute expiry in milliseconds.
 */
package app.selravio.launcher.theme;

public class LauncherThemeConstants {
    public static final String LAUNCHER_THEME_APK_ACTION = "app.selravio.launcher.theme.apk_action";
    public static final String LAUNCHER_THEME_PREF_FILE_PREFIX = "launcher_theme_";
    public static final String LAUNCHER_THEME_PREF_FILE_SUFFIX = "_preferences";
    public static final long LAST_APPLY_EXPIRE = 10 * 60 * 1000;
}
