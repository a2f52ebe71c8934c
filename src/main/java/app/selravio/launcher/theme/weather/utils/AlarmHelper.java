/*
 * Arms and cancels a one-shot wake-up alarm that broadcasts a given action within this app, using
 * the weather sync setting as the delay in seconds; a setting of -1 turns the alarm off.
 */
package app.selravio.launcher.theme.weather.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmHelper {
    private final static String TAG = "AlarmHelper";
    private final static boolean DEG = false;

    public static void rescheduleAlarm(Context context, String action) {
        ContentResolver resolver = context.getContentResolver();
        // Integer.decode also accepts hex and octal forms; a setting of "3600" makes the alarm
        // fire one hour from now.
        int syncFrequency = Integer.decode(WeatherUtil.getWeatherSyncSetting(resolver));
        if (syncFrequency == -1) {
            deleteAlarms(context, action);
            return;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.SECOND, syncFrequency);

        // Any earlier alarm for this action is cleared before the new time is set.
        deleteAlarms(context, action);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), getUpdateIntent(context, action));
    }

    public static void deleteAlarms(Context context, String action) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getUpdateIntent(context, action));
    }

    private static PendingIntent getUpdateIntent(Context context, String action) {
        // Implicit within the app: AlarmReceiver takes the widget actions, the registered
        // WeatherHelper takes ACTION_ALARM_UPDATE_WEATHER.
        Intent intent = new Intent().setPackage(context.getPackageName());
        intent.setAction(action);
        // Request code 0 plus the same package and action give a matching PendingIntent, which is
        // how deleteAlarms cancels the alarm that rescheduleAlarm set.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
