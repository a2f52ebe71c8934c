/*
 * Lays out pages side by side and scrolls between them with a Scroller. currentPage holds the page
 * the view has settled on, and nextPage holds the target while a snap is animating.
 * onInterceptTouchEvent claims a gesture once determineScrollingStart sees a mostly horizontal
 * move past the slop. onTouchEvent then drags the scroll, and on release it picks the previous,
 * next or nearest page from distance and velocity. Snaps start the scroller, computeScroll
 * advances it each frame and, once it finishes, copies nextPage into currentPage. Every scroll
 * made in this class goes through the overridden scrollTo, which records currentScrollX and calls
 * screenScrolled for subclasses.
 */
package app.selravio.launcher.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A ViewGroup that shows one full-width child (page) at a time and moves between them by
 * horizontal swipes or by snapping. Children are laid out side by side, each as wide as this view
 * less its padding.
 */
public abstract class PagedView extends ViewGroup {
    protected static final int INVALID_PAGE = -1;
    protected static final int INVALID_POINTER = -1;

    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;

    private static final int PAGE_SNAP_ANIMATION_DURATION = 550;
    /**
     * Velocity in dp/s, converted to px/s in init; a release must be faster than that to count as
     * a fling.
     */
    private static final int MIN_SNAP_VELOCITY = 1500;
    /**
     * In px/s: a release slower than this snaps with the fixed 550 ms duration instead of a
     * velocity-based one.
     */
    private static final int MIN_FLING_VELOCITY = 250;
    /**
     * Fraction of the page width a drag must cover to change page without a fling.
     */
    private static final float SIGNIFICANT_MOVE_THRESHOLD = 0.4f;

    /**
     * Told about vertical flings over the pages, and about widget changes made on them.
     */
    public interface OnUpDownFlingListener {
        void onFlingUp(PagedView view);

        void onFlingDown(PagedView view);

        void onWidgetResized();

        void onWidgetChanged();
    }

    /**
     * The page the view has settled on. It changes only when a jump or a snap completes, never
     * while dragging.
     */
    protected int currentPage;
    /**
     * Target of the running snap, or INVALID_PAGE when no snap is running; computeScrollHelper
     * copies it into currentPage once the scroller finishes.
     */
    protected int nextPage = INVALID_PAGE;
    protected Scroller scroller;
    protected int touchState = TOUCH_STATE_REST;
    protected int touchSlop;
    protected int pagingTouchSlop;
    protected boolean usePagingTouchSlop = true;
    /**
     * When true, drag moves update touchX and invalidate, but do not scroll the view.
     */
    protected boolean deferScrollUpdate = false;
    /**
     * The last x passed to scrollTo; scrollBy adds to this rather than to getScrollX().
     */
    protected int currentScrollX;
    protected float touchX;
    /**
     * System.nanoTime in seconds, taken whenever touchX is set.
     */
    protected float smoothingTime;
    protected int activePointerId = INVALID_POINTER;
    protected float lastMotionX;
    protected float lastMotionY;
    protected float downMotionX;
    protected float downMotionY;
    protected boolean allowLongPress = true;
    protected OnUpDownFlingListener upDownFlingListener;
    protected boolean hidePageIndicatorWhenPageMoved = true;

    private VelocityTracker velocityTracker;
    private int maximumVelocity;
    private int flingThresholdVelocity;
    private boolean pageMoving;
    /**
     * Sum of the absolute horizontal movement in the current gesture. It must exceed 25 px before
     * a fast release counts as a fling.
     */
    private float totalMotionX;

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHapticFeedbackEnabled(false);
        init();
    }

    /**
     * Sets up the scroller and touch constants; subclasses may replace the scroller.
     */
    protected void init() {
        scroller = new Scroller(getContext());
        currentPage = 0;
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        pagingTouchSlop = configuration.getScaledPagingTouchSlop();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // 1500 dp/s in pixels: at a density of 2.0 this is 3000 px/s.
        flingThresholdVelocity = (int) (MIN_SNAP_VELOCITY * getResources().getDisplayMetrics().density);
    }

    public void setOnUpDownFling(OnUpDownFlingListener listener) {
        upDownFlingListener = listener;
    }

    public void setHidePageIndicatorWhenPageMoved(boolean hide) {
        hidePageIndicatorWhenPageMoved = hide;
    }

    public int getPageCount() {
        return getChildCount();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    public int indexOfPage(View page) {
        return indexOfChild(page);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getNextPage() {
        // During a snap this returns its target, otherwise the settled page.
        return nextPage != INVALID_PAGE ? nextPage : currentPage;
    }

    public boolean isPageMoving() {
        return pageMoving;
    }

    public int getScrollForPage(int index) {
        // Matches the steps of the full view width that onLayout uses, so on a 1080 px view page 2
        // scrolls to 2160.
        return index * getMeasuredWidth();
    }

    /**
     * Jumps to the page without animation.
     */
    public void setCurrentPage(int page) {
        // Any running snap is stopped and nextPage cleared so that computeScrollHelper cannot
        // later overwrite the page set here.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        nextPage = INVALID_PAGE;
        pageMoving = false;
        if (getChildCount() == 0) {
            return;
        }
        // Clamped, so -1 gives page 0 and a too-large index gives the last page.
        currentPage = Math.max(0, Math.min(page, getPageCount() - 1));
        updateCurrentPageScroll();
        invalidate();
    }

    protected void updateCurrentPageScroll() {
        int newX = getScrollForPage(currentPage);
        scrollTo(newX, 0);
        scroller.setFinalX(newX);
        // The scroller's final x is set to the same value and the scroller is forced finished, so
        // any running animation stops there.
        scroller.forceFinished(true);
    }

    @Override
    public void scrollTo(int x, int y) {
        currentScrollX = x;
        touchX = x;
        smoothingTime = System.nanoTime() / 1e9f;
        super.scrollTo(x, y);
        // screenScrolled is passed the new scroll x.
        screenScrolled(x);
    }

    @Override
    public void scrollBy(int x, int y) {
        scrollTo(currentScrollX + x, getScrollY() + y);
    }

    /**
     * Called on every scroll; subclasses transform the pages here.
     */
    protected void screenScrolled(int screenCenter) {
    }

    /**
     * Returns true while there is work to do: either a scroller step moved the view and another
     * frame is requested, or a finished snap was just committed.
     */
    protected boolean computeScrollHelper() {
        if (scroller.computeScrollOffset()) {
            if (getScrollX() != scroller.getCurrX() || getScrollY() != scroller.getCurrY()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
            }
            invalidate();
            return true;
        } else if (nextPage != INVALID_PAGE) {
            // Clamped because pages may have been removed during the animation. pageMoving stays
            // true if a new drag has already begun.
            currentPage = Math.max(0, Math.min(nextPage, getPageCount() - 1));
            nextPage = INVALID_PAGE;
            if (touchState == TOUCH_STATE_REST) {
                pageMoving = false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        computeScrollHelper();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Every child gets exactly this view's size less its padding, clamped at 0 so large
        // padding cannot give a negative spec.
        final int childWidth = widthSize - getPaddingLeft() - getPaddingRight();
        final int childHeight = heightSize - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY));
        }
        // Takes the spec sizes as they are, whatever the spec mode.
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();
        final int width = right - left;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Children step by the full width, not the child width. With 20 px of padding on each
            // side of a 1080 px view, page 1 starts at 1100 and is 1040 px wide.
            final int childLeft = i * width + getPaddingLeft();
            final int childTop = getPaddingTop();
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
        }
        // Only when no snap is running: re-clamps currentPage after children are added or removed
        // and lines the scroll up with the page again.
        if (scroller.isFinished() && nextPage == INVALID_PAGE && count > 0) {
            currentPage = Math.max(0, Math.min(currentPage, count - 1));
            updateCurrentPageScroll();
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int page = indexOfPage(child);
        // Focus moving to another page outside touch mode, for example from the keyboard, snaps to
        // that page; in touch mode focus changes leave the page alone.
        if (page >= 0 && page != currentPage && !isInTouchMode()) {
            snapToPage(page);
        }
    }

    public int getPageNearestToCenterOfScreen() {
        int width = getMeasuredWidth();
        if (width == 0) {
            return currentPage;
        }
        // Picks the page whose span holds the screen center: with width 1000, a scrollX of 1499
        // gives (1499 + 500) / 1000 = 1, and 1500 gives 2.
        int page = (getScrollX() + width / 2) / width;
        return Math.max(0, Math.min(page, getPageCount() - 1));
    }

    protected void snapToDestination() {
        snapToPage(getPageNearestToCenterOfScreen(), PAGE_SNAP_ANIMATION_DURATION);
    }

    protected void snapToPageWithVelocity(int whichPage, int velocity) {
        whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
        int halfScreenSize = getMeasuredWidth() / 2;
        final int newX = getScrollForPage(whichPage);
        int delta = newX - getScrollX();
        // Slow releases, and a view not yet measured, use the fixed 550 ms snap.
        if (Math.abs(velocity) < MIN_FLING_VELOCITY || halfScreenSize == 0) {
            snapToPage(whichPage, PAGE_SNAP_ANIMATION_DURATION);
            return;
        }
        // The page arrives about as fast as the finger left it, never faster than 4 dp/ms.
        velocity = Math.abs(velocity);
        velocity = Math.max(MIN_SNAP_VELOCITY, velocity);
        // For example, 200 px at 3000 px/s gives round(1000 * 200 / 3000) = 67, times 4 is 268 ms;
        // 600 px would give 800 ms, which is capped at 550.
        int duration = 4 * Math.round(1000 * Math.abs((float) delta / velocity));
        snapToPageWithDuration(whichPage, delta, Math.min(duration, PAGE_SNAP_ANIMATION_DURATION));
    }

    public void snapToPage(int whichPage) {
        snapToPage(whichPage, PAGE_SNAP_ANIMATION_DURATION);
    }

    protected void snapToPage(int whichPage, int duration) {
        whichPage = Math.max(0, Math.min(whichPage, getPageCount() - 1));
        int newX = getScrollForPage(whichPage);
        final int delta = newX - getScrollX();
        snapToPageWithDuration(whichPage, delta, duration);
    }

    protected void snapToPageWithDuration(int whichPage, int delta, int duration) {
        // A zero delta while a snap is still running falls through, so the old animation is
        // replaced by a zero-distance one, and nextPage is committed when that ends.
        if (delta == 0 && scroller.isFinished()) {
            // Already there: nothing to animate.
            currentPage = Math.max(0, Math.min(whichPage, getPageCount() - 1));
            nextPage = INVALID_PAGE;
            pageMoving = false;
            return;
        }
        // Set before the scroller starts; computeScrollHelper commits it once the scroller reports
        // that it has finished.
        nextPage = whichPage;
        pageMoving = true;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        // Starts from the current scroll x, so a snap that begins mid-drag or mid-animation starts
        // from where the view is.
        scroller.startScroll(getScrollX(), 0, delta, 0, duration);
        invalidate();
    }

    /**
     * While a snap runs, this steps from the snap's target rather than from currentPage, so two
     * quick calls move two pages. scrollRight works the same way.
     */
    public void scrollLeft() {
        if (scroller.isFinished()) {
            if (currentPage > 0) {
                snapToPage(currentPage - 1);
            }
        } else if (nextPage > 0) {
            snapToPage(nextPage - 1);
        }
    }

    public void scrollRight() {
        if (scroller.isFinished()) {
            if (currentPage < getChildCount() - 1) {
                snapToPage(currentPage + 1);
            }
        } else if (nextPage < getChildCount() - 1) {
            snapToPage(nextPage + 1);
        }
    }

    private void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event goes to the tracker, even when the superclass handles it, so the tracker
        // holds the whole gesture when onTouchEvent takes over.
        acquireVelocityTrackerAndAddMovement(ev);
        if (getChildCount() <= 0) {
            return super.onInterceptTouchEvent(ev);
        }
        final int action = ev.getAction();
        // Once scrolling has started, moves are taken from the children without further checks.
        if (action == MotionEvent.ACTION_MOVE && touchState == TOUCH_STATE_SCROLLING) {
            return true;
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                if (activePointerId != INVALID_POINTER) {
                    determineScrollingStart(ev);
                }
                break;
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                downMotionX = x;
                downMotionY = y;
                lastMotionX = x;
                lastMotionY = y;
                totalMotionX = 0;
                activePointerId = ev.getPointerId(0);
                allowLongPress = true;
                // A down that lands within touchSlop of a running snap's end stops the snap and
                // leaves the touch to the children; a down farther from the end catches the page
                // mid-flight and is claimed at once.
                final int xDist = Math.abs(scroller.getFinalX() - scroller.getCurrX());
                final boolean finishedScrolling = scroller.isFinished() || xDist < touchSlop;
                if (finishedScrolling) {
                    touchState = TOUCH_STATE_REST;
                    scroller.abortAnimation();
                } else {
                    touchState = TOUCH_STATE_SCROLLING;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_REST;
                allowLongPress = false;
                activePointerId = INVALID_POINTER;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                releaseVelocityTracker();
                break;
        }
        // Returning true takes the rest of the gesture away from the children.
        return touchState != TOUCH_STATE_REST;
    }

    /**
     * Starts scrolling once the finger moved far enough sideways.
     */
    protected void determineScrollingStart(MotionEvent ev) {
        // Horizontal movement is measured against pagingTouchSlop (or touchSlop) and vertical
        // movement against touchSlop, both from lastMotionX/Y, which stay at the down point until
        // scrolling starts. Only a mostly horizontal move starts scrolling, but a move past either
        // slop cancels the long press: for example, xDiff 20 with yDiff 30 cancels the long press
        // without scrolling.
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        if (pointerIndex == -1) {
            return;
        }
        final float x = ev.getX(pointerIndex);
        final float y = ev.getY(pointerIndex);
        final int xDiff = (int) Math.abs(x - lastMotionX);
        final int yDiff = (int) Math.abs(y - lastMotionY);
        final int slop = usePagingTouchSlop ? pagingTouchSlop : touchSlop;
        boolean xMoved = xDiff > slop;
        boolean yMoved = yDiff > touchSlop;
        if (xMoved || yMoved) {
            if (xMoved && xDiff > yDiff) {
                touchState = TOUCH_STATE_SCROLLING;
                totalMotionX += Math.abs(lastMotionX - x);
                lastMotionX = x;
                // The drag continues from the current scroll position.
                touchX = currentScrollX;
                smoothingTime = System.nanoTime() / 1e9f;
                pageMoving = true;
            }
            cancelCurrentPageLongPress();
        }
    }

    protected void cancelCurrentPageLongPress() {
        if (allowLongPress) {
            allowLongPress = false;
            // Only the current page's long press is cancelled.
            final View currentPageView = getPageAt(currentPage);
            if (currentPageView != null) {
                currentPageView.cancelLongPress();
            }
        }
    }

    public boolean allowLongPress() {
        return allowLongPress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() <= 0) {
            return super.onTouchEvent(ev);
        }
        acquireVelocityTrackerAndAddMovement(ev);
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A down that reaches here stops any snap, so the finger catches the page where it
                // is.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downMotionX = lastMotionX = ev.getX();
                downMotionY = lastMotionY = ev.getY();
                totalMotionX = 0;
                activePointerId = ev.getPointerId(0);
                if (touchState == TOUCH_STATE_SCROLLING) {
                    pageMoving = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    if (pointerIndex == -1) {
                        break;
                    }
                    final float x = ev.getX(pointerIndex);
                    final float deltaX = lastMotionX - x;
                    totalMotionX += Math.abs(deltaX);
                    // Moves under 1 px leave lastMotionX unchanged, so they add up over later
                    // events instead of being lost when cast to int. A positive deltaX (finger
                    // moving left) scrolls toward later pages.
                    if (Math.abs(deltaX) >= 1.0f) {
                        touchX += deltaX;
                        smoothingTime = System.nanoTime() / 1e9f;
                        if (!deferScrollUpdate) {
                            scrollBy((int) deltaX, 0);
                        } else {
                            invalidate();
                        }
                        lastMotionX = x;
                    }
                } else {
                    determineScrollingStart(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchState == TOUCH_STATE_SCROLLING) {
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    // Falls back to the last known x when the active pointer is no longer in the
                    // event.
                    final float x = pointerIndex >= 0 ? ev.getX(pointerIndex) : lastMotionX;
                    final VelocityTracker tracker = velocityTracker;
                    // Velocity in px/s, capped at the system's maximum fling velocity.
                    tracker.computeCurrentVelocity(1000, maximumVelocity);
                    final int velocityX = (int) tracker.getXVelocity(activePointerId);
                    final int deltaX = (int) (x - downMotionX);
                    final int pageWidth = getMeasuredWidth();
                    // On a 1000 px page, a 450 px drag is significant (more than 400). A fling
                    // chooses its direction by the sign of the velocity, even against the drag; a
                    // significant move counts only when there is no fling. A finger moving right
                    // goes to the previous page.
                    boolean isSignificantMove = Math.abs(deltaX) > pageWidth * SIGNIFICANT_MOVE_THRESHOLD;
                    boolean isFling = totalMotionX > 25 && Math.abs(velocityX) > flingThresholdVelocity;
                    if (((isSignificantMove && deltaX > 0 && !isFling) || (isFling && velocityX > 0))
                            && currentPage > 0) {
                        snapToPageWithVelocity(currentPage - 1, velocityX);
                    } else if (((isSignificantMove && deltaX < 0 && !isFling) || (isFling && velocityX < 0))
                            && currentPage < getChildCount() - 1) {
                        snapToPageWithVelocity(currentPage + 1, velocityX);
                    } else {
                        // With neither, or at the first or last page, the view settles on
                        // whichever page holds the screen center.
                        snapToDestination();
                    }
                } else {
                    onUnhandledUp(ev);
                }
                touchState = TOUCH_STATE_REST;
                activePointerId = INVALID_POINTER;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag still settles on the nearest page, so the view does not stop
                // between pages.
                if (touchState == TOUCH_STATE_SCROLLING) {
                    snapToDestination();
                }
                touchState = TOUCH_STATE_REST;
                activePointerId = INVALID_POINTER;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        return true;
    }

    /**
     * An up with no page scroll: a vertical fling goes to the up/down listener.
     */
    protected void onUnhandledUp(MotionEvent ev) {
        // The tracker still exists here because onTouchEvent releases it only after this call
        // returns.
        if (upDownFlingListener == null || velocityTracker == null) {
            return;
        }
        velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
        float velocityY = velocityTracker.getYVelocity();
        float deltaY = ev.getY() - downMotionY;
        // Half the fling threshold is enough for vertical flings: at density 2 that means more
        // than 1500 px/s plus travel beyond touchSlop. A negative deltaY, a finger moving up, is a
        // fling up.
        if (Math.abs(deltaY) > touchSlop && Math.abs(velocityY) > flingThresholdVelocity / 2) {
            if (deltaY < 0) {
                upDownFlingListener.onFlingUp(this);
            } else {
                upDownFlingListener.onFlingDown(this);
            }
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        // The index of the lifted pointer is packed into the action bits.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // When the tracked finger lifts, tracking moves to pointer 0, or to pointer 1 if
            // pointer 0 lifted. The motion baselines and the velocity are reset so the new finger
            // does not cause a jump.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionX = downMotionX = ev.getX(newPointerIndex);
            lastMotionY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }
}
