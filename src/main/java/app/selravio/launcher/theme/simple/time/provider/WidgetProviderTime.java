/*
 * Renders the current time and the English weekday name into one cached bitmap and publishes it as
 * the image of a RemoteViews layout that starts the clock when tapped. onUpdate and onEnabled mark
 * the widget alive and pass the work to the shared update service helpers. onDisabled clears the
 * flag and frees the bitmap. The bitmap, its canvas and both text views are static and reused
 * across builds, so each is created lazily and redrawn in place on every call.
 */
package app.selravio.launcher.theme.simple.time.provider;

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
import app.selravio.launcher.theme.simple.time.R;
import app.selravio.launcher.theme.simple.time.view.WidgetTextView;

import java.util.Calendar;
import java.util.Locale;

public class WidgetProviderTime extends AppWidgetProvider {
    private static final String TAG = WidgetProviderTime.class.getSimpleName();
	private static final boolean DEG = false;
	
	private static final int WIDTH_DIMENSION = 220;
	private static final int HEIGHT_DIMENSION = 120;
	
	/**
	 * mCanvas draws into this bitmap, so the two are created and dropped together.
	 */
	private static Bitmap sBmp;
	private static PendingIntent sClockIntent;
	/**
	 * Makes the clock intent lookup run once per process; a null result is kept and not requested
	 * again.
	 */
	private static boolean isClockIntentInited = false;
	
	private static WidgetTextView mTimeText;
	private static WidgetTextView mDateText;
	
	private static Canvas mCanvas;
	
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
	
	/**
	 * Size changes are ignored because the bitmap is always drawn at the fixed dp size.
	 */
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
	 * The canvas is dropped along with the bitmap it wraps, so getTimeBitmap rebuilds both on the
	 * next build; the text views are kept.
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
	
	public static RemoteViews buildUpdate(Context context) {
		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.vw_time_widget);
		Calendar calendar = Calendar.getInstance();

		boolean is24HourFormat = DateFormat.is24HourFormat(context);
		// The 12-hour pattern has no leading zero and no AM/PM marker, so 15:05 shows as "3:05",
		// and as "15:05" in 24-hour mode.
		String timeString = is24HourFormat ? DateUtil.formatLongTime(calendar.getTimeInMillis(), "H:mm") : DateUtil.formatLongTime(calendar.getTimeInMillis(), "h:mm");

		final String dateFormat = "EEEE";
		// The English locale keeps the weekday name the same on every device language, for example
		// "Monday".
		final String dateString = DateUtil.formatLongTime(calendar.getTimeInMillis(), dateFormat, Locale.ENGLISH);
		
		rv.setImageViewBitmap(R.id.img_time, getTimeBitmap(context, timeString, dateString));
		
		// The click target is set on each build, but the intent is looked up only on the first
		// one.
		if (!isClockIntentInited) {
		    sClockIntent = WidgetUtil.getStartClockPendingIntent(context);
		    isClockIntentInited = true;
		}
        if (sClockIntent != null) {
            rv.setOnClickPendingIntent(R.id.img_time, sClockIntent);
        }
		return rv;
	}
	
	private static Bitmap getTimeBitmap(Context context, CharSequence time, CharSequence date) {
	    if (sBmp == null) {
            sBmp = Bitmap.createBitmap(DimenUtils.dp2px(WIDTH_DIMENSION), DimenUtils.dp2px(HEIGHT_DIMENSION), Bitmap.Config.ARGB_4444);
        }
	    
	    if (mCanvas == null) {
            mCanvas = new Canvas(sBmp);
        }
		
        if (mTimeText == null) {
            mTimeText = new WidgetTextView(context);
			Resources resources = context.getResources();
            mTimeText.setTextColor(resources.getColor(R.color.cobo_widget_time_digital_color));
            mTimeText.setTextSize(resources.getDimension(R.dimen.cobo_widget_time_text_digital_size));
            mTimeText.setTypeface(FontUitls.getFont(context, resources.getString(R.string.cobo_widget_time_font_roboto_thin)));
        }
		
		if (mDateText == null) {
            mDateText = new WidgetTextView(context);
			Resources resources = context.getResources();
            mDateText.setTextColor(resources.getColor(R.color.cobo_widget_time_date_color));
            mDateText.setTextSize(resources.getDimension(R.dimen.cobo_widget_time_text_date_size));
            mDateText.setTypeface(FontUitls.getFont(context, resources.getString(2131100098)));
        }
		
		// The same bitmap is reused, so without clearing it the previous time would stay under the
		// new digits.
		sBmp.eraseColor(Color.TRANSPARENT);
		mTimeText.setText(time);
		// A measure spec of 0 means UNSPECIFIED, so each view takes the natural size of its text.
		mTimeText.measure(0, 0);
		
		mDateText.setText(date);
		mDateText.measure(0, 0);
		
		// Centres the time horizontally: if dp2px(220) gives 440 and the time measures 300,
		// timeLeft is 70.
		int timeLeft = (DimenUtils.dp2px(WIDTH_DIMENSION) - mTimeText.getMeasuredWidth()) / 2;
		
		// Centres the time and date as a pair, then adds 18dp: with a height of 240, a time of
		// 150, a date of 50 and an 18dp of 36, the padding is 76 and timeTop is 38.
		int timePadding = DimenUtils.dp2px(HEIGHT_DIMENSION) - mTimeText.getMeasuredHeight() - mDateText.getMeasuredHeight() + DimenUtils.dp2px(18); 
		int timeTop = timePadding / 2;
		mTimeText.layout(timeLeft, timeTop, 0, 0);
        mTimeText.setTextAlign(Paint.Align.LEFT);
		mTimeText.draw(mCanvas);
		
		int dateLeft = (DimenUtils.dp2px(WIDTH_DIMENSION) - mDateText.getMeasuredWidth()) / 2;
		// The date is started 28dp above the bottom of the time view, so it overlaps the empty
		// space under the digits.
		int dateTop = mTimeText.getBottom() - DimenUtils.dp2px(28);
		mDateText.layout(dateLeft, dateTop, 0, 0);
        mDateText.setTextAlign(Paint.Align.LEFT);
		mDateText.draw(mCanvas);
		return sBmp;
	}
}
