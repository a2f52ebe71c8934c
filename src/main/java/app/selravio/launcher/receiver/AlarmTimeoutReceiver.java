/*
 * Handles two alarm-driven broadcast actions: the theme auto-request starts the theme service and
 * sends usage analytics, while the icon pack auto-request only starts the icon pack service. Any
 * other action is ignored.
 */
package app.selravio.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.selravio.launcher.observer.ThemeNotificationObserver;
import app.selravio.launcher.theme.service.IconPackService;
import app.selravio.launcher.theme.service.ThemeService;

import unnamed.Analytics;
import unnamed.CommonPrefs;

/**
 * AlarmTimeoutReceiver is a receiver to handle timeout alarm intents, used to
 * start theme and icon pack requests.
 */
public class AlarmTimeoutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("app.selravio.launcher.ACTION_AUTO_REQUEST".equals(action)) {
            Intent i_r = new Intent(context, ThemeService.class);
            // Type 0 is the only value this receiver sends to the theme service, marking the timed
            // request.
            i_r.putExtra("type", 0);
            context.startService(i_r);

            // Send theme num
            int num = ThemeNotificationObserver.getInstance(context).getThemes().size();
            // The theme count event is skipped when no themes are known or the shared preferences
            // say not to report it.
            if (num > 0 && CommonPrefs.shouldReportThemeNum(context)) {
                Analytics.sendEventDefault2("theme_num", String.valueOf(num));
            }
            // Sent on every theme auto-request, whether or not the count was reported.
            Analytics.reportActive();
        } else if ("app.selravio.launcher.ACTION_AUTO_REQUEST_ICONPACK".equals(action)) {
            // Start an icon pack request
            Intent iconPackIntent = new Intent(context, IconPackService.class);
            context.startService(iconPackIntent);
        }
    }
}
