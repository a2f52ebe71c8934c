/*
 * Renders a clock widget as one cached bitmap and sets it on a RemoteViews: the hour on top, an
 * English month-day-year line on a background image below it, and the minutes underneath.
 * buildUpdate formats the pieces, passes the hour and minute strings through NumberResources,
 * upper-cases them, and calls getTimeBitmap to draw. Static fields hold the bitmap, canvas, views
 * and click intent across calls. onDisabled recycles the bitmap and drops the canvas, so the next
 * draw rebuilds them. Each row below the hour is positioned from the row above it, so the drawing
 * order is fixed.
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
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import app.selravio.launcher.theme.common.service.WidgetUpdateService;
import app.selravio.launcher.theme.common.service.WidgetUpdateServiceHelper;
import app.selravio.launcher.theme.common.utils.DateUtil;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.common.utils.FontUitls;
import app.selravio.launcher.theme.common.utils.WidgetUtil;
import app.selravio.launcher.theme.diamond.battery.R;
import app.selravio.launcher.theme.diamond.battery.resource.NumberResources;
import app.selravio.launcher.theme.diamond.battery.view.WidgetImageView;
import app.selravio.launcher.theme.diamond.battery.view.WidgetTextView;

import java.util.Calendar;
import java.util.Locale;

public class WidgetProviderTime02 extends AppWidgetProvider {

    private static final String TAG = "WidgetProviderTime";
    private static final boolean DEG = false;
    
    /**
     * The bitmap is created once at this dp size, and onAppWidgetOptionsChanged is empty, so
     * resizing the widget never changes the drawing.
     */
    private static final int WIDTH_DIMENSION = 220;
    private static final int HEIGHT_DIMENSION = 140;

    public static boolean isAlive = false;
    private static Bitmap sBmp;
    private static Canvas mCanvas;
    private static PendingIntent sClockIntent;
    private static boolean isClockIntentInited = false;
    
    private static WidgetTextView mTimeHourText;
    private static WidgetTextView mTimeMinText;
    private static WidgetTextView mDateText;
    /**
     * The background image drawn behind mDateText.
     */
    private static WidgetImageView mDateBack;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        isAlive = true;
        // The drawing is left to WidgetUpdateService; the manager and ids are not used.
        WidgetUpdateService.startUpdateWidget(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context,
    		AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
    }

    @Override
    public void onEnabled(Context context) {
    	isAlive = true;
        WidgetUpdateServiceHelper.onWidgetEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
    	isAlive = false;
        // The cached views survive this call and are reused if the widget is enabled again.
        destoryResource();
        WidgetUpdateServiceHelper.onWidgetDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    private static void destoryResource() {
        if (sBmp != null && !sBmp.isRecycled()) {
            sBmp.recycle();
            sBmp = null;
        } 

        if (mCanvas != null) {
        	mCanvas = null;
        }
    }

    public static RemoteViews buildUpdate(Context context) {
        // Reuses the battery widget's layout and its widget_battery_root image view as the surface
        // for the bitmap.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_battery_layout);
        Calendar calendar = Calendar.getInstance();

        CharSequence time;
        CharSequence date;
        
        // Only the hour pattern follows the 24-hour setting; date holds the two-digit minutes in
        // both branches and is later drawn by mTimeMinText.
        if (DateFormat.is24HourFormat(context)) {
            time = DateUtil.formatLongTime(calendar.getTimeInMillis(), "H");
            date = DateUtil.formatLongTime(calendar.getTimeInMillis(), "mm");
        }
        else {
        	time = DateUtil.formatLongTime(calendar.getTimeInMillis(), "h");
        	date = DateUtil.formatLongTime(calendar.getTimeInMillis(), "mm");
        }
        
        // Locale.ENGLISH keeps month names in English whatever the device locale is.
        CharSequence dateTxt = DateUtil.formatLongTime(calendar.getTimeInMillis(), "MMMM dd yyyy", Locale.ENGLISH);
        
        // The hour and minute text go through NumberResources and are upper-cased, while the date
        // line is passed on as formatted.
        Bitmap bmp = getTimeBitmap(context, NumberResources.getNumberResources(context, time.toString()).toUpperCase(), 
        		NumberResources.getNumberResources(context, date.toString()).toUpperCase(), dateTxt);
        remoteViews.setImageViewBitmap(R.id.widget_battery_root, bmp);
        
        // The intent is looked up once; a null result is not retried, and the widget then has no
        // click action.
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
     * time is drawn as the hour row, date as the minute row, and dateTxt as the line inside the
     * background.
     */
    private static Bitmap getTimeBitmap(Context context, CharSequence time, CharSequence date, CharSequence dateTxt) {
    	int width = DimenUtils.dp2px(WIDTH_DIMENSION);
    	int height = DimenUtils.dp2px(HEIGHT_DIMENSION);
        if (sBmp == null) {
            sBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }
        if (mCanvas == null) {
            mCanvas = new Canvas(sBmp);
        }
        
        if (mTimeHourText == null) {
        	mTimeHourText = new WidgetTextView(context);
        	Resources res = context.getResources();
        	mTimeHourText.setTextColor(res.getColor(R.color.time_hour));
        	mTimeHourText.setTextSize(res.getDimension(R.dimen.time02_hour_num));
        	mTimeHourText.setTypeface(FontUitls.getFont(context, res.getString(R.string.time02_hour_num_font)));
        }
        if (mTimeMinText == null) {
        	mTimeMinText = new WidgetTextView(context);
        	Resources res = context.getResources();
        	mTimeMinText.setTextColor(res.getColor(R.color.time_min));
        	mTimeMinText.setTextSize(res.getDimension(R.dimen.time02_min_num));
        	mTimeMinText.setTypeface(FontUitls.getFont(context, res.getString(R.string.time02_min_num_font)));
        }
        if (mDateText == null) {
        	mDateText = new WidgetTextView(context);
        	Resources res = context.getResources();
        	mDateText.setTextColor(res.getColor(R.color.battery_date_shadow_color));
        	mDateText.setTextSize(res.getDimension(R.dimen.time02_date_txt_size));
        	mDateText.setTypeface(FontUitls.getFont(context, res.getString(R.string.time02_date_txt_font)));
        }
        if (mDateBack == null) {
        	mDateBack = new WidgetImageView(context);
        }
        
        // Clears the previous frame, because the same bitmap is reused on every call.
        sBmp.eraseColor(Color.TRANSPARENT);
        
        mTimeHourText.setText(time);
        mTimeHourText.measure(0, 0);
        // Centres horizontally, e.g. a 440 px bitmap and a 120 px hour gives left = (440 - 120) /
        // 2 = 160.
        int left = (width - mTimeHourText.getMeasuredWidth()) / 2;
        // The hour's top is fixed at 25 dp; the background takes its position from the hour's
        // bottom, so the hour must be laid out first.
        int top = DimenUtils.dp2px(10.0f + 15.0f);
        mTimeHourText.layout(left, top, 0, 0);
        mTimeHourText.setTextAlign(Paint.Align.LEFT);
        mTimeHourText.draw(mCanvas);
        
        // The fill flag and the image are set on every call, not only when the view is created.
        mDateBack.setFillParent(true);
        mDateBack.setImageResource(R.drawable.time02_date_back);
        // The background is measured at 180×30 dp; the centring of mDateText below relies on that
        // 30 dp height.
        mDateBack.measure(DimenUtils.dp2px(180.0f), DimenUtils.dp2px(30.0f));
        left = (width - mDateBack.getMeasuredWidth()) / 2;
        top = mTimeHourText.getBottom() + DimenUtils.dp2px(10.0f);
        mDateBack.layout(left, top, 0, 0);
        // Drawn before mDateText so that the text lands on top of the image.
        mDateBack.draw(mCanvas);
        
        mDateText.setText(dateTxt);
        mDateText.measure(0, 0);
        left = (width - mDateText.getMeasuredWidth()) / 2;
        // Centres the text within the top 25 dp (30 minus 5) of the background: with a background
        // top of 200 px, 25 dp = 50 px and a text height of 30 px, top = 200 + (50 - 30) / 2 =
        // 210.
        top = mDateBack.getTop() + (DimenUtils.dp2px(30.0f - 5.0f) - mDateText.getMeasuredHeight()) / 2;
        mDateText.layout(left, top, 0, 0);
        mDateText.setTextAlign(Paint.Align.LEFT);
        mDateText.draw(mCanvas);
        
        mTimeMinText.setText(date);
        mTimeMinText.measure(0, 0);
        left = (width - mTimeMinText.getMeasuredWidth()) / 2;
        // The minutes row starts 10 dp below the background's bottom, so it moves if the hour or
        // the background changes size.
        top = mDateBack.getBottom() + DimenUtils.dp2px(10.0f);
        mTimeMinText.layout(left, top, 0, 0);
        mTimeMinText.setTextAlign(Paint.Align.LEFT);
        mTimeMinText.draw(mCanvas);
        
        return sBmp;
    }
}
