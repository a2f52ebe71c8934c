/*
 * Home-screen widget provider that turns each system widget event into a command for
 * DiyWidgetService, keyed by the widget id. Updates request a relayout, option changes pass the
 * new options along, and deletions send a delete command. A custom configuration broadcast stores
 * a layout string in WidgetDiyPrefs before requesting a relayout.
 */
package app.selravio.launcher.widgetdiy.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.selravio.launcher.widgetdiy.DiyWidgetService;

import unnamed.WidgetDiyPrefs;

public class WidgetProvider extends AppWidgetProvider {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget actions to the callbacks below, so the
        // custom action is checked only afterwards.
        super.onReceive(context, intent);

        String action = intent.getAction();
        if ("app.selravio.launcher.widgetdiy.WIDGET_CONFIG".equals(action)) {
            // A missing id extra reads as 0, which equals INVALID_APPWIDGET_ID, so the check below
            // rejects it; an empty or missing config is rejected too.
            int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            String config = intent.getStringExtra("config");
            if (id != AppWidgetManager.INVALID_APPWIDGET_ID && !TextUtils.isEmpty(config)) {
                // The layout is saved before the relayout request is sent, so it is already stored
                // when that request starts.
                WidgetDiyPrefs.saveWidgetLayout(context, id, config);
                // 重绘WIDGET
                Intent relayoutIntent = new Intent(context, DiyWidgetService.class);
                relayoutIntent.setAction("app.selravio.launcher.widgetdiy.WIDGET_RELAYOUT");
                relayoutIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
                context.startService(relayoutIntent);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Starts the service once per id, e.g. ids {5, 9} give two WIDGET_RELAYOUT starts.
        for (int i = 0; i < appWidgetIds.length; i++) {
            Intent startServiceIntent = new Intent(context, DiyWidgetService.class);
            startServiceIntent.setAction("app.selravio.launcher.widgetdiy.WIDGET_RELAYOUT");
            startServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            context.startService(startServiceIntent);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        Intent startServiceIntent = new Intent(context, DiyWidgetService.class);
        startServiceIntent.setAction("app.selravio.launcher.widgetdiy.WIDGET_CHANGE");
        startServiceIntent.putExtras(newOptions);
        // The id is put after the options bundle, so it wins if the bundle carries the same key.
        startServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        context.startService(startServiceIntent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        for (int i = 0; i < appWidgetIds.length; i++) {
            Intent intent = new Intent(context, DiyWidgetService.class);
            intent.setAction("app.selravio.launcher.widgetdiy.WIDGET_DELETE");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            context.startService(intent);
        }
    }
}
