/*
 * Draws several layered waves that scroll sideways inside an oval clip, each layer with its own
 * colour, wavelength, height, speed and shape. Per-layer arrays from XML attributes or setters are
 * sized by updateLayers into paints, paths and linear scrollers. onLayout rebuilds each wave path
 * for the current size, and computeScroll turns each scroller's position into a horizontal phase.
 * onDraw clips, moves down to the altitude line and draws each path shifted by its phase, while
 * computeScroll keeps scheduling frames every 80 ms until stop() is called.
 */
package app.selravio.launcher.locker.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import app.selravio.launcher.R;

/**
 * Customized view animation: Billow dance
 * Once view layout change(like come back from background), start() method needed to be called.
 *
 */
public class BillowView extends View implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Acts as a cap on layer count and sets how long each scroller run lasts.
     */
    private static final int MAX_LAYERS = Integer.MAX_VALUE;
    private final String tag = getClass().getSimpleName();

    private int count;
    private Paint[] paints;
    private Path[] paths;
    private Path clipPath;

    private DrawFilter drawFilter;

    private int[] phases;  // unit: pixel
    private int[] bridges;  // unit: pixel
    private int[] controls; // unit: pixel
    private int[] speeds; // unit: pixel/second
    private int[] offsets; // unit: percent
    private int[] colors;
    private int altitude;
    private boolean autoStart;

    private int viewWidth;
    private int viewHeight;
    /**
     * Fixed at y 100 to give a wave height factor of 1.0 in buildPaths.
     */
    private Scroller scroller;
    private Scroller[] scrollers;

    // -1: N/A, positive: fraction of the padded height, used instead of altitude
    private float altitudePercent;

    // animation control
    private boolean animating = true;

    public BillowView(Context context) {
        this(context, null);
    }

    public BillowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BillowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        altitudePercent = -1;

        scroller = new Scroller(context, new DecelerateInterpolator());
        // A zero-length scroll parked at (100, 100): getCurrY returns 100, so buildPaths scales
        // every control by 100 / 100 = 1.
        scroller.startScroll(100, 100, 0, 0, 1);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        clipPath = new Path();

        Resources res = getResources();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BillowView);
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            // attribute indices within R.styleable.BillowView
            switch (attr) {
                // A dimension sets a fixed altitude in pixels; a fraction such as 30% is kept as
                // 0.3 and turned into pixels by updateAltitude once the height is known.
                case 0:
                    TypedValue typedValue = typedArray.peekValue(attr);
                    if (typedValue.type == TypedValue.TYPE_DIMENSION) {
                        altitude = (int) typedValue.getDimension(res.getDisplayMetrics());
                        altitudePercent = -1;
                    } else if (typedValue.type == TypedValue.TYPE_FRACTION) {
                        altitudePercent = typedValue.getFraction(1, 1);
                    }
                    break;
                case 1:
                    autoStart = typedArray.getBoolean(attr, false);
                    break;
                case 3:
                    colors = res.getIntArray(typedArray.getResourceId(attr, 0));
                    break;
                case 2:
                    bridges = res.getIntArray(typedArray.getResourceId(attr, 0));
                    break;
                case 4:
                    controls = res.getIntArray(typedArray.getResourceId(attr, 0));
                    break;
                case 7:
                    speeds = res.getIntArray(typedArray.getResourceId(attr, 0));
                    break;
                case 6:
                    offsets = res.getIntArray(typedArray.getResourceId(attr, 0));
                    break;
            }
        }
        typedArray.recycle();
        // updateLayers reads bridges, controls, speeds and colors, so all four arrays must be set
        // by attributes before this call.
        updateLayers();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Paths and clip depend on size, so they are rebuilt only when the bounds change.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            updateAltitude();
            buildPaths(true);

            // reset clip path
            updateClipPath();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();

        canvas.setDrawFilter(drawFilter);
        // Clip first, then move the origin to the wave surface, so y 0 in each path is the
        // altitude line.
        canvas.clipPath(clipPath);
        canvas.translate(0, altitude);

        for (int i = 0; i < this.count; i++) {
            int n = canvas.save();
            // A phase in (-bridge, 0] shifts the path left; the path spans one extra bridge, so
            // the right edge stays covered.
            canvas.translate(phases[i], 0);
            canvas.drawPath(paths[i], paints[i]);
            canvas.restoreToCount(n);
        }

        canvas.restoreToCount(count);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered while attached, so with autoStart the animation is restarted after each
        // layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        if (autoStart) start();
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        for (int i = 0; i < count; i++) {
            if (!scrollers[i].computeScrollOffset()) {
                // s is how many seconds a run lasts at speeds[i] px/s; e.g. speed 50 gives s =
                // 2147483647 / 50 / 1000 = 42949, a run of 2147450 px over 42949000 ms. A finished
                // run restarts from 0.
                int s = MAX_LAYERS / speeds[i] / 1000;
                scrollers[i].startScroll(0, 0, speeds[i] * s, 0, s * 1000);
            }
            // Wrapping by the wavelength keeps the shift within one period, e.g. currX 230 with
            // bridge 100 gives -30; the repeat is seamless because every band of a path is
            // identical.
            phases[i] = -scrollers[i].getCurrX() % bridges[i];
        }

        // computeScroll runs during drawing, so this delayed invalidate keeps the loop going at
        // about 12 frames per second; once animating is false, no further frame is scheduled.
        if (animating) postInvalidateDelayed(80);
    }

    public void start() {
        animating = true;
        postInvalidate();
    }

    public void stop() {

        // Each scroller is restarted from 0 and one more frame is drawn, so the waves come to rest
        // near phase 0.
        animating = false;

        for (int i = 0, s; i < count; i++) {
            s = MAX_LAYERS / speeds[i] / 1000;
            scrollers[i].startScroll(0, 0, speeds[i] * s, 0, s * 1000);
        }

        postInvalidate();
    }

    public int getAltitude() {
        return altitude;
    }

    public void setAltitude(int altitude) {
        // A fixed altitude turns the percentage off, so later layouts keep this value.
        altitudePercent = -1;
        this.altitude = altitude;
    }

    public float getAltitudePercent() {
        return altitudePercent;
    }

    public void setAltitudePercent(float percent) {
        altitudePercent = percent;
        // Uses the height from the last layout: before the first layout viewHeight is 0, and a
        // percent of 0 or less leaves altitude unchanged.
        updateAltitude();
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public int[] getPhases() {
        return phases;
    }

    public void setPhases(int[] phases) {
        this.phases = phases;
        updateLayers();
    }

    public int[] getBridges() {
        return bridges;
    }

    public void setBridges(int[] bridges) {
        this.bridges = bridges;
        updateLayers();
    }

    public int[] getControls() {
        return controls;
    }

    public void setControls(int[] controls) {
        this.controls = controls;
        updateLayers();
    }

    public int[] getSpeeds() {
        return speeds;
    }

    public void setSpeeds(int[] speeds) {
        this.speeds = speeds;
        updateLayers();
    }

    private void updateLayers() {

        // Layer count is the shortest of these four arrays. offsets is not part of the count, yet
        // buildPaths reads offsets[i] for each layer, so it needs at least as many entries.
        int size = Math.min(MAX_LAYERS, bridges.length);
        size = Math.min(size, controls.length);
        size = Math.min(size, speeds.length);
        size = Math.min(size, colors.length);

        // Arrays only grow; on a shrink the old arrays are kept and count hides the extra entries.
        // Existing paints, paths and scrollers are carried over, so running scrollers keep their
        // position.
        if (count < size) {

            int[] tmpPhases = phases;
            Paint[] tmpPaints = paints;
            Path[] tmpPaths = paths;
            Scroller[] tmpScrollers = scrollers;

            phases = new int[size];
            paints = new Paint[size];
            paths = new Path[size];
            scrollers = new Scroller[size];

            if (tmpPhases != null && tmpPhases.length > 0)
                System.arraycopy(tmpPhases, 0, phases, 0, Math.min(tmpPhases.length, phases.length));
            if (tmpPaints != null && tmpPaints.length > 0)
                System.arraycopy(tmpPaints, 0, paints, 0, Math.min(tmpPaints.length, paints.length));
            if (tmpPaths != null && tmpPaths.length > 0)
                System.arraycopy(tmpPaths, 0, paths, 0, Math.min(tmpPaths.length, paths.length));
            if (tmpScrollers != null && tmpScrollers.length > 0)
                System.arraycopy(tmpScrollers, 0, scrollers, 0, Math.min(tmpScrollers.length, scrollers.length));
        }

        // Each active layer gets its colour reapplied and any missing paint, path or scroller
        // created; a new Scroller starts finished, so computeScroll starts its run on the next
        // frame.
        for (int i = 0; i < size; i++) {
            if (paints[i] == null) paints[i] = new Paint();
            paints[i].setFlags(Paint.ANTI_ALIAS_FLAG);
            paints[i].setAntiAlias(true);
            paints[i].setFilterBitmap(true);
            paints[i].setColor(colors[i]);
            if (paths[i] == null) paths[i] = new Path();
            if (scrollers[i] == null)
                scrollers[i] = new Scroller(getContext(), new LinearInterpolator());
        }

        count = size;
    }

    private void updateAltitude() {
        if (altitudePercent > 0) {
            int origin = getPaddingTop();
            // The percentage measures wave height up from the bottom of the padded area, e.g.
            // height 200, no padding and 0.3 give altitude 0 + 200 * 0.7 = 140.
            altitude = (int) (origin + (viewHeight - origin - getPaddingBottom()) * (1 - altitudePercent));
        }
    }

    private void buildPaths(boolean force) {

        // The only caller passes force as true, so paths are always rebuilt.
        if (scroller.computeScrollOffset() || force) {

            float rate = scroller.getCurrY() / 100f;

            for (int i = 0, bridge, control; i < count; i++) {
                bridge = bridges[i];
                control = (int) (controls[i] * rate);

                paths[i].reset();
                paths[i].moveTo(0, viewHeight);
                paths[i].lineTo(0, 0);
                // Each band is one wavelength: a cubic from (j*bridge, 0) to ((j+1)*bridge, 0),
                // with one control point raised by control and one lowered by it, set offset
                // percent in from each end. bands + 1 segments are drawn, e.g. width 300 and
                // bridge 100 give 4 segments reaching x 400.
                for (int j = 0, bands = (int) Math.ceil(viewWidth * 1.0 / bridge); j <= bands; j++) {
                    paths[i].cubicTo(bridge * (j + offsets[i] / 100f), -control,
                            bridge * (j + (1 - offsets[i] / 100f)), control, bridge * (j + 1), 0);
                }
                // Drop to the bottom at that last x and close along the bottom, so the area under
                // the wave is filled.
                paths[i].lineTo(bridge * (1 + (int) Math.ceil(viewWidth * 1.0 / bridge)), viewHeight);
                paths[i].close();
            }
        }
    }

    private void updateClipPath() {
        clipPath.reset();
        // The oval fills the padded bounds, so the waves show only inside that ellipse.
        RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        clipPath.addOval(rect, Path.Direction.CCW);
    }

}
