/*
 * Draws a clock face with a battery ring into one cached bitmap and publishes it as the image of a
 * RemoteViews layout that starts the clock when tapped. buildUpdate first pushes date and time
 * patterns into the WidgetObj singleton, then getTimeBitmap clears the bitmap and drawWidget reads
 * the formatted hour, minute, weekday and day back from it. drawWidget paints the scaled
 * background, the hour and minute split by a red bar, and the weekday-day line, then calls
 * updateBatteryBitmap to draw the level ring and a percentage badge. The bitmap, its canvas and
 * the scaled background are static, created lazily and freed when the last widget is disabled.
 */
package app.selravio.launcher.theme.simple.time.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import app.selravio.launcher.theme.common.service.WidgetUpdateService;
import app.selravio.launcher.theme.common.service.WidgetUpdateServiceHelper;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.common.utils.FontUitls;
import app.selravio.launcher.theme.common.utils.WidgetUtil;
import app.selravio.launcher.theme.obj.WidgetObj;
import app.selravio.launcher.theme.simple.time.R;

import unnamed.BitmapScaler;

public class WidgetProviderTime01 extends AppWidgetProvider {
    private static final String TAG = "WidgetProviderTime";
	private static final boolean DEG = false;
	
	private static final float SRC_WIDGET_WIDTH = 800;
	private static final float SRC_WIDGET_HEIGHT = 800;
	private static final float PAPER_WIDTH = 1080;
	/**
	 * About 0.74: the widget is sized to take 800 of every 1080 pixels of window width.
	 */
	private static final float SIZE_SCALE = SRC_WIDGET_WIDTH / PAPER_WIDTH; 
	private static final float WIDGET_SCALE = 1;
	/**
	 * Fixed once when the class loads: a 1080-pixel window gives 800, a 720-pixel window gives
	 * 533, and wider windows are capped at 800.
	 */
	private static final int DST_WIDGET_WIDTH = Math.min((int) (DimenUtils.getWindowWidth() * SIZE_SCALE), (int) SRC_WIDGET_WIDTH);
	/**
	 * WIDGET_SCALE is 1, so the drawing area is square.
	 */
	private static final int DST_WIDGET_HEIGHT = (int) (DST_WIDGET_WIDTH * WIDGET_SCALE);
	/**
	 * Padding added on every side of the bitmap; all drawing offsets add it to stay inside.
	 */
	private static final int WIDGET_PADDING_DIM = DimenUtils.dp2px(8);
	
	private static Bitmap mBmp;
	private static PendingIntent sClockIntent;
	/**
	 * Makes the clock intent lookup run once per process; a null result is kept and not requested
	 * again.
	 */
	private static boolean isClockIntentInited = false;
	
	private static Canvas mCanvas;
	
	/**
	 * Starts at 100 and holds the last level passed to updateBatteryBitmap; the percentage text is
	 * built from it.
	 */
	public static int currentBatteryLevel = 100;
	public static int currentBatteryStatus;
	/**
	 * Scaled copy of the background, decoded once and positioned by drawWidget.
	 */
	private static Bitmap mWidgetBgBmp;

	/**
	 * Set true by onUpdate and onEnabled and false by onDisabled; public so other code can read
	 * whether the widget is placed.
	 */
	public static boolean isAlive = false;
	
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
	public void onDisabled(Context context) {
		isAlive = false;
		destoryResource();
		WidgetUpdateServiceHelper.onWidgetDisabled(context);
	}
	
	@Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }
	
	/**
	 * Recycles both cached bitmaps and drops the canvas that wraps mBmp, so the next build
	 * rebuilds all three.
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
	
	public static RemoteViews buildUpdate(Context context, int level) {
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.vw_time_widget);
        final String hourPattern;
        final String minPattern;
        final String monthPattern;
        final String sdayPattern;
        final String ydatePattern;
        final String dayOfTheWeekPattern;
        
        // HH and hh give zero-padded hours, so 9 o'clock shows as "09".
        if (DateFormat.is24HourFormat(context)) {
            hourPattern = "HH";
            minPattern = "mm";
        } else {
            hourPattern = "hh";
            minPattern = "mm";
        }
        
        monthPattern = "MMM";
        sdayPattern = "d";
        ydatePattern = "yyyy";
        dayOfTheWeekPattern = "EEEE";
        
        // These calls must run before getTimeBitmap, because drawWidget reads the hour, minute,
        // day and weekday strings back from the same singleton.
        WidgetObj.getIns().setCurrentHourMin(hourPattern, minPattern);
        WidgetObj.getIns().setCurrentMDY(monthPattern, sdayPattern, ydatePattern);
        WidgetObj.getIns().setCurrentAmpm(context);
        WidgetObj.getIns().setCurrentWeekDay(dayOfTheWeekPattern);
		
		rv.setImageViewBitmap(R.id.img_time, getTimeBitmap(context, level));
		
		if (!isClockIntentInited) {
		    sClockIntent = WidgetUtil.getStartClockPendingIntent(context);
		    isClockIntentInited = true;
		}
        if (sClockIntent != null) {
            rv.setOnClickPendingIntent(R.id.img_time, sClockIntent);
        }
		return rv;
	}
	
	/**
	 * Reuses one bitmap sized to the drawing area plus padding on both sides, cleared to
	 * transparent before every redraw.
	 */
	private static Bitmap getTimeBitmap(Context context, int level) {
		if (mBmp == null) {
			mBmp = Bitmap.createBitmap(DST_WIDGET_WIDTH + WIDGET_PADDING_DIM * 2, DST_WIDGET_HEIGHT + WIDGET_PADDING_DIM * 2, Bitmap.Config.ARGB_4444);
		}
		if (mCanvas == null) {
			mCanvas = new Canvas(mBmp);
		}
		mBmp.eraseColor(Color.TRANSPARENT);
		drawWidget(context, level);
		return mBmp;
	}
	
	/**
	 * Shrinks the background to 0.8 at 120 dpi and 0.9 at 240 dpi; every other density keeps 1.
	 */
	private static float getScale() {
	    int dpi = (int)DimenUtils.getDensityDpi();
        float scale = 1;
        switch (dpi) {
            case 120:
                scale = 0.8f;
                break;
                
            case 240:
                scale = 0.9f;
                break;
                
            default:
                break;
        }
        return scale;
    }
	
	private static void drawWidget(Context context, int level) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		if (mWidgetBgBmp == null) {
		    // Decoded and scaled only on the first draw; later draws reuse the cached copy until
		    // destoryResource frees it.
		    mWidgetBgBmp = BitmapScaler.scale(BitmapFactory.decodeResource(context.getResources(), R.drawable.item_battery), getScale());
		}
		
		// Centres the background in the square: with an 800-pixel area and a 600-pixel background,
		// remainX is 100 plus the padding.
		int remainX = (DST_WIDGET_WIDTH - mWidgetBgBmp.getWidth()) / 2 + WIDGET_PADDING_DIM;
		int remainY = (DST_WIDGET_HEIGHT - mWidgetBgBmp.getHeight()) / 2 + WIDGET_PADDING_DIM;
		mCanvas.drawBitmap(mWidgetBgBmp, remainX, remainY, paint);
		Rect textBounds = new Rect();
		//draw hour, min and date
		String strHour = WidgetObj.getIns().getHour();
		String strMin = WidgetObj.getIns().getMin();
		String strDay = WidgetObj.getIns().getDay();
		String strWeekday = WidgetObj.getIns().getWeekday();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(context.getResources().getColor(R.color.cobo_widget_time_02_text_color));
		paint.setTypeface(FontUitls.getFont(context, context.getResources().getString(R.string.cobo_widget_time_02_font_roboto_regular)));
        paint.setTextSize(context.getResources().getDimension(R.dimen.cobo_widget_time_02_text_size_hour));
        
        // The hour, the bar, the minutes and the faint line are drawn only when both hour and
        // minute strings are present.
        if (TextUtils.isEmpty(strHour) || TextUtils.isEmpty(strMin)) {
            // do nothing
        } else {
            
            // Right alignment makes the hour end just left of the bar at the centre, 4dp short of
            // it, with its baseline at 30% of the background height plus the text height.
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.getTextBounds(strHour, 0, strHour.length(), textBounds);
            int textWDes = (mWidgetBgBmp.getWidth() - strHour.length()) / 2;
            int textHDes = (int) (mWidgetBgBmp.getHeight() * 30 / 100.0f);
            mCanvas.drawText(strHour, remainX + textWDes - DimenUtils.dp2px(4), remainY + textHDes + textBounds.height(), paint);
            
            Paint lineP = new Paint();
            lineP.setStyle(Paint.Style.FILL);
            lineP.setColor(context.getResources().getColor(R.color.cobo_widget_time_01_red));
            // A 4dp-wide red bar centred horizontally, running from 20% of the background height
            // down to the hour baseline.
            mCanvas.drawRect(
                    remainX + (mWidgetBgBmp.getWidth() - DimenUtils.dp2px(4)) / 2,
                    remainY + (int) (mWidgetBgBmp.getHeight() * 20 / 100.0f),
                    remainX + (mWidgetBgBmp.getWidth() - DimenUtils.dp2px(4)) / 2 + DimenUtils.dp2px(4), 
                    remainY + textHDes + textBounds.height(), 
                    lineP);
            
            // The minutes are left-aligned 8dp right of centre in their own text size, with their
            // baseline set from 25% of the height.
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(context.getResources().getDimension(R.dimen.cobo_widget_time_02_text_size_min));
            paint.getTextBounds(strMin, 0, strMin.length(), textBounds);
            textWDes = (mWidgetBgBmp.getWidth() - strMin.length()) / 2 + DimenUtils.dp2px(8);
            textHDes = (int) (mWidgetBgBmp.getHeight() * 25 / 100.0f);
            mCanvas.drawText(strMin, remainX + textWDes, remainY + textHDes + textBounds.height(), paint);
            
            Paint line = new Paint();
            line.setStyle(Paint.Style.FILL);
            line.setColor(context.getResources().getColor(R.color.cobo_widget_time_01_red));
            line.setAlpha(25);
            // A 200dp-wide, 2dp-high red line at half height, made faint by an alpha of 25.
            mCanvas.drawRect(
                    remainX + (mWidgetBgBmp.getWidth() - DimenUtils.dp2px(200)) / 2, 
                    remainY + (int) (mWidgetBgBmp.getHeight() * 50 / 100.0f),
                    remainX + (mWidgetBgBmp.getWidth() - DimenUtils.dp2px(200)) / 2 + DimenUtils.dp2px(200),
                    remainY + (int) (mWidgetBgBmp.getHeight() * 50 / 100.0f) + DimenUtils.dp2px(2),
                    line);
        }

		if (TextUtils.isEmpty(strWeekday) || TextUtils.isEmpty(strDay)) {
		    // do nothing
		} else {
		    paint.setTextAlign(Paint.Align.CENTER);
		    paint.setTextSize(context.getResources().getDimension(R.dimen.cobo_widget_time_02_text_size_weekday));
		    // Joins weekday and day of month, for example "Monday-5", centred with its baseline
		    // from 55% of the height.
		    String showText = strWeekday + "-" + strDay;
		    paint.getTextBounds(showText, 0, showText.length(), textBounds);
		    int textWDes = (mWidgetBgBmp.getWidth() - showText.length()) / 2;
		    int textHDes = (int) (mWidgetBgBmp.getHeight() * 55 / 100.0f);
		    mCanvas.drawText(showText, remainX + textWDes, remainY + textHDes + textBounds.height(), paint);
		}
		//draw battery icon and level
		updateBatteryBitmap(context, level);
	}
	
	/**
	 * update battery status 
	 * @param context
	 * @param level
	 */
	public static void updateBatteryBitmap(Context context, int level) {
        // Positions come from a fresh decode of the same drawable at its unscaled size, not from
        // the scaled mWidgetBgBmp.
        Bitmap srcBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.item_battery);
        int srcDrawWidth = srcBmp.getWidth();
        int srcDrawHeight = srcBmp.getHeight();
        int remainX = (DST_WIDGET_WIDTH - srcDrawWidth) / 2 + WIDGET_PADDING_DIM;
        int remainY = (DST_WIDGET_HEIGHT - srcDrawHeight) / 2 + WIDGET_PADDING_DIM;
        
	    currentBatteryLevel = level;
	    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStrokeWidth(DimenUtils.dp2px(5));
        p.setColor(context.getResources().getColor(R.color.cobo_widget_time_02_text_color));
        p.setStyle(Paint.Style.STROKE);
        p.setAlpha(20);
        // The ring's box is inset 5% of the drawable size plus 5dp on each side.
        int circleLeft = remainX + DimenUtils.dp2px(5) + (int)(srcDrawWidth * 5 / 100.0f);
        int circleRight = remainX - DimenUtils.dp2px(5) + (int)(srcDrawWidth * 95 / 100.0f);
        int circleTop = remainY + DimenUtils.dp2px(5) + (int)(srcDrawHeight * 5 / 100.0f);
        int circleBottom = remainY - DimenUtils.dp2px(5) + (int)(srcDrawHeight * 95 / 100.0f);
        RectF oval = new RectF(circleLeft, circleTop, circleRight, circleBottom);
        if (oval != null && p != null) {
            // A faint full circle is the track; the second arc starts at the bottom (90 degrees)
            // and sweeps in proportion to the level, so 45 gives 162 degrees.
            mCanvas.drawArc(oval, 90, 360, false, p);
            p.setAlpha(100);
            // setAlpha after setColor replaces the colour's alpha, so the track and the progress
            // arc differ only in opacity.
            mCanvas.drawArc(oval, 90, (int)(currentBatteryLevel * 360 / 100.0f), false, p);
        }
        Paint iconP = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconP.setColor(context.getResources().getColor(R.color.cobo_widget_time_02_text_color));
        // The x position of a 15dp-radius badge, 30dp right of centre and 10dp above the 95% mark.
        int circleSize = remainX + srcDrawWidth / 2 + DimenUtils.dp2px(30);
        mCanvas.drawCircle(
                circleSize, 
                remainY + (int)(srcDrawHeight * 95 / 100.0f) - DimenUtils.dp2px(10), 
                DimenUtils.dp2px(15), 
                iconP);
        Rect rBg =  new Rect();
        iconP.setColor(context.getResources().getColor(R.color.cobo_widget_time_02_text_bottom_color));
        iconP.setTextSize(context.getResources().getDimension(R.dimen.cobo_widget_time_02_text_size_bottom));
        iconP.setTextAlign(Paint.Align.CENTER);
        // The level is shown as text such as "45%", centred on the badge and 5dp below its centre.
        String tips = currentBatteryLevel + "%";
        iconP.getTextBounds(tips, 0, tips.length(), rBg);
        mCanvas.drawText(tips, circleSize, remainY + (int)(srcDrawHeight * 95 / 100.0f) - DimenUtils.dp2px(10) + DimenUtils.dp2px(5), iconP);
	}
}
