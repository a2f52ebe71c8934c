/*
 * Static helpers for the weather theme: mapping a language setting to a code, building the pending
 * intent that opens its settings screen, picking or checking location providers, formatting times
 * and temperatures, and reading and writing three values in the system-wide Settings.System table.
 * Each getter fills in a default when the stored value is missing or empty, so it returns a
 * non-null string. The setters write the raw string with no checks.
 */
package app.selravio.launcher.theme.weather.utils;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import app.selravio.launcher.theme.weather.SettingsActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.DebugFlags;

public class WeatherUtil {

    /**
     * Request code of the pending intent. With FLAG_UPDATE_CURRENT, later calls reuse the same
     * pending intent and replace its "theme" extra instead of creating a second one.
     */
    private static final int REQUEST_ID = 2;
    
    /**
     * A null setting maps to "en", and "system" in any letter case maps to the device locale's
     * language. Every other value, including an explicit language code, returns null.
     */
    public static String getLanguage(String language) {
      if (language == null) {
          return "en";
      } else if (language.equalsIgnoreCase("system")) {
          return Locale.getDefault().getLanguage();
      }
      
      return null;
    }
    
    public static PendingIntent getWeatherConfigActivityIntent(Context context, int theme) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("theme", theme);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, REQUEST_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Prefers the network provider over GPS and returns null when neither is enabled.
     */
    public static String getBestProvider(Context context){
        LocationManager lm= (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        } else if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }

        return null;
    }
    
    /**
     * Returns false for a null context or when the location service is unavailable; otherwise it
     * returns true if either GPS or network is enabled.
     */
    public static boolean hasProvider(Context context) {
        boolean gpsProvider = false;
        boolean networkProvider = false;

        if (context != null) {
            LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                gpsProvider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                networkProvider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }

            if (gpsProvider || networkProvider) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Takes seconds since the epoch, so 3600 becomes 3,600,000 ms, and formats it as 24-hour
     * "HH:mm" in the device's default time zone, giving "01:00" in UTC.
     */
    public static String convertDate(long date) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date * 1000);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
    
    public static String convertTempUnits(int temp, boolean isCelsius) {
        // The input is Fahrenheit, rounded to the nearest degree: 100 gives 37.78, so "38"; -31
        // gives -35.
        return isCelsius ? "" + Math.round((temp - 32) / 1.8f) : "" + temp;
    }
    
    /**
     * Falls back to "3600" when the stored value is missing or empty.
     */
    public static String getWeatherSyncSetting(ContentResolver cr) {
        String syncSetting = Settings.System.getString(cr, "sync_frequency");
         if (TextUtils.isEmpty(syncSetting)) {
             syncSetting = "3600";
         }
        return syncSetting;
     }
     
     public static void setWeatherSyncSetting(ContentResolver cr, String syncSetting) {
         Settings.System.putString(cr, "sync_frequency", syncSetting);
     }

     /**
      * Turns a missing value into "", the same result as an empty stored value.
      */
     public static String getWeatherLocationSetting(ContentResolver cr) {
         String locationSetting = Settings.System.getString(cr, "weather_location");
         if (TextUtils.isEmpty(locationSetting)) {
             locationSetting = "";
         }
        return locationSetting;
     }

     public static void setWeatherLocationSetting(ContentResolver cr, String locationSetting) {
         Settings.System.putString(cr, "weather_location", locationSetting);
     }

     /**
      * An unset unit defaults to "C" when DebugFlags.DEBUG is true and to "F" otherwise.
      */
     public static String getWeatherTempUnitSetting(ContentResolver cr) {
         String tempUnit = Settings.System.getString(cr, "temp_unit");
         if (TextUtils.isEmpty(tempUnit)) {
         	if (DebugFlags.DEBUG) {
             tempUnit = "C";
         	} else {
         	tempUnit = "F";
         	}
         }
        return tempUnit;
     }

     public static void setWeatherTempUnitSetting(ContentResolver cr, String unit) {
         Settings.System.putString(cr, "temp_unit", unit);
     }
}
