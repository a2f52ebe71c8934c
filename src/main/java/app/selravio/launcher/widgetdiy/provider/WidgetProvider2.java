package app.selravio.launcher.widgetdiy.provider;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import unnamed.WidgetDiyPrefs;

public class WidgetProvider2 extends WidgetProvider {

    private static final String TAG = WidgetProvider1.class.getSimpleName();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            int widgetId = appWidgetIds[i];
            // the preset is the layout of a new widget; a layout it was handed since is kept
            if (!WidgetDiyPrefs.hasWidgetLayout(context, widgetId)) {
                WidgetDiyPrefs.saveWidgetLayout(context, widgetId,
                        "assets:widget/default_2");
            }
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
