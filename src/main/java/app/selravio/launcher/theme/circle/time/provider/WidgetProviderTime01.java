/*
 * Draws a text clock into a shared 220 × 140 dp bitmap: the hour centered at the top, a date
 * banner below it, and the minutes under the banner. The result is returned as a RemoteViews
 * image. The widget callbacks only set the isAlive flag and pass refresh work to the update
 * service and its helper. buildUpdate picks a 12- or 24-hour pattern, runs the hour and minute
 * strings through NumberResources, builds an English date and calls getTimeBitmap. getTimeBitmap
 * lazily creates the static bitmap, canvas and views, then draws each item, placing it relative to
 * the one drawn before.
 */
package app.selravio.launcher.theme.circle.time.provider;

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

import app.selravio.launcher.theme.circle.time.view.WidgetImageView;
import app.selravio.launcher.theme.circle.time.view.WidgetTextView;
import app.selravio.launcher.theme.common.service.WidgetUpdateService;
import app.selravio.launcher.theme.common.service.WidgetUpdateServiceHelper;
import app.selravio.launcher.theme.common.utils.DateUtil;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.common.utils.FontUitls;
import app.selravio.launcher.theme.common.utils.WidgetUtil;
import app.selravio.launcher.theme.diamond.battery.resource.NumberResources;

import java.util.Calendar;
import java.util.Locale;

public class WidgetProviderTime01 extends AppWidgetProvider {
    private static final String TAG = "WidgetProviderTime";
    private static final boolean DEG = false;

    private static final int WIDTH_DIMENSION = 220;
    private static final int HEIGHT_DIMENSION = 140;
    
    private static Bitmap sBmp = null;
    private static PendingIntent sClockIntent = null;
    private static Canvas mCanvas = null;
    
    /**
     * Hour, minute and date views, plus the banner image drawn behind the date. Each is created
     * once by getTimeBitmap and reused on every later call.
     */
    private static WidgetTextView mTimeHourText = null;
    private static WidgetTextView mTimeMinText = null;
    private static WidgetTextView mDateText = null;
    private static WidgetImageView mDateBack = null;
    
    public static boolean isAlive = false;
    private static boolean isClockIntentInited = false;
    
    /**
     * Size or option changes are ignored here; nothing is redrawn when the host resizes the
     * widget.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, Bundle newOptions) {
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        isAlive = true;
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
        destoryResource();
        WidgetUpdateServiceHelper.onWidgetDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    /**
     * Frees only the bitmap and canvas; the views survive and are reused when drawing resumes.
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

    /**
     * build remote view for time widget
     */
    public static RemoteViews buildUpdate(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), 2130903158);
        
        /**
         * get the time now
         */
        Calendar calendar = Calendar.getInstance();
        String timeHour = "";
        String timeMin = "";
        // Follows the system 12/24-hour setting: "H" gives 0–23 and "h" gives 1–12, while minutes
        // are always two digits. At 14:05 this gives "14" or "2", and "05".
        if (DateFormat.is24HourFormat(context)) {
            timeHour = DateUtil.formatLongTime(calendar.getTimeInMillis(), "H");
            timeMin = DateUtil.formatLongTime(calendar.getTimeInMillis(), "mm");
        } else {
            timeHour = DateUtil.formatLongTime(calendar.getTimeInMillis(), "h");
            timeMin = DateUtil.formatLongTime(calendar.getTimeInMillis(), "mm");
        }
        
        // Locale.ENGLISH keeps the month name English on any device, with the month written out, a
        // two-digit day and a four-digit year.
        String dateText = DateUtil.formatLongTime(calendar.getTimeInMillis(), "MMMM dd yyyy", Locale.ENGLISH);
        
        // Each digit string goes through NumberResources.getNumberResources and the result is
        // upper-cased in the default locale before drawing.
        Bitmap hourMinuteBitmap = getTimeBitmap(context,
        		NumberResources.getNumberResources(context, timeHour).toUpperCase(),
        		NumberResources.getNumberResources(context, timeMin).toUpperCase(),
                dateText);

        remoteViews.setImageViewBitmap(2131427603, hourMinuteBitmap);
        
        // The clock intent is looked up once per process and shared by every later RemoteViews; a
        // null result leaves the image without a click handler.
        if (!isClockIntentInited) {
        	sClockIntent = WidgetUtil.getStartClockPendingIntent(context);
        	isClockIntentInited = true;
        }
        
        if (sClockIntent != null) {
            remoteViews.setOnClickPendingIntent(2131427603, sClockIntent);
        }
        
        return remoteViews;
    }
    
    private static Bitmap getTimeBitmap(Context context, CharSequence hour,
    		CharSequence min, CharSequence date) {
        
        // Created at 220 × 140 dp converted to pixels, in ARGB_4444 format, and reused on every
        // call.
        if (sBmp == null)
            sBmp = Bitmap.createBitmap(DimenUtils.dp2px(WIDTH_DIMENSION),
                    DimenUtils.dp2px(HEIGHT_DIMENSION), Bitmap.Config.ARGB_4444);
        
        if (mCanvas == null)
            mCanvas = new Canvas(sBmp);

        if (mTimeHourText == null) {
        	mTimeHourText = new WidgetTextView(context);
            Resources res = context.getResources();
            mTimeHourText.setTextColor(res.getColor(2131230799));
            mTimeHourText.setTextSize(res.getDimension(2131361942));
            mTimeHourText.setTypeface(FontUitls.getFont(context, res.getString(2131100077)));
        }
        
        if (mTimeMinText == null) {
        	mTimeMinText = new WidgetTextView(context);
            Resources res = context.getResources();
            mTimeMinText.setTextColor(res.getColor(2131230800));
            mTimeMinText.setTextSize(res.getDimension(2131361943));
            mTimeMinText.setTypeface(FontUitls.getFont(context, res.getString(2131100078)));
        }
        
        if (mDateText == null) {
            mDateText = new WidgetTextView(context);
            Resources res = context.getResources();
            mDateText.setTextColor(res.getColor(2131230801));
            mDateText.setTextSize(res.getDimension(2131361944));
            mDateText.setTypeface(FontUitls.getFont(context, res.getString(2131100079)));
        }
        
        if (mDateBack == null) {
            mDateBack = new WidgetImageView(context);
        }
        
        // Cleared only after every view exists, so each frame starts from a transparent bitmap.
        sBmp.eraseColor(Color.TRANSPARENT);

        mTimeHourText.setText(hour);
        mTimeHourText.measure(0, 0);
        int left = (DimenUtils.dp2px(WIDTH_DIMENSION)
                - mTimeHourText.getMeasuredWidth()) / 2;
        // The hour is centered horizontally at a fixed 25 dp from the top.
        int top = DimenUtils.dp2px(25.0f);

        mTimeHourText.layout(left, top, 0, 0);
        mTimeHourText.setTextAlign(Paint.Align.LEFT);
        mTimeHourText.draw(mCanvas);
        
        // The banner is measured with a 180 × 30 dp spec, centered horizontally and placed 10 dp
        // below the hour.
        mDateBack.setFillParent(true);
        mDateBack.setImageResource(2130837786);
        mDateBack.measure(DimenUtils.dp2px(180), DimenUtils.dp2px(30));
        
        left = (DimenUtils.dp2px(WIDTH_DIMENSION)
                - mDateBack.getMeasuredWidth()) / 2;
        top = mTimeHourText.getBottom() + DimenUtils.dp2px(10.0f);
        
        mDateBack.layout(left, top, 0, 0);
        // The banner is drawn before the date text so the text stays on top of it.
        mDateBack.draw(mCanvas);
        
        mDateText.setText(date);
        mDateText.measure(0, 0);
        left = (DimenUtils.dp2px(WIDTH_DIMENSION)
                - mDateText.getMeasuredWidth()) / 2;
        // Centers the date inside a 25 dp band starting at the banner's top; for a 15 dp text
        // height the offset is (25 − 15) / 2 = 5 dp.
        top = mDateBack.getTop() + (DimenUtils.dp2px(25.0f) - mDateText.getMeasuredHeight()) / 2;
        
        mDateText.layout(left, top, 0, 0);
        mDateText.setTextAlign(Paint.Align.LEFT);
        mDateText.draw(mCanvas);

        mTimeMinText.setText(min);
        mTimeMinText.measure(0, 0);
        left = (DimenUtils.dp2px(WIDTH_DIMENSION)
                - mTimeMinText.getMeasuredWidth()) / 2;
        // Minutes are centered horizontally, 10 dp below the banner's bottom edge.
        top = mDateBack.getBottom() + DimenUtils.dp2px(10.0f);

        mTimeMinText.layout(left, top, 0, 0);
        mTimeMinText.setTextAlign(Paint.Align.LEFT);
        mTimeMinText.draw(mCanvas);
        
        return sBmp;
    }

}
