/*
 * A horizontally paging banner whose pages wrap around: onLayout places children side by side, one
 * page width apart. scrollTo folds the scroll position into one content width, and dispatchDraw
 * paints shifted copies so the last page continues into the first. Dragging moves the scroll
 * directly. On release, velocity and position choose a snap target within one page, and the
 * Scroller animates there through computeScroll. Auto-advance uses handler message 1: it is
 * scheduled on global layout and on release, cancelled on touch down and detach, and each tick
 * moves one page and reschedules.
 */
package app.selravio.launcher.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import app.selravio.launcher.R;

import java.lang.ref.WeakReference;

public class BannerLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    protected Scroller scroller;
    /**
     * Width of one page and of all pages together, both set in onLayout; the touch and auto-scroll
     * code divides by them.
     */
    protected int pageWidth;
    protected int contentWidth;
    protected float lastTouchX;
    protected final float touchSlop;
    protected final float minFlingVelocity;
    /**
     * Scroll position when the touch began; moves are applied relative to it.
     */
    protected float scrollStartX;
    protected boolean dragging = false;
    protected VelocityTracker velocityTracker;
    private boolean autoStart;
    private int interval;
    private int duration;
    /**
     * Guards startAutoScroll so only one tick message is pending at a time.
     */
    protected boolean scheduled;
    protected Handler handler;

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Indices are positions in R.styleable.BannerLayout: autoStart defaults to true, interval
        // to 3000 ms, duration to 1000 ms, and the interpolator to accelerate-decelerate.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BannerLayout);
        autoStart = a.getBoolean(0, true);
        interval = a.getInt(3, 3000);
        duration = a.getInt(1, 1000);
        int resId = a.getResourceId(2, android.R.anim.accelerate_decelerate_interpolator);
        a.recycle();

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        handler = new LayoutHandler(this);

        Interpolator interpolator = AnimationUtils.loadInterpolator(context, resId);
        // The Scroller uses the configured interpolator for both snapping and auto-advance.
        scroller = new Scroller(context, interpolator);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        final int parentLeft = getPaddingLeft();
        final int parentRight = r - l - getPaddingRight();

        final int parentTop = getPaddingTop();
        final int parentBottom = b - t - getPaddingBottom();

        // Every child counts toward contentWidth, including GONE ones that are skipped below.
        pageWidth = parentRight - parentLeft;
        contentWidth = count * pageWidth;

        // children are laid out side by side, one page width apart
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            int childLeft;
            int childTop;

            int gravity = lp.gravity;
            // A gravity of -1 (none set) falls back to centering the child in its page.
            if (gravity == -1) {
                gravity = Gravity.CENTER;
            }

            // Layout direction 0 is left-to-right, so START and END resolve to LEFT and RIGHT.
            final int layoutDirection = Gravity.getAbsoluteGravity(gravity, 0);
            final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

            switch (layoutDirection & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    // Page width 1000, child width 800 at index 2, no margins: left = paddingLeft
                    // + 100 + 2000.
                    childLeft = parentLeft + (pageWidth - width) / 2 + lp.leftMargin - lp.rightMargin + i * pageWidth;
                    break;
                case Gravity.RIGHT:
                    childLeft = parentRight - width - lp.rightMargin + i * pageWidth;
                    break;
                default:
                    childLeft = parentLeft + lp.leftMargin + i * pageWidth;
            }

            switch (verticalGravity) {
                case Gravity.TOP:
                    childTop = parentTop + lp.topMargin;
                    break;
                case Gravity.CENTER_VERTICAL:
                    childTop = parentTop + (parentBottom - parentTop - height) / 2 + lp.topMargin - lp.bottomMargin;
                    break;
                case Gravity.BOTTOM:
                    childTop = parentBottom - height - lp.bottomMargin;
                    break;
                default:
                    childTop = parentTop + lp.topMargin;
            }

            child.layout(childLeft, childTop, childLeft + width, childTop + height);
        }
    }

    static class LayoutHandler extends Handler {
        /**
         * A weak reference so that delayed tick messages do not keep a discarded layout alive;
         * once it is collected, ticks are dropped.
         */
        WeakReference<BannerLayout> layoutRef;

        LayoutHandler(BannerLayout layout) {
            this.layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BannerLayout layout = layoutRef.get();
            if (layout != null) {
                layout.onTimerTick(msg);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() <= 1) {
            return;
        }

        // draw shifted copies so the pages wrap around at both ends
        int saveCount = canvas.save();
        // With 3 pages of 1000 (content 3000) and scrollX -400, a copy shifted by -3000 shows page
        // 3 in the -1000 to 0 gap before page 1.
        if (getScrollX() < 0) {
            canvas.translate(-contentWidth, 0);
            super.dispatchDraw(canvas);
        }

        // Past the last page's start, a copy shifted by +3000 shows page 1 after page 3.
        if (getScrollX() > contentWidth - pageWidth) {
            canvas.translate(contentWidth, 0);
            super.dispatchDraw(canvas);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Java's % keeps the sign, so x lands in (-contentWidth, contentWidth) and dispatchDraw covers
     * the negative side. With contentWidth 0 (no children, or no width) there is nothing to wrap
     * and x is taken as it is.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(contentWidth == 0 ? x : x % contentWidth, y);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While a finger drags, the touch code sets the position and the Scroller is ignored.
        if (dragging) {
            return;
        }

        if (scroller.computeScrollOffset()) {
            this.scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        } else {
            // Once the animation ends, the view is pinned at the final position, which the
            // overridden scrollTo wraps.
            this.scrollTo(scroller.getFinalX(), 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With one page or none the event is not consumed, so the parent handles it.
        if (getChildCount() <= 1) {
            return false;
        }

        // Once a drag is under way, the parent is asked not to intercept the rest of the gesture.
        this.requestDisallowInterceptTouchEvent(dragging);
        final int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (velocityTracker != null) {
                velocityTracker.recycle();
            }
            // A fresh VelocityTracker is obtained for each gesture, and the previous one is
            // recycled.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        final float x = ev.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                stopAutoScroll();
                lastTouchX = x;
                // If the Scroller is idle, dragging starts at once from its current X. If it is
                // still animating, the drag starts from the current scroll and only begins after
                // passing the touch slop.
                if (!scroller.computeScrollOffset()) {
                    dragging = true;
                    scrollStartX = scroller.getCurrX();
                    scroller.forceFinished(true);
                } else {
                    scrollStartX = getScrollX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = Math.abs(x - lastTouchX) > touchSlop;
                }
                if (dragging) {
                    // lastTouchX is not updated during moves, so the offset is the total since the
                    // touch began: start 1000, down at 500, now at 300 gives 1200.
                    scrollTo((int) (scrollStartX + lastTouchX - x), 0);
                }
                postInvalidateOnAnimation();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (autoStart) {
                    startAutoScroll();
                }
                dragging = false;
                velocityTracker.computeCurrentVelocity(1000);
                // Normalizes into 0 to contentWidth - 1: -400 with 3000 gives ((-400 % 3000) +
                // 3000) % 3000 = 2600.
                final int offset = ((getScrollX() % contentWidth) + contentWidth) % contentWidth;
                final float velocity = velocityTracker.getXVelocity();

                int targetX;
                // A fast fling picks the page boundary on the side the finger moved from:
                // rightward velocity goes back, leftward goes forward.
                if (Math.abs(velocity) > minFlingVelocity) {
                    targetX = 0;
                    if (velocity > 0) {
                        targetX = (int) (Math.floor((offset - pageWidth) / pageWidth) * (double) pageWidth);
                    }
                    if (velocity < 0) {
                        targetX = (int) (Math.ceil((offset + pageWidth) / pageWidth) * (double) pageWidth);
                    }
                } else {
                    targetX = (offset / pageWidth + 1) * pageWidth;
                    if (x - lastTouchX > 0) {
                        // Dragging right goes back a page unless the offset is more than 3/4 into
                        // its page. With page 1000: offset 2900 gives 3000, and offset 2500 gives
                        // 1000, which the loop below moves to 2000.
                        targetX = (offset % pageWidth > pageWidth * 3 / 4 ? offset / pageWidth + 1 : offset / pageWidth - 1) * pageWidth;
                    }
                    if (x - lastTouchX < 0) {
                        // Dragging left goes forward unless the offset is under 1/4 into its page:
                        // offset 2300 gives 3000, and 2100 gives 1000, clamped to 2000.
                        targetX = pageWidth * (offset % pageWidth < pageWidth / 4 ? offset / pageWidth - 1 : offset / pageWidth + 1);
                    }
                }

                // keep the target within one page of the current offset
                while (targetX - offset < -pageWidth) {
                    targetX += pageWidth;
                }

                while (targetX - offset > pageWidth) {
                    targetX -= pageWidth;
                }
                // Without a duration, startScroll uses the Scroller's default duration.
                scroller.startScroll(offset, 0, targetX - offset, 0);
                break;
            default:
                break;
        }
        postInvalidateOnAnimation();
        return true;
    }

    @Override
    public void onGlobalLayout() {
        // Called on every layout pass; the scheduled flag keeps ticks from stacking.
        if (autoStart) {
            startAutoScroll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener and pending ticks stops auto-advance from running while detached.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    public void setAutoStart(boolean autoStart) {
        // Only read on the next layout pass or touch release; it neither starts nor stops
        // scrolling immediately.
        this.autoStart = autoStart;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void startAutoScroll() {
        if (!scheduled) {
            scheduled = true;
            // The first advance comes one interval after starting.
            handler.sendEmptyMessageDelayed(1, interval);
        }
    }

    public void stopAutoScroll() {
        scheduled = false;
        handler.removeMessages(1);
    }

    public void scrollToNextPage() {
        // With one page or none (or no width yet) there is no next page to go to.
        if (getChildCount() <= 1 || pageWidth == 0) {
            return;
        }
        final int currentScrollX = getScrollX();
        // Scrolls to the next page boundary: scrollX 1300 with page 1000 moves 700 to 2000. Going
        // past the last page wraps through scrollTo.
        scroller.startScroll(currentScrollX, 0, ((currentScrollX / pageWidth) + 1) * pageWidth - currentScrollX, 0, duration);
        postInvalidateOnAnimation();
    }

    public void onTimerTick(Message msg) {
        if (msg.what == 1) {
            scrollToNextPage();
            handler.removeMessages(1);
            // The next tick waits interval plus duration, so the pause is counted from the end of
            // the scroll animation. The removeMessages call before it keeps exactly one tick
            // queued.
            handler.sendEmptyMessageDelayed(1, interval + duration);
        }
    }
}
