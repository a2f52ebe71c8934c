/*
 * Keeps a home-screen weather widget filled with current conditions and a forecast, or with an
 * error message when data cannot be fetched. A refresh starts in `updateWeather(Context)`. It uses
 * the stored location setting, or asks the weather client to find a city from the device location.
 * It then calls `updateWeather(Context, String)`, which sends separate current-condition and
 * forecast requests. Both results are cached in the shared `AppWeatherClient` instance, and
 * `buildWeatherUpdate` draws the widget only once both are cached. Errors go through
 * `refreshWidgetErrorStatus`, which keeps showing the cached weather when there is any. A static
 * `Handler` posts a delayed timeout message, and every lookup callback removes it.
 */
package app.selravio.launcher.theme.diamond.battery.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.theme.common.service.WidgetUpdateService;
import app.selravio.launcher.theme.common.service.WidgetUpdateServiceHelper;
import app.selravio.launcher.theme.diamond.battery.R;
import app.selravio.launcher.theme.weather.location.WeatherLocationPreference;
import app.selravio.launcher.theme.weather.utils.AlarmHelper;
import app.selravio.launcher.theme.weather.utils.AppWeatherClient;
import app.selravio.launcher.theme.weather.utils.WeatherIconMapper;
import app.selravio.launcher.theme.weather.utils.WeatherUtil;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.util.List;

/**
 * All state is static and the helper methods are static, so the provider's lifecycle callbacks and
 * outside callers such as the update service share one set of flags and one timeout handler.
 */
public class WidgetProviderWeather01 extends AppWidgetProvider {
    private static final String TAG = "WidgetProviderWeather01";

    private static final boolean DEG = false;

    private static final int MSG_UPDATE_LOCATION = 1;
    private static final long UPDATE_TIMEOUT_MILLIS = 16000;
    /**
     * This flag is rewritten from the temperature-unit setting on every `buildWeatherUpdate` call,
     * so it only reflects the setting as of the last successful render.
     */
    public static boolean isTempUnitsC = false;
    /**
     * Set to true by `onUpdate` and `onEnabled` and to false by `onDisabled`. Other code can read
     * it to tell whether any instance of this widget is still placed.
     */
    public static boolean isAlive = false;
    // Shows an error if the location lookup has not answered in time
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_LOCATION:
                    // The handler has no context of its own, so it uses the application instance.
                    // If weather is already cached, the error call redraws the weather instead of
                    // showing the message.
                    refreshWidgetErrorStatus(LauncherApp.getInstance(), R.string.toast_location_unavailable);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        isAlive = true;
        // The fetch itself is started from the service helper rather than inside this broadcast
        // callback.
        WidgetUpdateService.startUpdateWeather(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
    }

    @Override
    public void onEnabled(Context context) {
        isAlive = true;
        WidgetUpdateServiceHelper.onWidgetEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        isAlive = false;
        // The alarms tied to this action string are removed before the helper is told the last
        // widget is gone.
        AlarmHelper.deleteAlarms(context, "com.gridapp.gridwidget.action.ACTION_UPDATE_WEATHER_WIDGET_DIAMOND");
        WidgetUpdateServiceHelper.onWidgetDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    /**
     * Resolves a location and then loads weather for it. A non-empty stored location id is used
     * directly. An empty one means the device location is used, through the best available
     * provider and a city search.
     */
    public static void updateWeather(final Context context) {
        final String location = WeatherLocationPreference.getWoeidFromValue(
                WeatherUtil.getWeatherLocationSetting(context.getContentResolver()));
        if (TextUtils.isEmpty(location)) {
            final String provider = WeatherUtil.getBestProvider(context);
            // With no usable location provider there is nothing to search with, so the error
            // status is shown at once and no timeout is started.
            if (provider == null) {
                refreshWidgetErrorStatus(context, R.string.toast_location_unavailable);
                return;
            }

            WeatherClient client = AppWeatherClient.getInstance(context).getClient();
            if (client != null) {
                try {
                    // Called before the search so the widget first shows the refresh-in-progress
                    // message and a 16000 ms fallback error is queued. Each of the three callbacks
                    // below cancels it before writing its own result.
                    startUpdateTimeout();
                    client.searchCityByLocation(provider, new WeatherClient.CityEventListener() {
                        @Override
                        public void onCityListRetrieved(List<City> cityList) {
                            cancelUpdateTimeOut();
                            if (cityList != null && cityList.size() > 0) {
                                // Only the first city returned is used, and its id is passed to
                                // the two-argument `updateWeather`.
                                updateWeather(context, cityList.get(0).getId());
                            } else {
                                refreshWidgetErrorStatus(context, R.string.toast_get_location_error);
                            }
                        }

                        @Override
                        public void onWeatherError(WeatherLibException e) {
                            cancelUpdateTimeOut();
                            refreshWidgetErrorStatus(context, R.string.toast_get_location_error);
                        }

                        @Override
                        public void onConnectionError(Throwable throwable) {
                            cancelUpdateTimeOut();
                            refreshWidgetErrorStatus(context, R.string.toast_network_error);
                        }
                    });
                } catch (LocationProviderNotFoundException | SecurityException e) {
                    // The timeout was already posted, so it must be removed here. Otherwise the
                    // location-unavailable message would be written a second time after 16
                    // seconds.
                    cancelUpdateTimeOut();
                    refreshWidgetErrorStatus(context, R.string.toast_location_unavailable);
                    return;
                }
            } else {
                refreshWidgetErrorStatus(context, R.string.toast_get_location_error);
            }
        } else {
            updateWeather(context, location);
        }
    }

    /**
     * Chooses between redrawing cached weather and showing a message. For example, a network error
     * with both current weather and forecast cached keeps the weather on screen, while the same
     * error with nothing cached shows the network-error text. The refresh-begin string always
     * shows its message, even when data is cached.
     */
    static void refreshWidgetErrorStatus(final Context context, int errorStringResId) {
        updateWidget(context, hasWeatherData(context) && errorStringResId != R.string.toast_refresh_location_begin ?
                buildWeatherUpdate(context) :
                buildWeatherDataErrorUpdate(context, context.getString(errorStringResId)));
    }

    static void updateWeather(final Context context, String id) {
        WeatherClient client = AppWeatherClient.getInstance(context).getClient();
        // The shared config object is changed in place and pushed back into the client before the
        // requests are built, so both requests use 3 results, 3 forecast days and unit system I.
        WeatherConfig config = AppWeatherClient.getInstance(context).getConfig();
        config.ApiKey = "YOUR_API_KEY";
        config.maxResult = 3;
        config.numDays = 3;
        config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
        client.updateWeatherConfig(config);
        WeatherRequest request = new WeatherRequest(id);
        // The current-condition and forecast requests run independently and may finish in either
        // order. The widget is only drawn once both results are cached, on this or an earlier
        // refresh.
        client.getCurrentCondition(request, new WeatherClient.WeatherEventListener() {
            @Override
            public void onWeatherRetrieved(final CurrentWeather currentWeather) {
                AppWeatherClient.getInstance(context).setCurrentWeather(currentWeather);
                // This stays null while the forecast has never been cached, so the first result to
                // arrive on a fresh start does not touch the widget.
                RemoteViews up = buildWeatherUpdate(context);
                if (up != null) {
                    updateWidget(context, up);
                }
            }

            @Override
            public void onWeatherError(final WeatherLibException e) {
                refreshWidgetErrorStatus(context, R.string.toast_get_location_error);
            }

            @Override
            public void onConnectionError(final Throwable throwable) {
                refreshWidgetErrorStatus(context, R.string.toast_network_error);
            }
        });

        client.getForecastWeather(request, new WeatherClient.ForecastWeatherEventListener() {
            @Override
            public void onWeatherRetrieved(final WeatherForecast forecast) {
                AppWeatherClient.getInstance(context).setForecast(forecast);
                RemoteViews up = buildWeatherUpdate(context);
                if (up != null) {
                    updateWidget(context, up);
                }
            }

            @Override
            public void onWeatherError(final WeatherLibException e) {
                refreshWidgetErrorStatus(context, R.string.toast_get_location_error);
            }

            @Override
            public void onConnectionError(final Throwable throwable) {
                refreshWidgetErrorStatus(context, R.string.toast_network_error);
            }
        });
    }

    /**
     * Only true when both halves of the weather data are cached. This is the same condition that
     * `buildWeatherUpdate` uses to return a non-null view.
     */
    private static boolean hasWeatherData(Context context) {
        CurrentWeather currentWeather = AppWeatherClient.getInstance(context).getCurrentWeather();
        WeatherForecast forecast = AppWeatherClient.getInstance(context).getForecast();
        return (currentWeather != null && forecast != null);
    }

    /**
     * Returns null when either the current weather or the forecast is missing. Otherwise it builds
     * the full widget view, with the content shown and the error text hidden, and a tap opens the
     * weather config activity.
     */
    static RemoteViews buildWeatherUpdate(final Context context) {
        RemoteViews up = null;
        CurrentWeather currentWeather = AppWeatherClient.getInstance(context).getCurrentWeather();
        WeatherForecast forecast = AppWeatherClient.getInstance(context).getForecast();
        if (currentWeather != null && forecast != null) {
            up = new RemoteViews(context.getPackageName(),
                            R.layout.widget_weather_layout);

            up.setOnClickPendingIntent(R.id.widget_weather_layout_id,
                    WeatherUtil.getWeatherConfigActivityIntent(context, 0));
            up.setImageViewResource(R.id.weather_condition,
                    WeatherIconMapper.getWeatherResource(
                            currentWeather.weather.currentCondition.getCondition(),
                            currentWeather.weather.currentCondition.getWeatherId()));

            if ("C".equals(WeatherUtil.getWeatherTempUnitSetting(
                    context.getContentResolver()))) {
                isTempUnitsC = true;
            } else {
                isTempUnitsC = false;
            }

            // The cast drops the fraction, so 71.6 becomes 71 before the unit conversion. The
            // degree suffix is then chosen from the same flag that was passed to the conversion.
            int temperature = (int) currentWeather.weather.temperature.getTemp();
            String text = "" + WeatherUtil.convertTempUnits(temperature, isTempUnitsC);
            if (isTempUnitsC) {
                text = text + "\u00B0C";
            } else {
                text = text + "\u00B0F";
            }
            up.setTextViewText(R.id.weather_temp, text);

            up.setTextViewText(R.id.weather_title, currentWeather.weather.currentCondition.getCondition());
            // Entry index 1, the second forecast day, supplies max and min. With one entry or
            // fewer, those text views and the min label keep whatever the layout already holds.
            if (forecast.getForecast().size() > 1) {
                DayForecast day = forecast.getForecast(1);
                String max = "" +
                        WeatherUtil.convertTempUnits((int) day.forecastTemp.max, isTempUnitsC);
                String min = "" +
                        WeatherUtil.convertTempUnits((int) day.forecastTemp.min, isTempUnitsC);
                if (!isTempUnitsC) {
                    max += "\u00B0F";
                    min += "\u00B0F";
                } else {
                    max += "\u00B0C";
                    min += "\u00B0C";
                }
                up.setTextViewText(R.id.weather_max, max);
                up.setTextViewText(R.id.weather_min, min);

                // Only the min label's visibility is set here, and only when forecast values were
                // written.
                up.setViewVisibility(R.id.weather_min_label, View.VISIBLE);
            }

            up.setViewVisibility(R.id.content, View.VISIBLE);
            up.setViewVisibility(R.id.error_message, View.INVISIBLE);
        }

        return up;
    }

    /**
     * Builds a fresh view from the same layout, with the content hidden and the message shown. The
     * tap target still opens the config activity so the user can change settings from the error
     * state.
     */
    private static RemoteViews buildWeatherDataErrorUpdate(final Context context, String errMessage) {
        RemoteViews up = new RemoteViews(context.getPackageName(),
                R.layout.widget_weather_layout);

        up.setOnClickPendingIntent(R.id.widget_weather_layout_id,
                WeatherUtil.getWeatherConfigActivityIntent(context, 0));

        up.setViewVisibility(R.id.content, View.INVISIBLE);
        up.setViewVisibility(R.id.error_message, View.VISIBLE);
        up.setTextViewText(R.id.error_message, errMessage);

        return up;
    }

    static void updateWidget(final Context context, RemoteViews views) {
        // The view is pushed through the provider's component name, so every placed instance of
        // this widget gets the same update.
        ComponentName componentName = new ComponentName(context, WidgetProviderWeather01.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(componentName, views);
    }

    /**
     * The order matters. Posting the status first and then the delayed message means the
     * in-progress text appears immediately, and the timeout can replace it later only if no
     * callback has cancelled it.
     */
    private static void startUpdateTimeout() {
        refreshWidgetErrorStatus(LauncherApp.getInstance(), R.string.toast_refresh_location_begin);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_LOCATION, UPDATE_TIMEOUT_MILLIS);
    }

    static void cancelUpdateTimeOut() {
        // Removing by message code clears every pending timeout. Repeated refreshes that each
        // posted one are therefore all cancelled by the first callback that answers.
        mHandler.removeMessages(MSG_UPDATE_LOCATION);
    }
}
