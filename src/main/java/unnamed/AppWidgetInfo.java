/*
 * Holds a placed app widget: its host-assigned id, its provider component, the host view it lives
 * in and an optional config string. It is stored as the id plus the flattened provider. Size
 * ranges go to the host view through resize, and resizeIfNeeded skips the call once any resize has
 * run. Recycling drops the view reference.
 */
package unnamed;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.ContentValues;
import android.text.TextUtils;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.screen.AppWidgetResizeFrame;

/**
 * Represents a widget, which just contains an identifier.
 */
public class AppWidgetInfo extends ItemInfo {

    /**
     * Identifier for this widget when talking with {@link android.appwidget.AppWidgetManager} for
     * updates.
     */
    public int appWidgetId = -1;

    public ComponentName provider;

    /**
     * View that holds this widget after it's been created.
     */
    public AppWidgetHostView hostView = null;

    public int hostWidth = -1;
    public int hostHeight = -1;

    public String widgetConfig;

    private boolean bound;

    public AppWidgetInfo(int appWidgetId, ComponentName provider) {
        itemType = 4;
        this.appWidgetId = appWidgetId;
        this.provider = provider;
        // -1 marks spans not yet set, and resize passes spanX and spanY on exactly as they stand.
        spanX = -1;
        spanY = -1;
    }

    @Override
    public void addToContentValues(ContentValues values) {
        super.addToContentValues(values);
        values.put("appWidgetId", appWidgetId);
        // provider must be non-null here, since it is flattened without a check.
        values.put("appWidgetProvider", provider.flattenToString());
        // The uri column is written only for a non-empty config, so an empty string is handled
        // like null and the key is left out.
        if (!TextUtils.isEmpty(widgetConfig)) {
            values.put("uri", widgetConfig);
        }
    }

    public void resizeIfNeeded(Launcher launcher) {
        if (!bound) {
            resize(launcher);
        }
    }

    public void resize(Launcher launcher) {
        AppWidgetResizeFrame
                .updateWidgetSizeRanges(hostView, launcher, spanX, spanY);
        // Set after the update so resizeIfNeeded skips later calls; a direct resize call always
        // runs again.
        bound = true;
    }

    @Override
    public String toString() {
        return "AppWidget(id=" + Integer.toString(appWidgetId)
                + ", cellX:" + cellX
                + ", cellY:" + cellY
                + ", spanX: " + spanX
                + ", spanY:" + spanY
                + ", minSpanX:" + minSpanX
                + ", minSpanY:" + minSpanY
                + ", component:" + provider
                + ", widgetConfig:" + widgetConfig
                + ")";
    }

    @Override
    public void recycle() {
        super.recycle();
        hostView = null;
    }

}
