/*
 * Hosts a widget drawn by the launcher itself. bindWidget tags the view with its DiyWidgetInfo and
 * lets that info fill the view, which can swap layouts through setLayout and push bitmaps through
 * setImageViewBitmap. Touches arm a long-press helper on press and disarm it on release, cancel,
 * cancelLongPress, or when the drag layer reports the touch complete. launchClickAction opens the
 * launcher's search for the "search" action, and otherwise starts DialogUtils with dialog id 1 and
 * the calendar and weather flags stored by setWidgetClickInfo.
 */
package app.selravio.launcher.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.selravio.launcher.DragActivity;
import app.selravio.launcher.Launcher;
import app.selravio.launcher.datamode.LauncherModel;
import app.selravio.launcher.screen.DragLayer;
import app.selravio.launcher.utils.DialogUtils;

import unnamed.DiyWidgetInfo;
import unnamed.ItemInfo;
import unnamed.LongPressHandler;

public class DiyWidgetHostView extends FrameLayout implements DragLayer.TouchCompleteListener {

    private Context context;
    private LongPressHandler longPressHelper;
    private DragLayer dragLayer;
    /**
     * Resource id of the inflated layout; 0 means none yet, so the first setLayout with any real
     * id inflates.
     */
    private int layout = 0;
    private boolean hasCalendar = false;
    private boolean unusedFlag = false;
    private boolean hasWeather = false;
    /**
     * Null until setWidgetClickInfo runs; a null action takes the dialog branch in
     * launchClickAction.
     */
    private String widgetAction;


    public DiyWidgetHostView(Context context) {
        this(context, null);
    }

    public DiyWidgetHostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiyWidgetHostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        longPressHelper = new LongPressHandler(this);
        // The cast throws ClassCastException if the view is created with a context that is not a
        // DragActivity.
        dragLayer = ((DragActivity) context).getDragLayer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The superclass result is returned unchanged; the long-press bookkeeping below never
        // consumes events.
        boolean handled = super.onTouchEvent(ev);

        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                longPressHelper.start();
                // Registers this view so the drag layer can call onTouchComplete, which cancels
                // the pending long press.
                dragLayer.setTouchCompleteListener(this);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                longPressHelper.cancel();
                break;
        }

        return handled;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        longPressHelper.cancel();
    }

    @Override
    public void onTouchComplete() {
        longPressHelper.cancel();
    }

    public void bindWidget(DiyWidgetInfo diyWidgetInfo){
        // The tag is set, and checked by setTag, before bindView, so it is already in place while
        // the info fills the view.
        setTag(diyWidgetInfo);
        diyWidgetInfo.bindView(this);
    }

    public void setLayout(int layout) {
        // Repeating the same id keeps the current children; a new id, e.g. switching from layout A
        // to layout B, removes A's views and inflates B into this frame.
        if (this.layout != layout) {
            this.layout = layout;
            removeAllViewsInLayout();
            inflate(context, layout, this);
        }
    }

    public void setImageViewBitmap(int viewId, Bitmap bitmap) {
        ImageView imageView = (ImageView) findViewById(viewId);
        // Ids absent from the current layout are ignored silently.
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void setWidgetClickInfo(String action, boolean hasCalendar, boolean hasWeather) {
        this.widgetAction = action;
        this.hasCalendar = hasCalendar;
        this.hasWeather = hasWeather;
    }

    public void launchClickAction() {
        Intent intent = null;
        // "search".equals is null-safe, so an unset action falls through to the dialog branch.
        if ("search".equals(widgetAction)){
            intent = new Intent(context, Launcher.class);
            intent.setAction("action_open_search");
            context.startActivity(intent);
        }else{
            intent = new Intent(context, DialogUtils.class);
            intent.putExtra("dlgId", 1);
            intent.putExtra("hasCalendar", hasCalendar);
            intent.putExtra("hasWeather", hasWeather);
            context.startActivity(intent);
        }

    }

    @Override
    public void setTag(Object tag) {
        // A null tag skips verification; a non-null tag must be an ItemInfo or the cast throws.
        if (tag != null) {
            LauncherModel.verifyItemInfo((ItemInfo) tag);
        }
        super.setTag(tag);
    }

}
