/*
 * Fills a weather panel with the current conditions and six forecast columns, reading temperature
 * unit and location from settings through WeatherUtil. Cached weather is shown as soon as the
 * layout inflates, and live results arrive through the WeatherObserver callbacks. The views change
 * only on a successful result. A failure with no cached data starts a limited retry with growing
 * delays, run through a Handler that holds the view weakly. Clicks on the city or on either
 * weather block open the weather settings screen.
 */
package app.selravio.launcher.pullring.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.common.utils.DateUtil;
import app.selravio.launcher.theme.weather.SettingsActivity;
import app.selravio.launcher.theme.weather.location.WeatherLocationPreference;
import app.selravio.launcher.theme.weather.utils.WeatherHelper;
import app.selravio.launcher.theme.weather.utils.WeatherIconMapper;
import app.selravio.launcher.theme.weather.utils.WeatherUtil;

import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Weather panel showing current conditions and six forecast days. It registers with WeatherHelper
 * on construction and on attach, and unregisters on detach.
 */
public class PullRingWeatherView extends LinearLayout implements View.OnClickListener, WeatherHelper.WeatherObserver {
    private static String logTag = "PullRingWeatherView";
    private TextView cityView;
    private TextView statusView;
    private TextView temperatureView;
    private ImageView weatherIconView;

    private List<TextView> dayWeekViews;
    private List<TextView> dayTempViews;
    private List<ImageView> dayIconViews;

    private static String celsiusUnit = "C";

    private WeatherHelper weatherHelper;

    /**
     * Delivers delayed retry messages; created at the end of initialize, so scheduleRetry must not
     * run before construction finishes.
     */
    private RefreshHandler refreshHandler;

    /**
     * Retry budget and next delay; both return to 3 and 5000 ms after any successful current or
     * forecast result.
     */
    private int retryCount = 3;
    private long retryDelay = 5000L;

    public PullRingWeatherView(Context context) {
        this(context, null);
    }

    public PullRingWeatherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullRingWeatherView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        weatherHelper = WeatherHelper.getInstance(context);
        weatherHelper.addWeatherObserver(this);
        // Requests fresh weather at construction, before inflation, so the callbacks can arrive
        // before the child views exist; the null checks in onCurrentWeatherUpdated allow for that.
        weatherHelper.updateWeather();
        dayTempViews = new ArrayList<TextView>();
        dayWeekViews = new ArrayList<TextView>();
        dayIconViews = new ArrayList<ImageView>();
        // An empty listener still makes the panel clickable, so taps on areas outside the child
        // click targets are consumed by this view and not passed to views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {            	
            }
        });

        refreshHandler = new RefreshHandler(this);
    }

    private void refreshWeather() {
        WeatherHelper weatherHelper = WeatherHelper.getInstance(getContext());
        weatherHelper.updateWeather();
    }

    /**
     * Labels each forecast column with the day names from DateUtil, skipping entry 0, so the list
     * must hold at least seven names for the six columns. It also restores the larger 15sp text
     * size that forecast results shrink to 10sp.
     */
    public void setViewDefaultValue() {
        List<String> dayWeek = DateUtil.getOneWeek();
        int i = 0;
        for (TextView textView : dayWeekViews) {
            dayTempViews.get(i).setTextSize(15f);
            textView.setText(dayWeek.get(i + 1));
            i++;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        cityView = (TextView) findViewById(R.id.tv_city);
        statusView = (TextView) findViewById(R.id.tv_weather_status);
        temperatureView = (TextView) findViewById(R.id.tv_temperature);
        weatherIconView = (ImageView) findViewById(R.id.img_weather_icon);
        findViewById(R.id.tv_city).setOnClickListener(this);
        findViewById(R.id.layout_current_weather).setOnClickListener(this);
        findViewById(R.id.layout_forecast_weather).setOnClickListener(this);

        // The list order defines the column index: forecast day i is written to index i - 1, so
        // the next day lands in the first column.
        dayWeekViews.add((TextView)findViewById(R.id.tv_next_day_week));
        dayWeekViews.add((TextView)findViewById(R.id.tv_third_day_week));
        dayWeekViews.add((TextView)findViewById(R.id.tv_fourth_day_week));
        dayWeekViews.add((TextView)findViewById(R.id.tv_fifth_day_week));
        dayWeekViews.add((TextView)findViewById(R.id.tv_sixth_day_week));
        dayWeekViews.add((TextView)findViewById(R.id.tv_seventh_day_week));

        dayIconViews.add((ImageView)findViewById(R.id.img_next_day_icon));
        dayIconViews.add((ImageView)findViewById(R.id.img_third_day_icon));
        dayIconViews.add((ImageView)findViewById(R.id.img_fourth_day_icon));
        dayIconViews.add((ImageView)findViewById(R.id.img_fifth_day_icon));
        dayIconViews.add((ImageView)findViewById(R.id.img_sixth_day_icon));
        dayIconViews.add((ImageView)findViewById(R.id.img_seventh_day_icon));

        dayTempViews.add((TextView)findViewById(R.id.tv_next_day_temperature));
        dayTempViews.add((TextView)findViewById(R.id.tv_third_day_temperature));
        dayTempViews.add((TextView)findViewById(R.id.tv_fourth_day_temperature));
        dayTempViews.add((TextView)findViewById(R.id.tv_fifth_day_temperature));
        dayTempViews.add((TextView)findViewById(R.id.tv_sixth_day_temperature));
        dayTempViews.add((TextView)findViewById(R.id.tv_seventh_day_temperature));

        setViewDefaultValue();
        // Cached weather is loaded only after the lists above are filled and the defaults set,
        // because the forecast callback indexes those lists.
        weatherHelper.loadCacheWeather(this);
    }

    @Override
    public void onCurrentWeatherUpdated(WeatherHelper.RESULT result,
            CurrentWeather currentWeather) {
        String city = "";
        String temperature = "";
        String status = "";
        int id = 0;
        // Example: a temperature of 21.7 is cut to 21 by the int cast before conversion, and the
        // unit sign follows the same setting as the conversion.
        if (result == WeatherHelper.RESULT.SUCESSED) {
            String unitTemp = WeatherUtil
                    .getWeatherTempUnitSetting(getContext()
                            .getContentResolver());
            city += WeatherLocationPreference.getDisplayValue(getContext(),
                    WeatherUtil.getWeatherLocationSetting(getContext().getContentResolver()));
            temperature = "";
            temperature += WeatherUtil.convertTempUnits(
                    (int) currentWeather.weather.temperature.getTemp(),
                    unitTemp.equals(celsiusUnit));
            temperature += unitTemp.equals(celsiusUnit) ? "℃" : "℉";
            status = currentWeather.weather.currentCondition.getCondition();
            id = currentWeather.weather.currentCondition.getWeatherId();

            // A success resets the backoff so a later failure starts again from a 5 second delay.
            retryCount = 3;
            retryDelay = 5000L;
        } else if (result == WeatherHelper.RESULT.FAILED_NO_CITY
                || result == WeatherHelper.RESULT.FAILED_NO_PROVIDER) {
            status = getContext().getString(R.string.weather_no_location);
            temperature = "";
        } else if (result == WeatherHelper.RESULT.LOADDING) {            
            temperature = "";
            status = getContext().getString(R.string.weather_no_data);
        } else {
            status = getContext().getString(R.string.weather_no_data);
            temperature = "";
            // A retry is scheduled only when no cached current weather exists; with a cache, the
            // failure is left as it is.
            if (!WeatherHelper.getInstance(getContext())
                    .hasCacheCurrentWeather()) {
                scheduleRetry();
            }
        }

        // Non-success branches build status text, but only a success writes to the views, so the
        // last shown values stay on screen.
        if (cityView != null && result == WeatherHelper.RESULT.SUCESSED) {
            cityView.setText(city);
        }
        if (temperatureView != null && result == WeatherHelper.RESULT.SUCESSED) {
            temperatureView.setText(temperature);
        }
        if (statusView != null && result == WeatherHelper.RESULT.SUCESSED) {
            statusView.setText(status);
        }
        if (weatherIconView != null && result == WeatherHelper.RESULT.SUCESSED) {
            weatherIconView.setImageResource(WeatherIconMapper
                    .getPullRingWeatherResource(id));
        }
    }

    /**
     * Each call sends one delayed refresh and grows the delay fivefold: the retries come after 5
     * s, 25 s and 125 s, then retryCount is 0 and no more are sent.
     */
    private void scheduleRetry() {
        if (retryCount > 0) {
            refreshHandler.sendEmptyMessageDelayed(RefreshHandler
                    .MSG_REFRESH_WEATHER, retryDelay);
            retryCount--;
            retryDelay = retryDelay * 5;
        }

    }

    @Override
    public void onForecastWeatherUpdated(WeatherHelper.RESULT result,
            WeatherForecast forecast) {
        if (result == WeatherHelper.RESULT.SUCESSED) {
            retryCount = 3;
            retryDelay = 5000L;
            String unitTemp = WeatherUtil
                    .getWeatherTempUnitSetting(getContext()
                            .getContentResolver());
            int dayForecastSize = forecast.getForecast().size();
            // Starts at 1 to skip today's entry; a forecast with seven entries fills all six
            // columns, and a shorter one leaves the remaining columns unchanged.
            for (int i = 1; i < dayForecastSize; i++) {
                DayForecast dayForecast = forecast.getForecast(i);
                String highTemp = "" + WeatherUtil.convertTempUnits(
                        (int) dayForecast.forecastTemp.max,
                        unitTemp.equals(celsiusUnit));
                highTemp += unitTemp.equals(celsiusUnit) ? "℃" : "℉";
                String lowTemp = "" + WeatherUtil.convertTempUnits(
                        (int) dayForecast.forecastTemp.min,
                        unitTemp.equals(celsiusUnit));
                lowTemp += unitTemp.equals(celsiusUnit) ? "℃" : "℉";
                int id = dayForecast.weather.currentCondition.getWeatherId();

                dayIconViews.get(i - 1).setImageResource(WeatherIconMapper
                        .getPullRingWeatherResource(id));
                // The smaller size makes room for the combined low/high text, for example
                // "12℃/20℃"; setViewDefaultValue switches back to 15sp.
                dayTempViews.get(i - 1).setTextSize(10f);
                dayTempViews.get(i - 1).setText(lowTemp + "/" + highTemp);
            }
        } else if (result == WeatherHelper.RESULT.LOADDING || result == WeatherHelper.RESULT.FAILED_NO_CITY
                || result == WeatherHelper.RESULT.FAILED_NO_PROVIDER) {

        } else if (!WeatherHelper.getInstance(getContext())
                .hasCacheForecastWeather()) {
            scheduleRetry();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps the observer registered once on reattach, since initialize already
        // added it at construction.
        weatherHelper.removeWeatherObserver(this);
        weatherHelper.addWeatherObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the registration in initialize and onAttachedToWindow, so a detached view stops receiving weather
        // callbacks.
        weatherHelper.removeWeatherObserver(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_current_weather || id == R.id.layout_forecast_weather) {
        	// Both click branches open the same settings screen with theme 4;
        	// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the view's context is not an
        	// Activity.
        	Intent intent = new Intent();
            intent.setClass(getContext().getApplicationContext(),SettingsActivity.class);
            intent.putExtra("theme", 4);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } else if (id == R.id.tv_city) {
        	Intent intent = new Intent();
            intent.setClass(getContext().getApplicationContext(),SettingsActivity.class);
            intent.putExtra("theme", 4);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    /**
     * Holds the view only through a WeakReference, so a pending delayed retry does not keep a
     * discarded panel in memory. It is built with the default Handler constructor, so it uses the
     * Looper of the thread that constructs the view.
     */
    static class RefreshHandler extends Handler {
        static final int MSG_REFRESH_WEATHER = 1000;

        private WeakReference<PullRingWeatherView> viewRef;

        public RefreshHandler(PullRingWeatherView view) {
            viewRef = new WeakReference<PullRingWeatherView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            PullRingWeatherView view = viewRef.get();
            // The view has been collected, so the queued refresh is dropped.
            if (view == null) {
                return;
            }

            switch (msg.what) {
            case MSG_REFRESH_WEATHER: {
                view.refreshWeather();
                break;
            }
            }
        }

    }

}
