/*
 * A singleton overlay that shows the add-widget tip at the top of the screen through
 * WindowManager. show inflates and adds the view only while none is held, so repeat calls add
 * nothing. hide removes the view and drops it along with the window manager, so the next show
 * inflates a fresh one. The view does not take touches or focus, so input passes through to what
 * lies beneath.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.selravio.launcher.R;

/**
 * Window toast to guide the widgets add
 */
public class WidgetGuideWindow {
    /**
     * Created lazily in getInstance under a class lock; the field is not volatile.
     */
    private static WidgetGuideWindow instance;
    private final String TAG = WidgetGuideWindow.class.getSimpleName();

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View guideView;

    private WidgetGuideWindow() {
    }

    /**
     * Double-checked: the lock is taken only while no instance exists yet.
     */
    public static WidgetGuideWindow getInstance() {
        if (null == instance) {
            synchronized (WidgetGuideWindow.class) {
                if (null == instance) {
                    instance = new WidgetGuideWindow();
                }
            }
        }
        return instance;
    }

    public void show(Context context) {
        // Refetched on each call, so hide removes the view through the manager from the latest
        // show.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (guideView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            guideView = inflater.inflate(R.layout.window_add_widget_guide, null);
            ((TextView)guideView.findViewById(R.id.txt_tap)).setText(Html.fromHtml(context.getString(R.string.add_widget_tip_text)));
            // The parameters are built once and then reused for every later show.
            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                layoutParams.format = PixelFormat.RGBA_8888;
                // Touches and focus pass to the windows beneath, so the overlay never blocks
                // interaction.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                layoutParams.gravity = Gravity.TOP;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.x = 0;
                layoutParams.y = 0;
                layoutParams.windowAnimations = android.R.style.Animation_Toast;
            }
            try {
                // A failed add is logged. guideView stays set, so later show calls add nothing
                // until hide.
                windowManager.addView(guideView, layoutParams);
            } catch (Exception e) {
                Logger.logError(TAG, "createGuideView", e);
            }
        }
    }

    public void hide() {
        // Does nothing unless a view was created and a window manager is held.
        if (null != windowManager && null != guideView) {
            try {
                windowManager.removeView(guideView);
            } catch (Exception e) {
                Logger.logError(TAG, "removeGuideView", e);
            }
            // Cleared even when removeView throws, so the next show starts over.
            guideView = null;
            windowManager = null;
        }
    }

    public boolean isShowing() {
        // Needs a held view that is also currently shown; a view whose add failed reports false.
        return null != guideView && guideView.isShown();
    }
}
