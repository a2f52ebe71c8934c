package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * SharedPreferences for widget diy.
 */
public class WidgetDiyPrefs {
    /**
     * Every call goes through the application context, so all callers share one "widget_diy_prefs"
     * file.
     */
    private static SharedPreferences getPrefs(Context context) {
        Context appContext = context.getApplicationContext();
        SharedPreferences sharedPrefs = appContext.getSharedPreferences(
                "widget_diy_prefs", Context.MODE_MULTI_PROCESS);
        return sharedPrefs;
    }

    /**
     * Delete the settings of a widget.
     *
     * @param context
     * @param widgetId
     */
    public static void removeWidgetSettings(Context context, int widgetId) {
        Editor editor = getPrefs(context).edit();
        editor.remove("widget_layout_" + widgetId);
        editor.remove("widget_width_" + widgetId);
        editor.remove("widget_height_" + widgetId);
        editor.remove("widget_url_" + widgetId);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    /**
     * Save the widget layout.
     *
     * @param context
     * @param widgetId
     * @param layout
     */
    public static void saveWidgetLayout(Context context, int widgetId, String layout) {
        Editor editor = getPrefs(context).edit();
        editor.putString("widget_layout_" + widgetId, layout);
        editor.commit();
    }

    /**
     * Whether a layout is saved for the widget.
     *
     * @param context
     * @param widgetId
     * @return
     */
    public static boolean hasWidgetLayout(Context context, int widgetId) {
        return getPrefs(context).contains("widget_layout_" + widgetId);
    }

    /**
     * Get the widget layout.
     *
     * @param context
     * @param widgetId
     * @return
     */
    public static String getWidgetLayout(Context context, int widgetId) {
        // An unset widget falls back to the default asset, never null from this default.
        return getPrefs(context).getString("widget_layout_" + widgetId,
                AppConstants.defaultWidgetAsset);
    }

    /**
     * Save the widget width.
     *
     * @param context
     * @param widgetId
     * @param width
     */
    public static void saveWidgetWidth(Context context, int widgetId, int width) {
        Editor editor = getPrefs(context).edit();
        editor.putInt("widget_width_" + widgetId, width);
        editor.commit();
    }

    /**
     * Get the widget width.
     *
     * @param context
     * @param widgetId
     * @param defaultWidth
     * @return
     */
    public static int getWidgetWidth(Context context, int widgetId, int defaultWidth) {
        return getPrefs(context).getInt("widget_width_" + widgetId, defaultWidth);
    }

    /**
     * Save the widget height.
     *
     * @param context
     * @param widgetId
     * @param height
     */
    public static void saveWidgetHeight(Context context, int widgetId, int height) {
        Editor editor = getPrefs(context).edit();
        editor.putInt("widget_height_" + widgetId, height);
        editor.commit();
    }

    /**
     * Get the widget height.
     *
     * @param context
     * @param widgetId
     * @param defaultHeight
     * @return
     */
    public static int getWidgetHeight(Context context, int widgetId, int defaultHeight) {
        return getPrefs(context).getInt("widget_height_" + widgetId, defaultHeight);
    }
    

    /**
     * Save the widget url.
     *
     * @param context
     * @param widgetId
     * @param url
     */
    public static void saveWidgetUrl(Context context, int widgetId, String url) {
        Editor editor = getPrefs(context).edit();
        editor.putString("widget_url_" + widgetId, url);
        editor.commit();
    }

    /**
     * Get the widget url.
     *
     * @param context
     * @param widgetId
     * @return
     */
    public static String getWidgetUrl(Context context, int widgetId) {
        // An unset url comes back as an empty string, not null.
        return getPrefs(context).getString("widget_url_" + widgetId, "");
    }

    /**
     * One value for all widgets, not keyed by widgetId.
     */
    public static void saveSavedTheme(Context context, String savedTheme) {
        Editor editor = getPrefs(context).edit();
        editor.putString("saved_theme", savedTheme);
        editor.commit();
    }

    public static String getSavedTheme(Context context) {
        return getPrefs(context).getString("saved_theme", "");
    }
    public static void saveWallpaper(Context context, String wallpaper) {
        Editor editor = getPrefs(context).edit();
        editor.putString("wallpaper", wallpaper);
        editor.commit();
    }

    public static String getWallpaper(Context context) {
        return getPrefs(context).getString("wallpaper", "");
    }
}
