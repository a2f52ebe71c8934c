/*
 * App-widget provider whose only addition to the framework callbacks is the static isAlive flag.
 * onEnabled sets it to true when the platform reports the first instance of this provider added,
 * and onDisabled sets it to false when the last one is removed. All other overrides only pass the
 * call to super. Because isAlive is a single static field on this class, every subclass reads and
 * writes the same flag.
 */
package app.selravio.launcher.theme.common.utils;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CoboAppWidgetProvider extends AppWidgetProvider {
    private static final boolean DEBUG = false || Debug.DEG;

    private static final String TAG = "AbsCoboAppWidgetProvider";

    protected static boolean isAlive = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        isAlive = true;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        isAlive = false;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context,
            AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager,
                appWidgetId, newOptions);
    }
}
