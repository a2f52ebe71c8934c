/*
 * Receives alarm broadcasts and starts the weather update service for any of three update actions.
 * Any other action is ignored.
 */
package app.selravio.launcher.theme.weather.recciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.selravio.launcher.theme.common.service.WidgetUpdateService;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // All three actions lead to the same call, so each alarm refreshes the weather in the same
        // way.
        if ("com.gridapp.gridwidget.action.ACTION_UPDATE_WEATHER_WIDGET_SIMPLE".equals(action)) {
            WidgetUpdateService.startUpdateWeather(context);
        } else if ("com.gridapp.gridwidget.action.ACTION_UPDATE_WEATHER_WIDGET_DIAMOND".equals(action)) {
            WidgetUpdateService.startUpdateWeather(context);
        } else if ("com.gridapp.gridwidget.action.ACTION_UPDATE_WEATHER_WIDGET_CIRCLe".equals(action)) {
            WidgetUpdateService.startUpdateWeather(context);
        }
    }
}
