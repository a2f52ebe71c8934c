/*
 * Replaces PagedView's page snapping with an overshoot interpolator and velocity-scaled durations
 * when getScrollMode() returns 0, and defers to PagedView unchanged when it returns 1. init()
 * reads the mode once and, for mode 0, installs a Scroller driven by OvershootInterpolator; the
 * snap methods then route through smoothScrollToPage. computeScroll also eases the scroll toward
 * touchX while touchState is 1.
 */
package app.selravio.launcher.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A PagedView that uses a custom scroll interpolator to
 * create a more friction free scroll.
 */
public abstract class SmoothPagedView extends PagedView {
    /**
     * Negative, since log(0.75) is below zero; in computeScroll an elapsed time of 0.016 s gives
     * exp(log 0.75) = 0.75 as the decay factor.
     */
    private static final float scrollDecayConstant = (float) (0.016 / Math.log(0.75f));
    private static final String logTag = "SmoothPagedView";
    private float scrollVelocity;
    private float durationScale;
    private Interpolator interpolator;
    int scrollMode;

    public SmoothPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        usePagingTouchSlop = false;
        // scrollMode is assigned in init(); if that has not run by this line, the field still
        // holds its default 0, which makes deferScrollUpdate true.
        deferScrollUpdate = scrollMode != 1;
    }

    @Override
    protected void init() {
        super.init();

        scrollMode = getScrollMode();

        if (scrollMode == 0) {
            scrollVelocity = 2500.0f;
            durationScale = 0.4f;
            interpolator = new OvershootInterpolator();
            scroller = new Scroller(getContext(), interpolator);
        }
    }

    @Override
    protected void snapToDestination() {

        if (scrollMode == 1) {
            super.snapToDestination();
        } else {
            snapToPageWithVelocity(getPageNearestToCenterOfScreen(), 0);
        }
    }

    @Override
    protected void snapToPageWithVelocity(int whichPage, int velocity) {
        if (scrollMode == 1) {
            super.snapToPageWithVelocity(whichPage, velocity);
        } else {
            smoothScrollToPage(whichPage, velocity, true);
        }
    }

    private void smoothScrollToPage(int whichPage, int velocity, boolean settle) {
        whichPage = Math.max(0, Math.min(whichPage, getChildCount() - 1));
        final int pageDelta = Math.max(1, Math.abs(whichPage - currentPage));
        int delta = getScrollForPage(whichPage) - currentScrollX;
        int duration = (pageDelta + 1) * 100;

        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        // Settling snaps overshoot less the farther they travel; snapToPage passes settle false
        // and gets a plain cubic ease-out.
        if (settle) {
            ((OvershootInterpolator) interpolator).setTensionForDistance(pageDelta);
        } else {
            ((OvershootInterpolator) interpolator).disableOvershoot();
        }
        // Worked example: page 0 to page 3 at velocity 5000 gives pageDelta 3 and a 400 ms base;
        // 5000 / 2500 = 2, and 400 / 2 × 0.4 = 80, so the snap lasts 480 ms. At velocity 0 the
        // same jump lasts 500 ms.
        float distancePerSecond = Math.abs(velocity);

        if (distancePerSecond > 0) {
            duration = (int) (duration + (duration / (distancePerSecond / scrollVelocity) * durationScale));
        } else {
            duration += 100;
        }

        snapToPageWithDuration(whichPage, delta, duration);
    }

    @Override
    public void snapToPage(int whichPage) {
        if (scrollMode == 1) {
            super.snapToPage(whichPage);
        } else {
            smoothScrollToPage(whichPage, 0, false);
        }
    }

    @Override
    public void computeScroll() {
        if (scrollMode == 1) {
            super.computeScroll();
        } else {
            if (!computeScrollHelper() && touchState == 1) {
                float now = System.nanoTime() / 1e9f;
                float decay = (float) Math.exp((now - smoothingTime) / scrollDecayConstant);
                float dx = touchX - currentScrollX;
                scrollTo(Math.round(currentScrollX + decay * dx), getScrollY());
                smoothingTime = now;

                // invalidate() leads to another computeScroll on the next frame, so easing repeats
                // until the view is within one pixel of touchX.
                if (dx > 1.0f || dx < -1.0f) { // keep moving!
                    invalidate();
                }
            }
        }
    }

    protected int getScrollMode() {
        return 1;
    }

    public static class OvershootInterpolator implements Interpolator {
        private float overshootTension = 1.3f;

        public void setTensionForDistance(int screensAway) {
            overshootTension = screensAway > 0 ? 1.3f / screensAway : 1.3f;
        }

        public void disableOvershoot() {
            overshootTension = 0f;
        }

        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            // With u = t - 1 this is u²((T+1)u + T) + 1, which is 0 at t = 0 and 1 at t = 1; T = 0
            // gives u³ + 1, while a positive T lets the curve pass above 1 before settling.
            return t * t * ((overshootTension + 1) * t + overshootTension) + 1.0f;
        }
    }
}
