package app.selravio.launcher.widgetdiy.provider;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import unnamed.WidgetDiyPrefs;

public class WidgetProvider3 extends WidgetProvider {

    private static final String TAG = WidgetProvider1.class.getSimpleName();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            int widgetId = appWidgetIds[i];
            WidgetDiyPrefs.saveWidgetLayout(context, widgetId,
                    "assets:widget/default_3");
        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
