package app.selravio.launcher.theme.weather;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import app.selravio.launcher.theme.circle.time.provider.WidgetProviderWeather;
import app.selravio.launcher.theme.simple.time.provider.WidgetProviderTime02;
import app.selravio.launcher.theme.weather.utils.AppWeatherClient;
import app.selravio.launcher.theme.weather.utils.WeatherHelper;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Test support for the weather tests: a fresh start of the weather singletons (as in a new
 * process), their alarms, and waiting for the answers of the stub server StoreTests starts.
 */
public final class WeatherTests {

    public static void resetWeather() {
        ReflectionHelpers.setStaticField(AppWeatherClient.class, "me", null);
        ReflectionHelpers.setStaticField(WeatherHelper.class, "sSelf", null);
        ReflectionHelpers.setStaticField(WeatherHelper.class, "mResult", WeatherHelper.RESULT.UNKOWN);
        Class<?> circle = WidgetProviderWeather.class;
        ReflectionHelpers.setStaticField(circle, "mResult",
                ReflectionHelpers.getStaticField(circle, "mResult").getClass().getEnumConstants()[0]);
        ReflectionHelpers.setStaticField(WidgetProviderTime02.class, "mResult",
                ReflectionHelpers.getStaticField(WidgetProviderTime02.class, "mResult").getClass().getEnumConstants()[0]);
    }

    /** The pending alarm that sends the action, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarmFor(Context context, String action) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (alarm.operation != null
                    && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (answers of the server arrive there). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
