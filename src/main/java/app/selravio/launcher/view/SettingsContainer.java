package app.selravio.launcher.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * The layout editor's settings panel. Its children move down together by childTranslationY (0
 * shows them all, the height of the last child leaves only the titles); a vertical drag on the
 * panel moves them and reports the direction.
 */
public class SettingsContainer extends LinearLayout {

    /**
     * Told while the panel is dragged up or down, and which way it went when let go.
     */
    public interface OnSlidingListener {
        void onMovingUp();

        void onMovingDown();

        void onSlideChanged(boolean up);
    }

    private OnSlidingListener listener;
    private int childTranslationY;
    private final int touchSlop;
    private float downY;
    private float lastY;
    private int downTranslation;
    private boolean sliding;
    private boolean lastMoveUp;

    public SettingsContainer(Context context) {
        this(context, null);
    }

    public SettingsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlidingListener(OnSlidingListener listener) {
        this.listener = listener;
    }

    public int getChildTranslationY() {
        return childTranslationY;
    }

    public void setChildTranslationY(int translationY) {
        childTranslationY = Math.max(0, Math.min(translationY, getMaxTranslation()));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(childTranslationY);
        }
    }

    private int getMaxTranslation() {
        if (getChildCount() == 0) {
            return 0;
        }
        View last = getChildAt(getChildCount() - 1);
        return last.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                downTranslation = childTranslationY;
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getY() - downY) > touchSlop) {
                    sliding = true;
                }
                break;
        }
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                downTranslation = childTranslationY;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                boolean up = y < lastY;
                if (y != lastY && listener != null) {
                    if (up) {
                        listener.onMovingUp();
                    } else {
                        listener.onMovingDown();
                    }
                }
                lastMoveUp = up;
                lastY = y;
                setChildTranslationY(downTranslation + (int) (y - downY));
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean up = lastMoveUp;
                if (listener != null) {
                    listener.onSlideChanged(up);
                }
                ObjectAnimator.ofInt(this, "childTranslationY", up ? 0 : getMaxTranslation())
                        .setDuration(200).start();
                sliding = false;
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
