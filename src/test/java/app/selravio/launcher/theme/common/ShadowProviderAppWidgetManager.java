package app.selravio.launcher.theme.common;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Robolectric's AppWidgetManager with two platform parts it lacks: an update addressed to a
 * provider reaches each of its widgets, and a widget can be removed.
 */
@Implements(AppWidgetManager.class)
public class ShadowProviderAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    /** Removes a placed widget, as the host does when the user deletes it. */
    public void removeWidget(int appWidgetId) {
        Map<Integer, ?> infos = ReflectionHelpers.getField(this, "widgetInfos");
        infos.remove(appWidgetId);
    }
}
