package app.selravio.launcher.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.selravio.launcher.Launcher;

/**
 * A PagedView that introduces the concept of vertical item dragging within its pages.
 */
public abstract class PagedViewWithDraggableItems extends PagedView implements View.OnLongClickListener,
        View.OnTouchListener {
    /**
     * Stays 0 until setDragSlopeThreshold is called, and then any vertical move past the touch
     * slop counts as steep.
     */
    private float dragSlopeThreshold;
    private Launcher launcher;

    public PagedViewWithDraggableItems (Context context) {
        this(context, null);
    }

    public PagedViewWithDraggableItems (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewWithDraggableItems (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be a Launcher, or this cast throws.
        launcher = (Launcher) context;
    }

    private boolean dragStarted;

    /**
     * Checks to see if the user is currently dragging this view, and if not it marks
     * the dragging state.  If the dragging state is updated, this will return true.
     */
    protected boolean markDragStarted(View v) {
        // Returns true only for the first call in each touch sequence, so a drag is started at
        // most once until resetTouchState runs.
        if (!dragStarted) {
            dragStarted = true;
            return true;
        }
        return false;
    }

    private View touchedView;

    private boolean touchActive;

    /**
     * Resets the touch state of the PagedViewWithDraggableItems.
     */
    protected void resetTouchState() {
        dragStarted = false;
        touchedView = null;
        touchActive = false;
    }

    /**
     * Tracks touches over the whole PagedViewWithDraggableItems and checks for the start
     * of a drag while the finger moves.
     *
     * @param ev The motion event to be inspected.
     */
    private void handleTouch(MotionEvent ev) {
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // A new gesture drops the touched view and drag flag left over from the previous one.
            resetTouchState();
            touchActive = true;
            break;
        case MotionEvent.ACTION_MOVE:
            // Only look for a drag while the pages are not being scrolled
            if (touchState != 1 && !dragStarted && touchActive) {
                handleDragMove(ev);
            }
            break;
        }
    }

    /**
     * Implements pre-touch listening over the whole view.  This allows us
     * to support dragging.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both the intercept and the touch paths feed handleTouch, because once this view
        // intercepts, later events arrive through onTouchEvent only.
        handleTouch(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Records the child under the finger so handleDragMove has a target. Returning false lets
        // the child still handle the event.
        touchedView = v;
        touchActive = true;
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // The long press starts a drag only in touch mode, with no page change pending, with all
        // apps showing and the workspace not switching state, and with dragging enabled. The
        // return value is true only when this press began the drag.
        if (!v.isInTouchMode()) {
            return false;
        } else if (nextPage != -1) {
            return false;
        } else if (!launcher.isAllAppsVisible() || launcher.getWorkspace().isSwitchingState()) {
            return false;
        } else if (!launcher.isDraggingEnabled()) {
            // Return if global dragging is not enabled
            return false;
        } else {
            return markDragStarted(v);
        }
    }

    /**
     * Lets the pages start scrolling only while no item is being dragged.
     */
    @Override
    protected void determineScrollingStart(MotionEvent ev) {
        // Once an item drag has begun, horizontal paging is not started for the rest of the
        // gesture.
        if (!dragStarted) {
            super.determineScrollingStart(ev);
        }
    }

    /**
     * Starts dragging the touched item once the finger has moved far enough along a
     * steep enough slope.
     */
    protected void handleDragMove(MotionEvent ev) {
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);
        // Distances are measured from the base class's last motion point. An xDiff of 0 gives an
        // infinite slope in float division, which always counts as steep.
        final int xDiff = (int) Math.abs(x - lastMotionX);
        final int yDiff = (int) Math.abs(y - lastMotionY);
        boolean isDraggingVertically = yDiff > touchSlop;
        // For example, yDiff 30 and xDiff 10 give a slope of 3.
        boolean isSlopeSteep = yDiff / (float) xDiff > dragSlopeThreshold;
        if (isSlopeSteep && isDraggingVertically) {
            if (touchedView != null) {
                markDragStarted(touchedView);
                // Cancels the pending long press on the current page so it does not fire after the
                // drag has started.
                if (allowLongPress) {
                    allowLongPress = false;
                    final View page = getPageAt(currentPage);
                    if (page != null) {
                        page.cancelLongPress();
                    }
                }
            }
        }
    }

    public void setDragSlopeThreshold(float dragSlopeThreshold) {
        this.dragSlopeThreshold = dragSlopeThreshold;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the held touched view when the view leaves the window.
        resetTouchState();
        super.onDetachedFromWindow();
    }
}
