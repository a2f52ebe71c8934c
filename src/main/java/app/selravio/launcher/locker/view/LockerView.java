package app.selravio.launcher.locker.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Base of the full-screen lockers that LockerService puts on the window. A subclass sets its
 * layout in onInit through setContentView and binds it in onContentSet. onShow runs when the view
 * is put on screen or the screen turns on (activate), onHide when it leaves the screen or the
 * screen turns off (deactivate). unlock fades the view out and then tells the listener.
 */
public class LockerView extends FrameLayout implements ValueAnimator.AnimatorUpdateListener {

    public interface OnUnlockListener {
        void onUnlock(LockerView view);
    }

    private OnUnlockListener unlockListener;

    private ValueAnimator unlockAnimator;

    private boolean shown;

    private boolean unlockCanceled;

    public LockerView(Context context) {
        super(context);
        onInit();
    }

    public LockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit();
    }

    protected void onInit() {
        unlockAnimator = ValueAnimator.ofFloat(1f, 0f);
        unlockAnimator.setDuration(200L);
        unlockAnimator.addUpdateListener(this);
        unlockAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                unlockCanceled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                unlockCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setAlpha(1f);
                if (!unlockCanceled && unlockListener != null) {
                    unlockListener.onUnlock(LockerView.this);
                }
            }
        });
    }

    public void setContentView(int layoutId) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        onContentSet();
    }

    protected void onContentSet() {
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.unlockListener = listener;
    }

    protected void unlock() {
        if (!unlockAnimator.isRunning()) {
            unlockAnimator.start();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation == unlockAnimator) {
            setAlpha((Float) animation.getAnimatedValue());
        }
    }

    /**
     * The screen turned on: a locker on screen shows itself afresh (it may have been put there
     * while the screen was off).
     */
    public void activate() {
        if (isAttachedToWindow()) {
            hide();
            show();
        }
    }

    /**
     * The screen turned off: a locker on screen stops what it runs until it is shown again.
     */
    public void deactivate() {
        hide();
    }

    /**
     * The view is no longer used: pending unlocks are dropped and the listener let go.
     */
    public void release() {
        unlockAnimator.cancel();
        unlockListener = null;
        hide();
    }

    private void show() {
        if (!shown) {
            shown = true;
            unlockAnimator.cancel();
            setAlpha(1f);
            onShow();
        }
    }

    private void hide() {
        if (shown) {
            shown = false;
            onHide();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // only the locker on the window shows itself: the swipe step inside the password and
        // pattern lockers is shown and hidden by them
        if (getRootView() == this) {
            show();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        hide();
        super.onDetachedFromWindow();
    }
}
