/*
 * Renders a home-screen widget showing a battery level, the time and the date by drawing
 * off-screen views into one cached bitmap and setting that bitmap on a RemoteViews. buildUpdate
 * takes the level from its caller, formats the current time and date, calls getBitmap to repaint,
 * and attaches a click intent. The bitmap, canvas, views and click intent are static fields shared
 * by every call, so each update repaints the same bitmap object. onDisabled recycles the bitmap
 * and drops the canvas, and the next getBitmap call rebuilds both.
 */
package app.selravio.launcher.theme.diamond.battery.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import app.selravio.launcher.theme.common.service.WidgetUpdateService;
import app.selravio.launcher.theme.common.service.WidgetUpdateServiceHelper;
import app.selravio.launcher.theme.common.utils.DateUtil;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.common.utils.FontUitls;
import app.selravio.launcher.theme.common.utils.WidgetUtil;
import app.selravio.launcher.theme.diamond.battery.R;
import app.selravio.launcher.theme.diamond.battery.view.WidgetCircleView;
import app.selravio.launcher.theme.diamond.battery.view.WidgetTextView;

import java.util.Calendar;

public class WidgetProviderBattery extends AppWidgetProvider {

    private static final String TAG = "WidgetProviderBattery";
    private static final boolean DEG = false;

    /**
     * Set true by onUpdate and onEnabled and false by onDisabled; nothing in this class reads it.
     */
    public static boolean isAlive = false;
    /**
     * Created once at the first call's size and reused by every later getBitmap call.
     */
    private static Bitmap sBmp;
    private static Canvas mCanvas;
    private static PendingIntent sClockIntent;
    /**
     * Guards the one-time intent lookup; once true, the lookup is not retried even if it returned
     * null, and the widget then has no click action.
     */
    private static boolean isClockIntentInited = false;
    
    private static WidgetCircleView mLevelCircleView;
    private static WidgetTextView mLevelText;
    private static WidgetTextView mTimeText;
    private static WidgetTextView mDateText;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        isAlive = true;
        // The drawing is left to WidgetUpdateService, so the manager and ids passed in are not
        // used here.
        WidgetUpdateService.startUpdateWidget(context);
    }

    @Override
    public void onEnabled(Context context) {
    	isAlive = true;
        WidgetUpdateServiceHelper.onWidgetEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
    	isAlive = false;
        // The cached views are not cleared, so they are reused if the widget is enabled again.
        destoryResource();
        WidgetUpdateServiceHelper.onWidgetDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    /**
     * The bitmap and canvas are dropped together because the canvas wraps that bitmap; getBitmap
     * recreates both when it finds them null.
     */
    private static void destoryResource() {
        if (sBmp != null && !sBmp.isRecycled()) {
            sBmp.recycle();
            sBmp = null;
        } 

        if (mCanvas != null) {
        	mCanvas = null;
        }
    }

    public static RemoteViews buildUpdate(Context context, int batteryLevel) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_battery_layout);
        CharSequence time;
        CharSequence date;
        Calendar calendar = Calendar.getInstance();
        // In date patterns H is the 0–23 hour and h the 1–12 hour, so the clock follows the user's
        // 24-hour setting.
        if (DateFormat.is24HourFormat(context)) {
            time = DateUtil.formatLongTime(calendar.getTimeInMillis(), "H:mm");
        }
        else {
        	time = DateUtil.formatLongTime(calendar.getTimeInMillis(), "h:mm");
        }
        date = DateUtil.formatLongTime(calendar.getTimeInMillis(), "EEE, MMMM d");
        
        // getBitmap returns the shared sBmp, not a fresh copy.
        Bitmap bmp = getBitmap(context, batteryLevel, time, date);
        remoteViews.setImageViewBitmap(R.id.widget_battery_root, bmp);
        
        if (!isClockIntentInited) {
            sClockIntent = WidgetUtil.getStartClockPendingIntent(context);
            isClockIntentInited = true;
        }
        if (sClockIntent != null) {
        	remoteViews.setOnClickPendingIntent(R.id.widget_battery_root, sClockIntent);
        }
        return remoteViews;
    }

    /**
     * Views are built lazily with their colour, size and font on first use; later calls change
     * only their content and position.
     */
    private static Bitmap getBitmap(Context context, int batteryLevel, CharSequence time, CharSequence date) {
    	int width = DimenUtils.dp2px(294.0f);
    	int height = DimenUtils.dp2px(146.0f);
        if (sBmp == null) {
            sBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }
        if (mCanvas == null) {
            mCanvas = new Canvas(sBmp);
        }
        
        if (mLevelCircleView == null) {
        	mLevelCircleView = new WidgetCircleView(context);
        	Resources res = context.getResources();
        	mLevelCircleView.setColor(res.getColor(R.color.battery_accurate), res.getColor(R.color.battery_inaccurate));
        	mLevelCircleView.measure(width, height);
        	mLevelCircleView.layout(0, 0, 0, 0);
        }
        if (mLevelText == null) {
        	mLevelText = new WidgetTextView(context);
        	Resources res = context.getResources();
        	mLevelText.setTextColor(res.getColor(R.color.battery_level_number));
        	mLevelText.setTextSize(res.getDimension(R.dimen.battery_level));
        	mLevelText.setTypeface(FontUitls.getFont(context, res.getString(R.string.battery_level_font)));
        }
        if (mTimeText == null) {
        	mTimeText = new WidgetTextView(context);
        	Resources res = context.getResources();
        	mTimeText.setTextColor(res.getColor(R.color.battery_widget_time));
        	mTimeText.setTextSize(res.getDimension(R.dimen.battery_time));
        	mTimeText.setTypeface(FontUitls.getFont(context, res.getString(R.string.battery_time_font)));
        }
        if (mDateText == null) {
        	mDateText = new WidgetTextView(context);
        	Resources res = context.getResources();
        	mDateText.setTextColor(res.getColor(R.color.battery_widget_date));
        	mDateText.setTextSize(res.getDimension(R.dimen.battery_date));
        	mDateText.setTypeface(FontUitls.getFont(context, res.getString(R.string.battery_date_font)));
        }
        
        // Clears the previous frame; because the same bitmap is reused, old glyphs would otherwise
        // show under the new text.
        sBmp.eraseColor(Color.TRANSPARENT);
        
        mLevelCircleView.setBatteryLevel(batteryLevel);
        mLevelCircleView.draw(mCanvas);
        
        mLevelText.setText(context.getString(R.string.battery_level_format, batteryLevel));
        mLevelText.measure(0, 0);
        // Centres horizontally: with a 588 px bitmap and text measuring 200 px, left is (588 -
        // 200) / 2 = 194.
        int left = (width - mLevelText.getMeasuredWidth()) / 2;
        // Rows use fixed tops of 15, 45 and 90 dp in the 146 dp height rather than being spaced by
        // measured heights, so larger font sizes can make rows overlap.
        int top = DimenUtils.dp2px(15.0f);
        mLevelText.layout(left, top, 0, 0);
        mLevelText.setTextAlign(Paint.Align.LEFT);
        mLevelText.draw(mCanvas);
        
        mTimeText.setText(time);
        mTimeText.measure(0, 0);
        left = (width - mTimeText.getMeasuredWidth()) / 2;
        top = DimenUtils.dp2px(45.0f);
        mTimeText.layout(left, top, 0, 0);
        mTimeText.setTextAlign(Paint.Align.LEFT);
        mTimeText.draw(mCanvas);
        
        mDateText.setText(date);
        mDateText.measure(0, 0);
        left = (width - mDateText.getMeasuredWidth()) / 2;
        top = DimenUtils.dp2px(90.0f);
        mDateText.layout(left, top, 0, 0);
        mDateText.setTextAlign(Paint.Align.LEFT);
        mDateText.draw(mCanvas);
        
        return sBmp;
    }
}
