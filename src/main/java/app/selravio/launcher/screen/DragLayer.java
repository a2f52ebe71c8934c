/*
 * Serves as the launcher window's root frame: touches go first to an open widget resize frame,
 * then to the drag controller, and key events reach the controller before normal dispatch. It
 * keeps the last system window insets and hands them to children implementing
 * WindowInsetsListener, both current ones and ones added later. One drop animation runs at a time,
 * tracked by dropAnim and dropView, moving, scaling and fading a DragView and removing it at the
 * end when asked. setup must run before drag handling works; release drops those references again.
 */
package app.selravio.launcher.screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import app.selravio.launcher.DragActivity;
import app.selravio.launcher.drag.DragView;

import unnamed.AppWidgetInfo;
import unnamed.DragController;
import unnamed.IconRenderer;
import unnamed.WindowInsetsListener;

/**
 * The root of the launcher's window: it hands touches to the drag controller while a drag runs,
 * shows the drag view above everything, and animates drag views to their end.
 */
public class DragLayer extends FrameLayout {

    /**
     * Only ANIMATION_END_DISAPPEAR is tested; any other style, 2 included, leaves the view in
     * place when the animation ends.
     */
    public static final int ANIMATION_END_DISAPPEAR = 0;
    public static final int ANIMATION_END_REMAIN_VISIBLE = 2;

    /**
     * Told when a touch sequence that started on the layer ends.
     */
    public interface TouchCompleteListener {
        void onTouchComplete();
    }

    private DragActivity activity;
    private DragController dragController;
    private TouchCompleteListener touchCompleteListener;
    private ValueAnimator dropAnim;
    /**
     * The view the current animation moves; cleared when it disappears or is cleared.
     */
    private View dropView;
    private final Rect insets = new Rect();
    private AppWidgetResizeFrame resizeFrame;
    /**
     * Set only while a gesture that began on the frame's edge is running; resizeFrame stays open
     * between gestures.
     */
    private AppWidgetResizeFrame currentResizeFrame;
    /**
     * Down point of that gesture; later positions reach the frame as deltas from it.
     */
    private int resizeDownX;
    private int resizeDownY;

    public DragLayer(Context context) {
        this(context, null);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A second finger is not split off to another child, so the drag controller sees one event
        // stream.
        setMotionEventSplittingEnabled(false);
        setChildrenDrawingOrderEnabled(true);
    }

    public void setup(DragActivity activity, DragController controller) {
        this.activity = activity;
        this.dragController = controller;
    }

    /**
     * Lets go of the activity and the controller.
     */
    public void release() {
        // Cancelling runs the animation's end callback now, while the references are still set.
        clearAnimatedView();
        activity = null;
        dragController = null;
        touchCompleteListener = null;
    }

    public void setTouchCompleteListener(TouchCompleteListener listener) {
        touchCompleteListener = listener;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets windowInsets) {
        // Only system window insets are kept, and the object is returned as received rather than
        // consumed.
        insets.set(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(),
                windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof WindowInsetsListener) {
                ((WindowInsetsListener) child).setInsets(insets);
            }
        }
        return windowInsets;
    }

    @Override
    public void onViewAdded(View child) {
        // Children added after insets arrived get the stored values at once; before any arrive
        // these are all zero.
        super.onViewAdded(child);
        if (child instanceof WindowInsetsListener) {
            ((WindowInsetsListener) child).setInsets(insets);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Normal dispatch runs only when the controller does not consume the key.
        return (dragController != null && dragController.dispatchKeyEvent(event)) || super.dispatchKeyEvent(event);
    }

    /**
     * Shows a resize frame around the widget; a touch anywhere but on its edges takes it away.
     */
    public void addResizeFrame(AppWidgetInfo info, AppWidgetHostView widget, CellLayout cellLayout) {
        // At most one frame is shown; an earlier one is removed first.
        clearResizeFrame();
        resizeFrame = new AppWidgetResizeFrame(getContext(), info, widget, cellLayout, this);
        // The frame starts the widget's size and is snapped only after it has become a child of
        // this layer.
        addView(resizeFrame, new LayoutParams(widget.getWidth(), widget.getHeight()));
        resizeFrame.snapToWidget();
    }

    public AppWidgetResizeFrame getResizeFrame() {
        return resizeFrame;
    }

    public void clearResizeFrame() {
        if (resizeFrame != null) {
            removeView(resizeFrame);
            resizeFrame = null;
        }
        currentResizeFrame = null;
    }

    private boolean handleResizeTouch(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // ACTION_MASK strips the pointer index so multi-pointer actions still match.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (resizeFrame != null) {
                    // A down on the frame's edge starts a resize and claims the gesture; a down
                    // anywhere else closes the frame and lets the touch pass on.
                    if (resizeFrame.beginResizeIfPointInRegion(x, y)) {
                        currentResizeFrame = resizeFrame;
                        resizeDownX = x;
                        resizeDownY = y;
                        return true;
                    }
                    clearResizeFrame();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (currentResizeFrame != null) {
                    currentResizeFrame.visualizeResizeForDelta(x - resizeDownX, y - resizeDownY);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentResizeFrame != null) {
                    // The last position is applied before committing, so movement after the final
                    // move event is not lost.
                    currentResizeFrame.visualizeResizeForDelta(x - resizeDownX, y - resizeDownY);
                    currentResizeFrame.commitResize();
                    currentResizeFrame = null;
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * An up or cancel tells the touch complete listener once.
     */
    private void notifyTouchComplete(MotionEvent ev) {
        int action = ev.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && touchCompleteListener != null) {
            touchCompleteListener.onTouchComplete();
            // Cleared after one call, so an up seen in both onInterceptTouchEvent and onTouchEvent
            // fires it once; a new listener must be set for the next touch.
            touchCompleteListener = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A resize gesture is served before the listener and controller, so its up does not notify
        // the touch complete listener.
        if (handleResizeTouch(ev)) {
            return true;
        }
        notifyTouchComplete(ev);
        return dragController != null && dragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only an active resize is handled here, so a down reaching this method is not tested
        // against the frame a second time.
        if (currentResizeFrame != null && handleResizeTouch(ev)) {
            return true;
        }
        notifyTouchComplete(ev);
        if (dragController != null) {
            return dragController.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * The position of the descendant's top left in this layer, in coord; returns the scale
     * the descendant is drawn at.
     */
    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
        return IconRenderer.mapCoordinatesUp(descendant, this, coord, false);
    }

    public float getLocationInDragLayer(View child, int[] loc) {
        // Starting from zero makes the mapped result the descendant's top-left corner.
        loc[0] = 0;
        loc[1] = 0;
        return getDescendantCoordRelativeToSelf(child, loc);
    }

    public float getDescendantRectRelativeToSelf(View descendant, Rect r) {
        int[] loc = new int[2];
        float scale = getLocationInDragLayer(descendant, loc);
        // Size is scaled too: a 100-pixel-wide view drawn at scale 0.5 gives a rect 50 pixels
        // wide.
        r.set(loc[0], loc[1], (int) (loc[0] + descendant.getWidth() * scale),
                (int) (loc[1] + descendant.getHeight() * scale));
        return scale;
    }

    /**
     * The frame of a direct child (such as a drag view), with its translation.
     */
    public void getViewRect(View v, Rect r) {
        // Correct only for direct children, whose frame is already in this layer's coordinates.
        r.set(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        r.offset((int) v.getTranslationX(), (int) v.getTranslationY());
    }

    public View getAnimatedView() {
        return dropView;
    }

    /**
     * Ends a running animation of a drag view at once.
     */
    public void clearAnimatedView() {
        if (dropAnim != null) {
            // Cancel runs the end callback, which with ANIMATION_END_DISAPPEAR already removes the
            // view and nulls dropView; views animated with another style are removed below.
            dropAnim.cancel();
        }
        if (dropView != null && dropView instanceof DragView) {
            ((DragView) dropView).remove();
        }
        dropView = null;
        invalidate();
    }

    /**
     * Moves the view from one rectangle to another while scaling and fading it.
     */
    public void animateViewIntoRect(final DragView view, final Rect from, final Rect to,
                                    final float finalAlpha, final float initScaleX, final float initScaleY,
                                    final float finalScaleX, final float finalScaleY, int duration,
                                    final Interpolator motionInterpolator, final Interpolator alphaInterpolator,
                                    Runnable onCompleteRunnable, int animationEndStyle, View anchorView) {
        // Captured once, so alpha blends from the starting value: from 1 toward finalAlpha 0 at
        // alphaPercent 0.25 gives 0.75.
        final float initAlpha = view.getAlpha();
        ValueAnimator.AnimatorUpdateListener updateCb = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float percent = (Float) animation.getAnimatedValue();
                float alphaPercent = alphaInterpolator == null ? percent : alphaInterpolator.getInterpolation(percent);
                float motionPercent = motionInterpolator == null ? percent : motionInterpolator.getInterpolation(percent);
                // Only the rectangles' top-left corners are used; their sizes do not affect scale,
                // which comes from the scale arguments.
                float x = from.left + (to.left - from.left) * motionPercent;
                float y = from.top + (to.top - from.top) * motionPercent;
                view.setTranslationX(x);
                view.setTranslationY(y);
                // Scale follows the raw progress, not the motion interpolator.
                view.setScaleX(initScaleX + (finalScaleX - initScaleX) * percent);
                view.setScaleY(initScaleY + (finalScaleY - initScaleY) * percent);
                view.setAlpha(finalAlpha * alphaPercent + initAlpha * (1 - alphaPercent));
            }
        };
        // A null interpolator makes ValueAnimator run linearly, so only this callback's own
        // interpolators shape the progress.
        animateView(view, updateCb, duration, null, onCompleteRunnable, animationEndStyle, anchorView);
    }

    /**
     * Runs updateCb from 0 to 1 over the duration; at the end runs onCompleteRunnable and, for
     * ANIMATION_END_DISAPPEAR, takes a drag view away.
     */
    public void animateView(final DragView view, ValueAnimator.AnimatorUpdateListener updateCb, int duration,
                            TimeInterpolator interpolator, final Runnable onCompleteRunnable,
                            final int animationEndStyle, View anchorView) {
        // Cancelling before dropView is replaced lets the old animation's end callback run while
        // dropView still names its own view.
        if (dropAnim != null) {
            dropAnim.cancel();
        }
        dropView = view;
        dropAnim = new ValueAnimator();
        dropAnim.setInterpolator(interpolator);
        dropAnim.setDuration(duration);
        dropAnim.setFloatValues(0f, 1f);
        dropAnim.addUpdateListener(updateCb);
        dropAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onCompleteRunnable != null) {
                    onCompleteRunnable.run();
                }
                if (animationEndStyle == ANIMATION_END_DISAPPEAR && view != null) {
                    view.remove();
                }
                // The identity check keeps an animation that ended after being replaced from
                // clearing a newer view.
                if (animationEndStyle == ANIMATION_END_DISAPPEAR && dropView == view) {
                    dropView = null;
                }
            }
        });
        dropAnim.start();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Identity order, enabled in the constructor, draws children in the order they were added.
        return i;
    }
}
