/*
 * Draws a clock-and-weather app widget into one reused off-screen bitmap and pushes it to every
 * instance of this provider through AppWidgetManager. A redraw runs updateWidget, then
 * buildWidget, then initData, which refreshes the time and date strings and may start a fetch,
 * then getBitmap and drawWidget, which paint the time, temperature, unit, date, weekday and
 * condition. A fetch in updateWeather sets the shared static mResult to LOADDING and redraws. It
 * then resolves a city, either from the saved location setting or from a location search, requests
 * current conditions, and each callback sets mResult and redraws. A handler message sent 20
 * seconds after a location search turns a still-loading state into TIMEOUT.
 */
package app.selravio.launcher.theme.circle.time.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.theme.circle.time.R;
import app.selravio.launcher.theme.common.service.WidgetUpdateService;
import app.selravio.launcher.theme.common.service.WidgetUpdateServiceHelper;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.common.utils.FontUitls;
import app.selravio.launcher.theme.common.utils.WidgetUtil;
import app.selravio.launcher.theme.obj.WidgetObj;
import app.selravio.launcher.theme.weather.location.WeatherLocationPreference;
import app.selravio.launcher.theme.weather.utils.AlarmHelper;
import app.selravio.launcher.theme.weather.utils.AppWeatherClient;
import app.selravio.launcher.theme.weather.utils.WeatherUtil;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherClient.CityEventListener;
import com.survivingwithandroid.weather.lib.WeatherClient.WeatherEventListener;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.WeatherConfig.UNIT_SYSTEM;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.util.List;
import java.util.Locale;

import unnamed.BitmapScaler;
import unnamed.Logger;

public class WidgetProviderWeather extends AppWidgetProvider {
	private static final String TAG = "WidgetProvider";
	private static final boolean DEG = true;

	/**
	 * Set true in onUpdate and onEnabled and false in onDisabled; public so other code can check
	 * whether any widget is placed.
	 */
	public static boolean isAlive = false;

	/**
	 * SIZE_SCALE equals 914/1080 and WIDGET_SCALE equals 450/914, so on a 1080 px window the
	 * target is exactly 914×450.
	 */
	private static final float SIZE_SCALE = 0.8462963f;
	private static final float WIDGET_SCALE = 0.49234137f;
	private static final float SRC_WIDGET_WIDTH = 914.0f;
	private static final float SRC_WIDGET_HEIGHT = 450f;
	private static final float PAPER_WIDTH = 1080f;
	/**
	 * Fixed once at class initialization from the window width, capped at 914. A 720 px window
	 * gives 720×0.846 = 609 px wide, and height 609×0.492 = 299 px.
	 */
	private static final int DST_WIDGET_WIDTH = (int) Math.min(
			(DimenUtils.getWindowWidth() * SIZE_SCALE), SRC_WIDGET_WIDTH);
	private static final int DST_WIDGET_HEIGHT = (int) (DST_WIDGET_WIDTH * WIDGET_SCALE);

	/**
	 * Added on every side of the bitmap, so the drawing area is the destination size plus twice
	 * this value in each direction.
	 */
	private static final int WIDGET_PADDING_DIM = DimenUtils.dp2px(4.0f);
	/**
	 * The bitmap, its canvas and the scaled background are shared across all redraws and are
	 * released only in destoryResource; getBitmap and drawWidget recreate them when they are null.
	 */
	private static Bitmap mBmp;
	private static Canvas mCanvas;
	private static Bitmap mWidgetBgBmp;
	private static PendingIntent sClockIntent;

	/**
	 * Ensures the clock intent is requested once; a null result is remembered and never retried,
	 * leaving the time view without a click action.
	 */
	private static boolean isClockIntentInited = false;

	/**
	 * Fetch state that drawWidget uses to choose between the loading text, the failure text and
	 * the weather data.
	 */
	private static enum RESULT {
		UNKOWN, LOADDING, SUCESSED, FAILED, NOPROVIDER, TIMEOUT
	};

	/**
	 * Stays UNKOWN until the first fetch, which is what lets initData start the first fetch
	 * automatically.
	 */
	static RESULT mResult = RESULT.UNKOWN;
	private static final int MSG_UPDATE_LOCATION = 1;
	private static final long UPDATE_TIMEOUT_MILLIS = 20 * DateUtils.SECOND_IN_MILLIS;
	/**
	 * A no-argument Handler binds to the Looper of the thread on which this class is initialized,
	 * so handleMessage runs there.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATE_LOCATION:
					// Only a lookup that is still loading becomes TIMEOUT; if a callback has
					// already set a result, the late message changes nothing.
					if (mResult == RESULT.LOADDING) {
						mResult = RESULT.TIMEOUT;
						RemoteViews rv = buildWidget(LauncherApp.getInstance());
						updateWidget(LauncherApp.getInstance(), rv);
					}
					break;
			}
		}
	};

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		isAlive = true;
		// No drawing happens here; the update service is asked to refresh the widget instead.
		WidgetUpdateService.startUpdateWidget(context);
		Log.d(TAG, "onUpdate " + appWidgetIds);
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
		Log.d(TAG, "onEnabled");
	}

	@Override
	public void onDisabled(Context context) {
		isAlive = false;
		// Cancels the periodic refresh alarms registered under this action string before the
		// bitmaps are freed.
		AlarmHelper.deleteAlarms(context, "com.gridapp.gridwidget.action.ACTION_UPDATE_WEATHER_WIDGET_CIRCLe");
		destoryResource();
		WidgetUpdateServiceHelper.onWidgetDisabled(context);
		Log.d(TAG, "onDisabled");
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d(TAG, "onDeleted " + appWidgetIds);
	}

	public static void updateWidget(Context context, boolean retrieveFromOPT) {
		Log.d(TAG, "updateWidget");
		RemoteViews rv = buildWidget(context, retrieveFromOPT);
		updateWidget(context, rv);
	}

	public static void updateWidget(Context context) {
		Log.d(TAG, "updateWidget");
		RemoteViews rv = buildWidget(context);
		updateWidget(context, rv);
	}

	/**
	 * Recycles both bitmaps and nulls them, and drops the canvas that wrapped mBmp, so the next
	 * getBitmap and drawWidget allocate fresh ones instead of drawing into recycled memory.
	 */
	private static void destoryResource() {
		if (mBmp != null && !mBmp.isRecycled()) {
			mBmp.recycle();
			mBmp = null;
		}
		if (mWidgetBgBmp != null && !mWidgetBgBmp.isRecycled()) {
			mWidgetBgBmp.recycle();
			mWidgetBgBmp = null;
		}
		if (mCanvas != null) {
			mCanvas = null;
		}
	}

	/**
	 * Never forces a fetch; a fetch starts only through initData's own condition.
	 */
	static RemoteViews buildWidget(Context context) {
		return buildWidget(context, false);
	}

	private static RemoteViews buildWidget(Context context,
			boolean retrieveFromOPT) {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout_weather);
		// Must run before getBitmap so the time, date and weekday strings in WidgetObj are current
		// when drawn.
		initData(context, retrieveFromOPT);

		rv.setImageViewBitmap(R.id.widget_weather_cicle_background_img,
				getBitmap(context));
		
		if(!isClockIntentInited){
			
			sClockIntent = WidgetUtil.getStartClockPendingIntent(context);
			isClockIntentInited = true;
		}
		if(sClockIntent != null) {
			rv.setOnClickPendingIntent(R.id.widget_weather_cicle_time_tv, sClockIntent);
		}
	
		
		// Tapping the data area opens the weather configuration screen.
		rv.setOnClickPendingIntent(R.id.widget_weather_cicle_data_tv,
				WeatherUtil.getWeatherConfigActivityIntent(context, 1));
		return rv;
	}

	/**
	 * Fetches when no weather is cached and no attempt has been made yet (UNKOWN), or when forced.
	 * After a failure mResult is no longer UNKOWN, so a missing result does not start a new fetch
	 * on every redraw.
	 */
	private static void initData(Context context, boolean updateWeatherImmediate) {
		if (DateFormat.is24HourFormat(context)) {
			WidgetObj.getIns().setCurrentTime("HH:mm");
		} else {
			// Twelve-hour pattern with no AM/PM marker.
			WidgetObj.getIns().setCurrentTime("hh:mm");
		}
		WidgetObj.getIns().setCurrentDate("MM/dd");
		// The weekday is abbreviated in English whatever the device locale is.
		WidgetObj.getIns().setCurrentWeekDay("EE", Locale.ENGLISH);
		CurrentWeather currentWeather = AppWeatherClient.getInstance(context)
				.getCurrentWeather();
		if (((currentWeather == null) && (mResult == RESULT.UNKOWN))
				|| updateWeatherImmediate) {
			updateWeather(context);
		}
	}

	private static Bitmap getBitmap(Context context) {
		if (mBmp == null) {
			// With a 914×450 target and an 8 px padding, this allocates 930×466 pixels.
			mBmp = Bitmap.createBitmap(DST_WIDGET_WIDTH
					+ (WIDGET_PADDING_DIM * 2), DST_WIDGET_HEIGHT
					+ (WIDGET_PADDING_DIM * 2), Bitmap.Config.ARGB_8888);
		}
		if (mCanvas == null) {
			mCanvas = new Canvas(mBmp);
		}
		// Clears the reused bitmap to transparent so text from the previous draw does not remain
		// under the new frame.
		mBmp.eraseColor(0);
		drawWidget(context);
		return mBmp;
	}

	/**
	 * Exact-match switch: only 120 dpi (0.8) and 240 dpi (0.9) shrink the background. Any other
	 * value, such as 320 or 250, keeps 1.0.
	 */
	private static float getScale() {
		float scale = 1.0f;
		int densityDpi = (int) DimenUtils.getDensityDpi();
		switch (densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				scale = 0.8f;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				scale = 0.9f;
				break;
		}

		return scale;
	}

	private static void drawWidget(Context context) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Decoded and scaled once, then reused until destoryResource clears it.
		if (mWidgetBgBmp == null) {
			mWidgetBgBmp = BitmapScaler.scale(
					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.widget_weather_circle_bg),
					getScale());
		}

		// Centers the background inside the padded bitmap. For example, target 914, background 800
		// and padding 8 give 8 + 57 = 65.
		int translateXBgBmp = WIDGET_PADDING_DIM
				+ (DST_WIDGET_WIDTH - mWidgetBgBmp.getWidth()) / 2;
		int translateYBgBmp = WIDGET_PADDING_DIM
				+ (DST_WIDGET_HEIGHT - mWidgetBgBmp.getHeight()) / 2;
		mCanvas.drawBitmap(mWidgetBgBmp, translateXBgBmp, translateYBgBmp,
				paint);
		// Time is centered at 70% across the background; the data column is centered at 25%.
		int timePaddingLeft = (int) (mWidgetBgBmp.getWidth() * 70.0f / 100.0f)
				+ translateXBgBmp;
		int dataPaddingLeft = (int) (mWidgetBgBmp.getWidth() * 25.0f / 100.0f)
				+ translateXBgBmp;

		// Remains 0 when there is no time string; otherwise it becomes the time baseline and is
		// reused for the loading or failure message.
		int translateXY = 0;

		paint.setTextSize(context.getResources().getDimension(
				R.dimen.widget_weather_cicle_time_textsize));
		paint.setColor(context.getResources().getColor(
				R.color.widget_weather_cicle_text_color));
		paint.setTypeface(FontUitls.getFont(context, context.getResources()
				.getString(R.string.font_path_GothamRoundedMedium)));
		Rect bounds = new Rect();
		if (!TextUtils.isEmpty(WidgetObj.getIns().getTime())) {
			String currentTime = WidgetObj.getIns().getTime();
			paint.getTextBounds(currentTime, 0, currentTime.length(), bounds);
			paint.setTextAlign(Paint.Align.CENTER);
			// Puts the baseline at the middle of the full bitmap plus half the text height. For
			// example, (450 + 16 + 60) / 2 = 263.
			translateXY = (DST_WIDGET_HEIGHT + (WIDGET_PADDING_DIM * 2) + bounds
					.height()) / 2;
			mCanvas.drawText(currentTime.toString(), timePaddingLeft,
					translateXY, paint);
		}

		// weather
		CurrentWeather currentWeather = AppWeatherClient.getInstance(context)
				.getCurrentWeather();
		// Cached weather is hidden while a fetch is loading, so the loading text replaces it.
		if (currentWeather == null || currentWeather.weather == null
				|| currentWeather.weather.currentCondition == null
				|| currentWeather.weather.temperature == null
				|| mResult == RESULT.LOADDING) {
			String str = "";
			paint.setTextSize(context.getResources().getDimension(
					R.dimen.widget_weather_cicle_time_textsize_small));

			// For UNKOWN, or SUCESSED with incomplete data, the string stays empty and nothing
			// visible is drawn.
			if (mResult == RESULT.FAILED || mResult == RESULT.TIMEOUT
					|| mResult == RESULT.NOPROVIDER) {
				str = context.getResources().getString(R.string.load_failed);
			} else if (mResult == RESULT.LOADDING) {
				str = context.getResources().getString(R.string.loading);
			}
			mCanvas.drawText(str, dataPaddingLeft, translateXY, paint);
		} else {
			String state = currentWeather.weather.currentCondition
					.getCondition();
					
			int translateTempY;

			// temp
			int temperature = (int) currentWeather.weather.temperature
					.getTemp();
			String currentTemp = temperature + "";

			if (!TextUtils.isEmpty(currentTemp)) {
				// The request config in updateWeather sets the imperial unit system; the value is
				// converted only when the setting is "C", and is otherwise shown as retrieved.
				String weatherTempUnitSetting = WeatherUtil
						.getWeatherTempUnitSetting(context.getContentResolver());
				if ("C".equals(weatherTempUnitSetting)) {
					currentTemp = WeatherUtil.convertTempUnits(temperature,
							true);
				}
				// A negative value with at least two digits, such as "-12", takes the first size;
				// "-5" or "72" takes the second.
				if(currentTemp.startsWith("-") && currentTemp.length() >= 3){
					paint.setTextSize(context.getResources().getDimension(
							R.dimen.widget_weather_circle_5_digit_tmp_textsize));
				}else{
					paint.setTextSize(context.getResources().getDimension(
								R.dimen.widget_weather_circle_6_digit_tmp_textsize));
				}
					
					
				paint.setTypeface(FontUitls.getFont(context, context
						.getResources()
						.getString(R.string.font_path_GothamRoundedBook)));

				paint.getTextBounds(currentTemp.toString(), 0, currentTemp
						.length(), bounds);
				// Centers the temperature vertically within the background.
				translateTempY = translateYBgBmp + (mWidgetBgBmp.getHeight() + bounds
						.height()) / 2;
					// Still centered horizontally from the time setup, and placed 16 dp left of
					// the data column.
					mCanvas.drawText(currentTemp, dataPaddingLeft
							- DimenUtils.dp2px(16.0f), translateTempY, paint);
					paint.setTextSize(context.getResources().getDimension(
							R.dimen.widget_weather_circle_tmp_units));
					// Half the temperature width, found with integer division. A width of 91 gives
					// 45, so the unit starts 45 px right of the column, raised by half the text
					// height.
					float tempPaddingLeft = bounds.width() / 2;

					mCanvas.drawText("°" + weatherTempUnitSetting,
							dataPaddingLeft+tempPaddingLeft,
							translateTempY-bounds.height()/2, paint);
					
					// The date is left-aligned and placed just under the unit, so it shows only
					// when temperature data exists.
					paint.setTextAlign(Paint.Align.LEFT);
					paint.setTextSize(context.getResources().getDimension(R.dimen.widget_weather_cicle_time_textsize_small));					
					mCanvas.drawText(WidgetObj.getIns().getDate(),
							dataPaddingLeft + tempPaddingLeft - DimenUtils
									.dp2px(8.0f),
							translateTempY + bounds.height()/2 - DimenUtils
									.dp2px(12.0f),
							paint);

				
			}

			// day
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(context.getResources().getDimension(
					R.dimen.widget_weather_cicle_weather_state_textsize));
			paint.setTypeface(FontUitls.getFont(context, context
					.getResources().getString(
							R.string.font_path_GothamRoundedLight)));
			// The weekday is centered on the line a quarter of the way down the background.
			String weekDay = WidgetObj.getIns().getWeekday();	
			paint.getTextBounds(weekDay,0,weekDay.length(),bounds);
			mCanvas.drawText(WidgetObj.getIns().getWeekday().toString(),
					dataPaddingLeft, (mWidgetBgBmp.getHeight()*1/4) + translateYBgBmp + bounds.height()/2, paint);

			// state
			paint.setTextSize(context.getResources().getDimension(
					R.dimen.widget_weather_circle_weather_condition_textsize));
					
					// The vertical offset of the condition line comes from the weekday string,
					// measured at the condition text size.
					paint.getTextBounds(weekDay.toString(),0,weekDay.length(),bounds);
			// The condition is centered on the line three quarters of the way down the background.
			mCanvas.drawText(state.toString(), dataPaddingLeft, translateYBgBmp + (mWidgetBgBmp.getHeight() * 3 / 4)
					+ bounds.height()/2, paint);

		}
	}

	public static void updateWeather(final Context context) {
		Log.d(TAG, "updateWeather result:" + mResult.ordinal());
		// Prevents a second fetch from starting while one is loading.
		if (mResult == RESULT.LOADDING)
			return;
		// Set before redrawing so the widget shows the loading text, and so initData inside
		// buildWidget does not call back into this method.
		mResult = RESULT.LOADDING;
		// 1.创建桌面并显示正在更新天气
		buildWidget(context);
		updateWidget(context);
		// The saved location setting is mapped to a city id; a non-empty id skips the location
		// search, and that path arms no timeout.
		String cityId = WeatherLocationPreference
				.getWoeidFromValue(WeatherUtil
						.getWeatherLocationSetting(context
								.getContentResolver()));
		if (!TextUtils.isEmpty(cityId)) {
			Logger.logDebug(TAG, "cityId=" + cityId);
			updateWeather(context, cityId);
		} else {
			String provider = WeatherUtil.getBestProvider(context);
			// With no usable location provider, the widget shows the failure text.
			if (provider == null) {
				mResult = RESULT.NOPROVIDER;
				buildWidget(context);
				updateWidget(context);
			} else {
				// 2.更新地址
				WeatherClient weartherClick = AppWeatherClient.getInstance(
						context).getClient();
				if (weartherClick != null) {
					try {
						// Armed before the search, so a search that never calls back is reported
						// as TIMEOUT after 20 seconds.
						startUpdateTimeout();
						weartherClick.searchCityByLocation(provider,
								new CityEventListener() {

									@Override
									public void onCityListRetrieved(
											List<City> cities) {
										Logger.logDebug(TAG, "onCityListRetrieved");
										// Once the result leaves LOADDING, the pending timeout no
										// longer applies and the LOADDING guard no longer blocks a
										// new updateWeather call while conditions are fetched. The
										// first city in the list is used.
										mResult = RESULT.SUCESSED;
										if (cities != null && cities.size() > 0) {
											// 3.取到地址获取当前城市天气信息
											updateWeather(context, cities
													.get(0).getId());
										} else {
											// An empty city list leaves the result as SUCESSED
											// with no new weather, so stale or empty data is
											// drawn.
											RemoteViews rv = buildWidget(context);
											updateWidget(context, rv);
										}
									}

									@Override
									public void onWeatherError(
											WeatherLibException wle) {
										Logger.logDebug(TAG, "onWeatherError");
										mResult = RESULT.FAILED;
										RemoteViews rv = buildWidget(context);
										updateWidget(context, rv);
									}

									@Override
									public void onConnectionError(Throwable t) {
										Logger.logDebug(TAG, "onConnectionError");
										mResult = RESULT.FAILED;
										RemoteViews rv = buildWidget(context);
										updateWidget(context, rv);
									}
								});
					} catch (LocationProviderNotFoundException e) {
						Logger.logDebug(TAG, "LocationProviderNotFoundException:"
								+ e.getMessage());
						// These exceptions are thrown synchronously, so the timeout armed just
						// before is cancelled here.
						mHandler.removeMessages(MSG_UPDATE_LOCATION);
						mResult = RESULT.NOPROVIDER;
						RemoteViews rv = buildWidget(context);
						updateWidget(context, rv);
					} catch (SecurityException e) {
						Logger.logDebug(TAG, "SecurityException:" + e.getMessage());
						mHandler.removeMessages(MSG_UPDATE_LOCATION);
						mResult = RESULT.FAILED;
						RemoteViews rv = buildWidget(context);
						updateWidget(context, rv);
					}
				} else {
					Logger.logDebug(TAG, "weartherClick == null");
					mResult = RESULT.FAILED;
					RemoteViews rv = buildWidget(context);
					updateWidget(context, rv);
				}
			}
		}
	}

	/**
	 * Reconfigures the shared client on every call, with up to 3 results, 3 days and imperial
	 * units, then requests current conditions for the given city id.
	 */
	static void updateWeather(final Context context, String cityId) {
		WeatherClient weartherClick = AppWeatherClient.getInstance(context)
				.getClient();
		if (weartherClick == null) {
			mResult = RESULT.FAILED;
			RemoteViews rv = buildWidget(context);
			updateWidget(context, rv);
			return;
		}
		WeatherConfig curWeatherConfig = AppWeatherClient.getInstance(context)
				.getConfig();
		curWeatherConfig.ApiKey = "YOUR_WEATHER_API_KEY";
		curWeatherConfig.maxResult = 3;
		curWeatherConfig.numDays = 3;
		curWeatherConfig.unitSystem = UNIT_SYSTEM.I;
		weartherClick.updateWeatherConfig(curWeatherConfig);
		weartherClick.getCurrentCondition(new WeatherRequest(cityId),
				new WeatherEventListener() {

					@Override
					public void onWeatherRetrieved(CurrentWeather cw) {
						mResult = RESULT.SUCESSED;
						// Stored in AppWeatherClient, which is where initData and drawWidget read
						// the weather.
						AppWeatherClient.getInstance(context).setCurrentWeather(
								cw);
						RemoteViews rv = buildWidget(context);
						if (rv != null)
							updateWidget(context, rv);
					}

					@Override
					public void onWeatherError(WeatherLibException wle) {
						mResult = RESULT.FAILED;
						RemoteViews rv = buildWidget(context);
						updateWidget(context, rv);
					}

					@Override
					public void onConnectionError(Throwable t) {
						mResult = RESULT.FAILED;
						RemoteViews rv = buildWidget(context);
						updateWidget(context, rv);
					}
				});

	}

	/**
	 * Updating by ComponentName sends the same RemoteViews to every placed instance of this
	 * provider.
	 */
	private static void updateWidget(Context context, RemoteViews views) {
		ComponentName forecastWidget = new ComponentName(context,
				WidgetProviderWeather.class);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		appWidgetManager.updateAppWidget(forecastWidget, views);
	}

	/**
	 * Starts the countdown after which a pending location lookup is reported as timed out.
	 */
	private static void startUpdateTimeout() {
		Log.v(TAG, "Starting the location updates timeout countdown");
		// Removing first keeps a single countdown pending, and restarting it resets the full 20
		// seconds.
		mHandler.removeMessages(MSG_UPDATE_LOCATION);
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE_LOCATION,
				UPDATE_TIMEOUT_MILLIS);
	}

}
