/*
 * Draws a round clock face into one shared off-screen bitmap and hands it to widget hosts as a
 * RemoteViews image. The widget callbacks only set the public isAlive flag and pass refresh work
 * to WidgetUpdateService and WidgetUpdateServiceHelper. buildUpdate takes a battery level, reads
 * the next-alarm text and the current time, and calls getBitmap. getBitmap lazily creates the
 * static bitmap, canvas and child views, erases the bitmap, then draws the centered text block
 * first and the three progress rings over it. All drawing state is static and reused on every
 * call; onDisabled frees only the bitmap and canvas, and the next getBitmap call recreates them.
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
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.selravio.launcher.theme.circle.time.view.WidgetProgressCircleView;
import app.selravio.launcher.theme.circle.time.view.WidgetTextView;
import app.selravio.launcher.theme.common.service.WidgetUpdateService;
import app.selravio.launcher.theme.common.service.WidgetUpdateServiceHelper;
import app.selravio.launcher.theme.common.utils.DateUtil;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.common.utils.FontUitls;
import app.selravio.launcher.theme.common.utils.WidgetUtil;

import java.util.Calendar;

public class WidgetProviderTime extends AppWidgetProvider {
    private static final String TAG = "WidgetProviderTime";
    private static final boolean DEG = false;

    private static final int WIDTH_DIMENSION = 176;
    private static final int HEIGHT_DIMENSION = 176;

    /**
     * Single backing bitmap reused by every update; created on first getBitmap and recycled by
     * destoryResource.
     */
    private static Bitmap sBmp = null;
    private static PendingIntent sClockIntent = null;
    /**
     * Canvas bound to sBmp; destoryResource nulls it along with the bitmap, so the next getBitmap
     * binds a new canvas to the new bitmap.
     */
    private static Canvas mCanvas = null;

    /**
     * Ring views are never attached to a window: initCircleView measures and lays them out by
     * hand, and renderCircleView draws them straight onto mCanvas.
     */
    private static WidgetProgressCircleView mHourCircleView = null;
    private static WidgetProgressCircleView mMinCircleView = null;
    private static WidgetProgressCircleView mLevelCircleView = null;

    /**
     * Text views are created once by initTimeView, and their color, size and font are read from
     * resources only at that moment.
     */
    private static WidgetTextView mHourText = null;
    private static WidgetTextView mMinText = null;
    private static WidgetTextView mAmPmText = null;
    private static WidgetTextView mLevelText = null;
    private static WidgetTextView mNextAlarmText = null;

    /**
     * Public status flag: true after onUpdate or onEnabled, false after onDisabled.
     */
    public static boolean isAlive = false;
    /**
     * The clock intent is looked up only once per process, even when that lookup returns null;
     * after that a null intent simply means no click handler.
     */
    private static boolean isClockIntentInited = false;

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
        // The flag is cleared before the bitmap is freed and before the helper is told that the
        // widget is disabled.
        isAlive = false;
        destoryResource();
        WidgetUpdateServiceHelper.onWidgetDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    /**
     * Frees only the bitmap and canvas; the text and ring views stay alive and are reused when
     * drawing resumes.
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
     * level has two uses: it fills a formatted string resource and sets the battery ring to level
     * / 10.
     */
    public static RemoteViews buildUpdate(Context context, int level) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), 2130903159);
        
        // Reads the system setting next_alarm_formatted; a null or empty value is replaced by a
        // fallback string resource below.
        String nextAlarmFormatted = Settings.System.getString(context.getContentResolver(), "next_alarm_formatted");
        
        {
            /**
             * get the next alarm time
             */
            if (TextUtils.isEmpty(nextAlarmFormatted)) {
                nextAlarmFormatted = context.getString(2131100096);
            }
            
            /**
             * get the time now
             */
            Calendar calendar = Calendar.getInstance();
            int minute = calendar.get(Calendar.MINUTE);
            // Calendar.AM is 0, so 0 picks the first string resource and any other value picks the
            // second.
            int amPm = calendar.get(Calendar.AM_PM);
            // The "h" pattern gives a 12-hour value from 1 to 12, parsed to an int for the hour
            // ring; at 14:05 hourStr is "2", hour is 2 and minute is 5.
            String hourStr = DateUtil.formatLongTime(calendar.getTimeInMillis(), "h");
            int hour = Integer.valueOf(hourStr);
            Bitmap hourMinuteBitmap = getBitmap(context,
                    // hour
                    hourStr,
                    // minute
                    DateUtil.formatLongTime(calendar.getTimeInMillis(), "mm"),
                    // am or pm
                    amPm == 0 ? context.getString(2131100093) : context
                            .getString(2131100094),
                    // level
                    context.getString(2131100095, level),
                    // next alarm
                    nextAlarmFormatted, level,
                    // data
                    hour, minute);
    
            remoteViews.setImageViewBitmap(2131427603, hourMinuteBitmap);
        }
        
        // The lookup happens only on the first build, and the result is shared by every later
        // RemoteViews.
        if (!isClockIntentInited) {
        	sClockIntent = WidgetUtil.getStartClockPendingIntent(context);
        	isClockIntentInited = true;
        }
        
        if (sClockIntent != null) {
            remoteViews.setOnClickPendingIntent(2131427603, sClockIntent);
        }
        
        return remoteViews;
    }
    
    private static Bitmap getBitmap(Context context, CharSequence hour, CharSequence min,
            CharSequence ampm, CharSequence battery, CharSequence nextAlarm, int level,
            int hourData, int minData) {
        
        // Size is 176 dp square, converted to pixels through DimenUtils, in ARGB_4444 format.
        if (sBmp == null)
            sBmp = Bitmap.createBitmap(DimenUtils.dp2px(WIDTH_DIMENSION),
                    DimenUtils.dp2px(HEIGHT_DIMENSION), Bitmap.Config.ARGB_4444);
        
        if (mCanvas == null)
            mCanvas = new Canvas(sBmp);

        // Clearing to transparent stops the previous frame's digits and rings from showing through
        // the new one.
        sBmp.eraseColor(Color.TRANSPARENT);
        
        initTimeView(context);
        // Text is drawn before the rings, so wherever they overlap the rings paint on top.
        renderTimeView(context, hour, min, ampm, battery, nextAlarm);
        initCircleView(context);
        renderCircleView(context, hourData, minData, level);
        
        return sBmp;
    }

    /**
     * Each view is created only when its field is null; a later call with another context does not
     * reapply colors, sizes or fonts.
     */
    private static void initTimeView(Context context) {
        if (mHourText == null) {
            mHourText = new WidgetTextView(context);
            Resources res = context.getResources();
            mHourText.setTextColor(res.getColor(2131230802));
            mHourText.setTextSize(res.getDimension(2131361945));
            mHourText.setTypeface(FontUitls.getFont(context, res.getString(2131100082)));
        }
        
        if (mMinText == null) {
            mMinText = new WidgetTextView(context);
            Resources res = context.getResources();
            mMinText.setTextColor(res.getColor(2131230803));
            mMinText.setTextSize(res.getDimension(2131361946));
            mMinText.setTypeface(FontUitls.getFont(context, res.getString(2131100083)));
        }
        
        if (mAmPmText == null) {
            mAmPmText = new WidgetTextView(context);
            Resources res = context.getResources();
            mAmPmText.setTextColor(res.getColor(2131230804));
            mAmPmText.setTextSize(res.getDimension(2131361947));
            mAmPmText.setTypeface(FontUitls.getFont(context, res.getString(2131100084)));
        }
        
        if (mLevelText == null) {
            mLevelText = new WidgetTextView(context);
            Resources res = context.getResources();
            mLevelText.setTextColor(res.getColor(2131230805));
            mLevelText.setTextSize(res.getDimension(2131361948));
            mLevelText.setTypeface(FontUitls.getFont(context, res.getString(2131100085)));
        }
        
        if (mNextAlarmText == null) {
            mNextAlarmText = new WidgetTextView(context);
            Resources res = context.getResources();
            mNextAlarmText.setTextColor(res.getColor(2131230806));
            mNextAlarmText.setTextSize(res.getDimension(2131361949));
            mNextAlarmText.setTypeface(FontUitls.getFont(context, res.getString(2131100086)));
        }
    }
    
    /**
     * measure(0, 0) passes an UNSPECIFIED MeasureSpec with size 0, so each view sizes itself to
     * its own text before any position is computed.
     */
    private static void renderTimeView(Context context, CharSequence hour, CharSequence min,
            CharSequence ampm, CharSequence battery, CharSequence nextAlarm) {
        
        mHourText.setText(hour);
        mHourText.measure(0, 0);
        mMinText.setText(min);
        mMinText.measure(0, 0);
        mLevelText.setText(battery);
        mLevelText.measure(0, 0);
        mAmPmText.setText(ampm);
        mAmPmText.measure(0, 0);
        mNextAlarmText.setText(nextAlarm);
        mNextAlarmText.measure(0, 0);
        
        // draw next alarm
        int left = (DimenUtils.dp2px(WIDTH_DIMENSION) - mNextAlarmText.getMeasuredWidth()) / 2;
        // Centers the stack of alarm, hour row and level vertically. The 12 dp matches the two 6
        // dp gaps used below. At density 1 with heights 20, 60 and 20 the result is (176 − 112) /
        // 2 = 32. The square canvas makes the width constant valid here.
        int top = (DimenUtils.dp2px(WIDTH_DIMENSION)
                - (mNextAlarmText.getMeasuredHeight() +
                        mHourText.getMeasuredHeight() + mLevelText.getMeasuredHeight()
                        + DimenUtils.dp2px(12.0f))) / 2;
        
        // Every later position is taken from getBottom, getRight or getTop of a view laid out
        // earlier, so this layout order must be kept.
        mNextAlarmText.layout(left, top, 0, 0);
        mNextAlarmText.setTextAlign(Paint.Align.LEFT);
        mNextAlarmText.draw(mCanvas);
        
        // draw hour
        left = (DimenUtils.dp2px(WIDTH_DIMENSION)
                - (mHourText.getMeasuredWidth() + mMinText.getMeasuredWidth())) / 2;
        top = mNextAlarmText.getBottom() + DimenUtils.dp2px(6.0f);

        mHourText.layout(left, top, 0, 0);
        mHourText.setTextAlign(Paint.Align.LEFT);
        mHourText.draw(mCanvas);
        
        // draw min
        left = mHourText.getRight() + DimenUtils.dp2px(2.0f);
        top = mHourText.getTop();

        mMinText.layout(left, top, 0, 0);
        mMinText.setTextAlign(Paint.Align.LEFT);
        mMinText.draw(mCanvas);
        
        // draw am or pm
        left = mHourText.getRight() + DimenUtils.dp2px(2.0f);
        top = mMinText.getBottom() + DimenUtils.dp2px(2.0f);

        mAmPmText.layout(left, top, 0, 0);
        mAmPmText.setTextAlign(Paint.Align.LEFT);
        mAmPmText.draw(mCanvas);
        
        // draw level
        left = (DimenUtils.dp2px(WIDTH_DIMENSION)
                - (mLevelText.getMeasuredWidth())) / 2;
        // The level line is centered on its own width and placed 6 dp below the hour row.
        top = mHourText.getBottom() + DimenUtils.dp2px(6.0f);
        
        mLevelText.layout(left, top, 0, 0);
        mLevelText.setTextAlign(Paint.Align.LEFT);
        mLevelText.draw(mCanvas);
    }
    
    /**
     * All three rings share the same three color resources and differ only in line width. Chunk
     * counts, sweep and layout are reapplied on every call, not only at creation.
     */
    private static void initCircleView(Context context) {
        if (mHourCircleView == null) {
            mHourCircleView = new WidgetProgressCircleView(context);
            Resources res = context.getResources();
            mHourCircleView.setColor(res.getColor(2131230807),
                    res.getColor(2131230808),
                    res.getColor(2131230809));
            mHourCircleView.setLineWidth(res.getDimension(2131361951));
        }

        if (mMinCircleView == null) {
            mMinCircleView = new WidgetProgressCircleView(context);
            Resources res = context.getResources();
            mMinCircleView.setColor(res.getColor(2131230807),
                    res.getColor(2131230808),
                    res.getColor(2131230809));
            mMinCircleView.setLineWidth(res.getDimension(2131361952));
        }
        
        if (mLevelCircleView == null) {
            mLevelCircleView = new WidgetProgressCircleView(context);
            Resources res = context.getResources();
            mLevelCircleView.setColor(res.getColor(2131230807),
                    res.getColor(2131230808),
                    res.getColor(2131230809));
            mLevelCircleView.setLineWidth(res.getDimension(2131361950));
        }
        
        // Full 360-degree ring with 12 chunks, one per hour on a 1–12 scale.
        mHourCircleView.setCurvingDegrees(360.0f);
        mHourCircleView.setChunksCount(12);
        mHourCircleView.measure(DimenUtils.dp2px(172.0f), DimenUtils.dp2px(172.0f));
        // Centers the ring in the 176 dp square; a ring that measures 172 dp sits 2 dp in from
        // each edge.
        int left = (DimenUtils.dp2px(WIDTH_DIMENSION) - mHourCircleView.getMeasuredWidth()) / 2;
        int top = (DimenUtils.dp2px(WIDTH_DIMENSION) - mHourCircleView.getMeasuredHeight()) / 2;
        mHourCircleView.layout(left, top, 0, 0);
        
        // Minute ring with 60 chunks, specified 20 dp smaller so it nests inside the hour ring.
        mMinCircleView.setCurvingDegrees(360.0f);
        mMinCircleView.setChunksCount(60);
        mMinCircleView.measure(DimenUtils.dp2px(152.0f), DimenUtils.dp2px(152.0f));
        left = (DimenUtils.dp2px(WIDTH_DIMENSION) - mMinCircleView.getMeasuredWidth()) / 2;
        top = (DimenUtils.dp2px(WIDTH_DIMENSION) - mMinCircleView.getMeasuredHeight()) / 2;
        mMinCircleView.layout(left, top, 0, 0);
        
        // Battery ring: a 160-degree arc starting at 0 degrees with 10 chunks, nested innermost at
        // 132 dp.
        mLevelCircleView.setCurvingStartDegrees(0.0f);
        mLevelCircleView.setCurvingDegrees(160.0f);
        mLevelCircleView.setChunksCount(10);
        mLevelCircleView.measure(DimenUtils.dp2px(132.0f), DimenUtils.dp2px(132.0f));
        left = (DimenUtils.dp2px(WIDTH_DIMENSION) - mLevelCircleView.getMeasuredWidth()) / 2;
        top = (DimenUtils.dp2px(WIDTH_DIMENSION) - mLevelCircleView.getMeasuredHeight()) / 2;
        mLevelCircleView.layout(left, top, 0, 0);
        
    }
    
    private static void renderCircleView(Context context, int hour, int min, int level) {
        mHourCircleView.setValue(hour);
        mHourCircleView.draw(mCanvas);
        
        mMinCircleView.setValue(min);
        mMinCircleView.draw(mCanvas);
        
        // Integer division turns a percentage into chunks: 73 gives 7 and 100 gives 10, and any
        // level below 10 gives 0.
        mLevelCircleView.setValue(level / 10);
        mLevelCircleView.draw(mCanvas);
    }
    
}
