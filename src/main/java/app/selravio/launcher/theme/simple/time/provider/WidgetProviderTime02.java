/*
 * Draws a home-screen widget as one bitmap showing the time, the date and the current weather, and
 * pushes it to every instance of this provider through AppWidgetManager. Each refresh builds
 * RemoteViews, refreshes the shared WidgetObj time fields, then clears a cached static bitmap and
 * canvas and redraws them. Weather is fetched asynchronously: updateWeather sets the static RESULT
 * state to LOADDING, takes a location id from settings or finds one through a device location
 * provider, then asks the weather client for current conditions and a forecast; the callbacks
 * record the outcome in that state and redraw. A delayed Handler message posted before the
 * location search turns a still-loading state into TIMEOUT. onDisabled frees the cached bitmaps,
 * and the next draw recreates them.
 */
package app.selravio.launcher.theme.simple.time.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.common.service.WidgetUpdateService;
import app.selravio.launcher.theme.common.service.WidgetUpdateServiceHelper;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.common.utils.FontUitls;
import app.selravio.launcher.theme.common.utils.WidgetUtil;
import app.selravio.launcher.theme.obj.WidgetObj;
import app.selravio.launcher.theme.weather.location.WeatherLocationPreference;
import app.selravio.launcher.theme.weather.utils.AlarmHelper;
import app.selravio.launcher.theme.weather.utils.AppWeatherClient;
import app.selravio.launcher.theme.weather.utils.WeatherIconMapper;
import app.selravio.launcher.theme.weather.utils.WeatherUtil;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.WeatherConfig.UNIT_SYSTEM;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.util.List;

public class WidgetProviderTime02 extends AppWidgetProvider {
    private static final String TAG = "WidgetProvider";
    private static final boolean DEG = false;
    

    /**
     * SIZE_SCALE is 600/1080, about 0.556, and maps the window width to the widget width;
     * WIDGET_SCALE is 400/600, about 0.667, and fixes the height-to-width ratio.
     */
    private final static float PAPER_WIDTH = 1080f; /*默认为1080*/
    private final static float SRC_WIDGET_WIDTH = 600f; /*小部件原始宽度比例*/
    private final static float SRC_WIDGET_HEIGHT = 400f; /*小部件原始高度比例*/
    private final static float SIZE_SCALE = SRC_WIDGET_WIDTH / PAPER_WIDTH; /*宽度尺寸缩放倍数*/
    private final static float WIDGET_SCALE = SRC_WIDGET_HEIGHT / SRC_WIDGET_WIDTH; /*宽高比例*/

    /**
     * Computed once at class load: the window width times SIZE_SCALE, capped at 600 px. A 720 px
     * window gives 400 wide and (int)(400*0.667)=266 high, while a 1440 px window gives 800, which
     * is capped to 600 wide and 400 high.
     */
    private static final int DST_WIDGET_WIDTH = Math.min(
            (int) (DimenUtils.getWindowWidth() * SIZE_SCALE), (int) SRC_WIDGET_WIDTH);
    private static final int DST_WIDGET_HEIGHT = (int) (DST_WIDGET_WIDTH * WIDGET_SCALE); /*小部件最终显示高度*/
    /**
     * Transparent margin added on every side of the drawn bitmap, so the bitmap is the widget size
     * plus twice this value in each dimension.
     */
    private static final int WIDGET_PADDING_DIM = DimenUtils.dp2px(8); /*小部件对外边距*/
    
    private static String[] weekArrary=new String[]{ "Sun","Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * The clock intent is looked up once per process; the separate flag keeps a null result from
     * being looked up again on each redraw.
     */
    private static PendingIntent sClockIntent;
    private static boolean isClockIntentInited = false;

    /**
     * mBmp and mCanvas are shared across all redraws, and mCanvas draws into mBmp, so the two are
     * released together and recreated together.
     */
    private static Bitmap mBmp;
    private static Canvas mCanvas;
    private static Bitmap mWidgetBgBmp;
    
    public static boolean isAlive = false;
    /**
     * State of the weather fetch. It starts as UNKOWN so that the first initData with no cached
     * weather starts a fetch, and drawWidget reads it to pick between weather and status text.
     */
    static RESULT mResult = RESULT.UNKOWN;
    private static final int MSG_UPDATE_LOCATION = 1;
    private static final long UPDATE_TIMEOUT_MILLIS = 20000L;

    
    /**
     * With no Looper argument this Handler binds to the Looper of the thread that initializes the
     * class. The timeout only switches to TIMEOUT while still loading, so a result that already
     * arrived is not overwritten.
     */
    private static Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_LOCATION:
                    if (mResult == RESULT.LOADDING) {
                        mResult = RESULT.TIMEOUT;
                        RemoteViews views = buildWidget(LauncherApp.getInstance());
                        updateWidget(LauncherApp.getInstance(), views);
                    }
                    break;
                
            }
        }
    };

    public WidgetProviderTime02() {
        super();
    }

    /**
     * The drawing is left to WidgetUpdateService. appWidgetIds is not needed because updateWidget
     * addresses the provider's ComponentName, which covers all instances.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        isAlive = true;
        WidgetUpdateService.startUpdateWidget(context);
        
    }
    
    @Override
    public void onAppWidgetOptionsChanged(Context context,
            AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle newOptions) {
    }

    @Override
    public void onEnabled(Context context) {
        isAlive = true;
        WidgetUpdateServiceHelper.onWidgetEnabled(context);
        
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }
    
    /**
     * Runs when the last instance is removed. It cancels the weather alarms for that action string
     * and frees the cached bitmaps before notifying the helper.
     */
    @Override
    public void onDisabled(Context context) {
        isAlive = false;
        AlarmHelper.deleteAlarms(context, "com.gridapp.gridwidget.action.ACTION_UPDATE_WEATHER_WIDGET_SIMPLE");
        destoryResource();
        WidgetUpdateServiceHelper.onWidgetDisabled(context);
    }
    
    /**
     * Passing true forces a new weather fetch even when weather is already cached.
     */
    public static void updateWidget(Context context, boolean forecastWeatherUpdate) {
        RemoteViews views = buildWidget(context, forecastWeatherUpdate);
        updateWidget(context, views);
    }

    public static void updateWidget(Context context) {
        RemoteViews views = buildWidget(context);
        updateWidget(context, views);
    }
    
    /**
     * recycle releases the pixel memory, and nulling the fields makes getBitmap and drawWidget
     * decode or allocate again. The canvas is dropped because it still points at the recycled
     * bitmap.
     */
    private static void destoryResource() {
        if(mBmp != null && !mBmp.isRecycled()) {
            mBmp.recycle();
            mBmp = null;
        }
        if(mWidgetBgBmp != null && !mWidgetBgBmp.isRecycled()) {
            mWidgetBgBmp.recycle();
            mWidgetBgBmp = null;
        }
        if(mCanvas != null) {
            mCanvas = null;
        }
    }
    
    /**
     * initData must run before getBitmap because drawWidget reads the WidgetObj time fields and
     * mResult that initData may change.
     */
    private static RemoteViews buildWidget(Context context, boolean forecastWeatherUpdate) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_weather_plain_layout);

        initData(context, forecastWeatherUpdate);
        views.setImageViewBitmap(R.id.theme_bitmap, getBitmap(context));

        if (!isClockIntentInited) {
            sClockIntent = WidgetUtil.getStartClockPendingIntent(context);
            isClockIntentInited = true;
        }
        if (sClockIntent != null) {
            views.setOnClickPendingIntent(R.id.theme_plane, sClockIntent);
        }
        // The place area opens the weather settings screen, passing 2 to WeatherUtil.
        views.setOnClickPendingIntent(R.id.place_container, WeatherUtil.getWeatherConfigActivityIntent(context, 2));

        return views;
    }


    static  RemoteViews buildWidget(Context context) {
        return buildWidget(context, false);
    }

    /**
     * In 12-hour mode the "hh" pattern is paired with the am/pm value set just below.
     */
    private static void initData(Context context, Boolean forecastWeatherUpdate) {
        if (DateFormat.is24HourFormat(context)) {
            WidgetObj.getIns().setCurrentHourMin("HH", "mm");
        } else {
            WidgetObj.getIns().setCurrentHourMin("hh", "mm");
        }
        WidgetObj.getIns().setCurrentMDY("MMM", "d", "yyyy");
        WidgetObj.getIns().setCurrentAmpm(context);
        WidgetObj.getIns().setCurrentWeekDay("EEE");
        // A fetch starts only on a forced update or when nothing is cached and no fetch has run
        // yet. updateWeather itself calls buildWidget, and since mResult is then LOADDING and the
        // nested call passes false, the nested initData does not fetch again.
        if((AppWeatherClient.getInstance(context).getCurrentWeather() == null 
                && mResult == RESULT.UNKOWN) || forecastWeatherUpdate)
        {
            updateWeather(context);
        }
    }

    /*
     * 获取小部件显示的bitmap
     */
    private static Bitmap getBitmap(Context context) {
        /*初始化资源*/
        if(mBmp == null) {
            // ARGB_4444 uses 2 bytes per pixel against 4 for ARGB_8888, halving the memory of this
            // long-lived bitmap.
            mBmp = Bitmap.createBitmap(DST_WIDGET_WIDTH + WIDGET_PADDING_DIM*2,
                    DST_WIDGET_HEIGHT + WIDGET_PADDING_DIM*2, Bitmap.Config.ARGB_4444);
        }
        if(mCanvas == null) {
            mCanvas = new Canvas(mBmp);
        }
        // Clearing to fully transparent stops the previous frame's text from showing through the
        // new one.
        mBmp.eraseColor(0);
        
        /*绘制小部件*/
        drawWidget(context);
        
        return mBmp;
    }
    
    /*
     * 绘制小部件
     */
    private static void drawWidget(Context context) {
        // Draw order: the background centered in the padded area, then the time, the date, two
        // divider lines, and either the weather or a status message.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        /*设置背景图片*/
        if(mWidgetBgBmp == null) {
            mWidgetBgBmp = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.weather_widget_bg);
        }
        int bmpWidth = mWidgetBgBmp.getWidth();
        int bmpHeight = mWidgetBgBmp.getHeight();
        // The background is centered inside the widget area. For example, with a 400 px widget, a
        // 360 px background and 16 px padding, bgX = 16 + (400-360)/2 = 36. A background larger
        // than the area gets a smaller or negative offset and is clipped.
        int bgX = WIDGET_PADDING_DIM + (DST_WIDGET_WIDTH - bmpWidth)/2;
        int bgY = WIDGET_PADDING_DIM + (DST_WIDGET_HEIGHT - bmpHeight)/2;
        int centerX = DST_WIDGET_WIDTH/2 + WIDGET_PADDING_DIM;
        int centerY = DST_WIDGET_HEIGHT/2 + WIDGET_PADDING_DIM;
        mCanvas.drawBitmap(mWidgetBgBmp, bgX, bgY, paint);
        
        String hour = WidgetObj.getIns().getHour();
        String min = WidgetObj.getIns().getMin();
        String year = WidgetObj.getIns().getYear();
        String mounth = WidgetObj.getIns().getMounth();
        String day = WidgetObj.getIns().getDay();
        String weekday = WidgetObj.getIns().getWeekday();
        Rect r = new Rect();
        Typeface tf = FontUitls.getFont(context, context.getResources().getString(R.string.weather_widget_default_font));
        paint.setTypeface(tf);
        /*绘制时间*/
        if (!TextUtils.isEmpty(hour) && !TextUtils.isEmpty(min)) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(R.dimen.weather_time_text_size));
            paint.setColor(context.getResources().getColor(R.color.widget_time_color));
           String s = hour +":" + min;
            paint.getTextBounds(s, 0, s.length(), r);
            int timeX = bgX + (bmpWidth - s.length())/2;
            // drawText takes a baseline, so adding the text height to 45% of the background height
            // puts the top of the digits near that line. For a 300 px background the baseline is
            // at bgY + 135 + height.
            int timeY = bgY + (int) (bmpHeight * 45 / 100f) +r.height();
            mCanvas.drawText(s, timeX, timeY , paint);
        }
        /*绘制日期*/
        if (!TextUtils.isEmpty(year) && !TextUtils.isEmpty(mounth) && !TextUtils.isEmpty(day)) {
            paint.setTextSize(context.getResources().getDimension(R.dimen.weather_date_text_size));
            paint.setTextAlign(Paint.Align.CENTER);
            // A day of "21" becomes "21st", followed by the month and year strings.
            String s = day + getDaySuffix(day) + " " +  mounth + " " + year;
            paint.getTextBounds(s, 0, s.length(), r);
            int dateX = bgX + (bmpWidth - s.length())/2 + DimenUtils.dp2px(5);
            int dateY = bgY + (int) (bmpHeight * 75 / 100f) +r.height();
            mCanvas.drawText(s, dateX,dateY , paint);
        }
        
        Paint mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setColor(context.getResources().getColor(R.color.widget_weather_text_color));

        // Two 60 dp by 1 dp lines sit at 14% of the background height, shifted 48 dp left and
        // right of center. Measured from the center c, they span c-78..c-18 dp and c+18..c+78 dp,
        // which leaves a centered 36 dp gap.
        int left = bgX + (mWidgetBgBmp.getWidth() - DimenUtils.dp2px(60)) /2  - DimenUtils.dp2px(48);
        int top = bgY + (int) (mWidgetBgBmp.getHeight() * 14 / 100f);
        int right = left + DimenUtils.dp2px(60);
        int bottom = top + DimenUtils.dp2px(1);
        mCanvas.drawRect(left, top, right, bottom, mLinePaint);

        left = bgX + (mWidgetBgBmp.getWidth() - DimenUtils.dp2px(60)) /2  + DimenUtils.dp2px(48);
        top = bgY + (int) (mWidgetBgBmp.getHeight() * 14 / 100f);
        right = left + DimenUtils.dp2px(60);
        bottom = top + DimenUtils.dp2px(1);
        mCanvas.drawRect(left, top, right, bottom, mLinePaint);
        
        /*绘制天气状况*/
        CurrentWeather curWeather = AppWeatherClient.getInstance(context).getCurrentWeather();
        paint.setTextSize(context.getResources().getDimension(R.dimen.weather_temp_text_size));
        paint.setColor(context.getResources().getColor(R.color.widget_weather_text_color));
        
        /*判断是否正在更新天气信息*/
        if (curWeather != null && curWeather.weather != null
                && curWeather.weather.currentCondition != null && curWeather.weather.temperature != null
                && mResult != RESULT.LOADDING) {
            /*不处于更新状态，显示天气状况和天气温度*/
            /* weather */
            int weatherRes = WeatherIconMapper.getWeatherResource(
                    curWeather.weather.currentCondition.getCondition(),
                    curWeather.weather.currentCondition.getWeatherId());
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), weatherRes);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // The condition icon is scaled to half size with filtering before it is drawn centered
            // horizontally.
            matrix.postScale(0.5f, 0.5f);
            Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            int resizeBmpX = bgX + (bmpWidth - resizeBmp.getWidth())/2;
            int resizeBmpY = bgY*2/3 + (int) (bmpHeight * 5 / 100f);
            mCanvas.drawBitmap(resizeBmp, resizeBmpX, resizeBmpY, paint);

            /* temperature */
            String textToShow = ""; /*需要绘制的串*/
            // The temperature is truncated to an int. The request config sets UNIT_SYSTEM.I, so
            // the raw value is labelled °F when the setting is "F"; any other setting passes it
            // through convertTempUnits and labels it °C.
            int temp = (int) curWeather.weather.temperature.getTemp();
            if ("F".equals(WeatherUtil.getWeatherTempUnitSetting(context.getContentResolver()))) {
                textToShow = "temperature " + temp +"°F";
            } else {
                textToShow = "temperature " + WeatherUtil.convertTempUnits(temp, true) +"°C";
            }
            if (!TextUtils.isEmpty(textToShow)) {
                paint.setTextAlign(Paint.Align.CENTER);
               paint.setTextSize(context.getResources().getDimension(R.dimen.weather_temp_text_size));
                paint.getTextBounds(textToShow, 0, textToShow.length(), r);
                int tempX = bgX + (bmpWidth - textToShow.length())/2 + DimenUtils.dp2px(8);
                int tempY = bgY + (int) (bmpHeight * 25 / 100f) +r.height();
                mCanvas.drawText(textToShow, tempX, tempY , paint);
            }
        } else {
            /*正在更新或更新失败，显示状态提示*/
            String textToShow = "";
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(context.getResources().getDimension(R.dimen.weather_update_text_size));
            // For UNKOWN or SUCESSED with no usable weather, textToShow stays empty and nothing
            // visible is drawn.
            if (mResult == RESULT.FAILED || mResult == RESULT.NOPROVIDER
                    || mResult == RESULT.TIMEOUT) {
                textToShow = context.getResources().getString(R.string.weather_update_fail_string);
            } else if (mResult == RESULT.LOADDING) {
                textToShow = context.getResources().getString(R.string.weather_update_string);
            }
            paint.getTextBounds(textToShow, 0, textToShow.length(), r);
            int textX = bgX + (bmpWidth - textToShow.length())/2;
            int textY = bgY + (int) (bmpHeight * 25 / 100f) +r.height();
            mCanvas.drawText(textToShow, textX, textY , paint);
        }
    }
    
    /*
     * 更新天气帧数据
     */
    public static void updateWeather(final Context context) {
        // Prevents overlapping fetches: a call made while one is running returns at once.
        if (mResult == RESULT.LOADDING) {
            return;
        }
        mResult = RESULT.LOADDING;
        // Redraws right away so the loading message shows before any network work starts.
        RemoteViews views = buildWidget(context);
        updateWidget(context);
        String id = WeatherLocationPreference.getWoeidFromValue(WeatherUtil
                .getWeatherLocationSetting(context.getContentResolver()));

        // An empty id means no saved location, so the device's best location provider is used to
        // find a city instead.
        if (TextUtils.isEmpty(id)) {

            String provider = WeatherUtil.getBestProvider(context);

            // With no provider the widget shows the failure text, because drawWidget treats
            // NOPROVIDER like FAILED.
            if (provider == null) {
                mResult = RESULT.NOPROVIDER;

                views = buildWidget(context);
                updateWidget(context);
            } else {
                WeatherClient curClient = AppWeatherClient.getInstance(context).getClient();
                if (curClient != null) {

                    try {
                        // The 20-second timeout is armed only on this location-search path, not on
                        // the saved-id path.
                        startUpdateTimeout();
                        curClient.searchCityByLocation(provider, new WeatherClient.CityEventListener() {

                            @Override
                            public void onWeatherError(WeatherLibException wle) {
                                mResult = RESULT.FAILED;
                                RemoteViews views = buildWidget(context);
                                updateWidget(context, views);
                            }

                            @Override
                            public void onConnectionError(Throwable t) {
                                mResult = RESULT.FAILED;
                                RemoteViews views = buildWidget(context);
                                updateWidget(context, views);
                            }

                            @Override
                            public void onCityListRetrieved(List<City> cities) { 
                                // The first city returned is used for the weather request. An
                                // empty list leaves SUCESSED with no new weather, so only the
                                // cached weather or a blank status area is drawn.
                                mResult = RESULT.SUCESSED;
                                if (cities != null && cities.size() > 0) {
                                    updateWeather(context, cities.get(0).getId());
                                } else {
                                    // no city found
                                    RemoteViews views = buildWidget(context);
                                    updateWidget(context, views);
                                }
                            }

                        });
                    } catch (LocationProviderNotFoundException e) {
                        mResult = RESULT.NOPROVIDER;
                        views = buildWidget(context);
                        updateWidget(context, views);
                    } catch (SecurityException s) {
                        mResult = RESULT.FAILED;
                        views = buildWidget(context);
                        updateWidget(context, views);
                    }
                } else {
                    mResult = RESULT.FAILED;
                    views = buildWidget(context);
                    updateWidget(context, views);
                }
            }
        } else {

            updateWeather(context, id);
        }
    }
    
    /**
     * Writes the shared client config on each call, then issues two independent asynchronous
     * requests, current conditions and forecast. Each callback redraws on its own, and nothing
     * fixes which one finishes first.
     */
    static void updateWeather(final Context context, String woeid) {
        WeatherClient curClient = AppWeatherClient.getInstance(context).getClient();
        WeatherConfig weatherConfig = AppWeatherClient.getInstance(context).getConfig();
        weatherConfig.ApiKey = "YOUR_API_KEY";
        weatherConfig.maxResult = 3;
        weatherConfig.numDays = 3; 
        weatherConfig.unitSystem = UNIT_SYSTEM.I;
        curClient.updateWeatherConfig(weatherConfig);
        WeatherRequest request = new WeatherRequest(woeid);

        curClient.getCurrentCondition(request, new WeatherClient.WeatherEventListener() {
                    @Override
                    public void onWeatherError(WeatherLibException t) {
                        mResult = RESULT.FAILED;
                        RemoteViews views = buildWidget(context);
                        updateWidget(context, views);
                    }

                    // Unlike the other error callbacks, this one leaves mResult as it was before
                    // redrawing.
                    @Override
                    public void onConnectionError(Throwable t) {
                        RemoteViews views = buildWidget(context);
                        updateWidget(context, views);
                    }

                    @Override
                    public void onWeatherRetrieved(CurrentWeather cw) {
                        mResult = RESULT.SUCESSED;
                        AppWeatherClient.getInstance(context).setCurrentWeather(cw);
                        RemoteViews views = buildWidget(context);
                        if (views != null) {
                        	updateWidget(context, views);
                        }
                    }

        });


        curClient.getForecastWeather(request, new WeatherClient.ForecastWeatherEventListener(){

            @Override
            public void onWeatherError(WeatherLibException t) {
                mResult = RESULT.FAILED;
                RemoteViews views = buildWidget(context);
                updateWidget(context, views);
            }

            @Override
            public void onConnectionError(Throwable t) {
                mResult = RESULT.FAILED;
                RemoteViews views = buildWidget(context);
                updateWidget(context, views);
            }

            @Override
            public void onWeatherRetrieved(WeatherForecast wf) {
                // The forecast is stored in AppWeatherClient; drawWidget here reads only the
                // current weather.
                AppWeatherClient.getInstance(context).setForecast(wf);
                mResult = RESULT.SUCESSED;
                RemoteViews views = buildWidget(context);
                updateWidget(context, views);
            }

        });
    }
    
    private static void updateWidget(Context context, RemoteViews views) {
        // A ComponentName for this provider class updates all of its placed instances with the
        // same views.
        ComponentName thisWidget = new ComponentName(context, WidgetProviderTime02.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(thisWidget, views);
    }
    
    private static void startUpdateTimeout() {
        // Removing any pending message first keeps at most one timeout queued, and each call
        // restarts the 20-second window.
        mHandler.removeMessages(MSG_UPDATE_LOCATION);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_LOCATION, UPDATE_TIMEOUT_MILLIS);
    }

    /**
     * Returns the English ordinal suffix: 1 gives "st", 22 gives "nd", 23 gives "rd", while 11, 12
     * and 13 give "th" through the teen check. Text that does not parse also gives "th".
     */
    private static String getDaySuffix(String day) {
        int d;
        try {
            d = Integer.parseInt(day.trim());
        } catch (NumberFormatException e) {
            return "th";
        }
        if (d >= 11 && d <= 13) {
            return "th";
        }
        switch (d % 10) {
            case 1: return "st";
            case 2: return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }

    /**
     * States of the weather fetch, read by drawWidget to choose between weather, loading text and
     * failure text.
     */
    enum RESULT {
        UNKOWN,
        LOADDING,
        SUCESSED,
        FAILED,
        NOPROVIDER,
        TIMEOUT,
    }
}
