/*
 * Draws a square grid of dots and records a finger gesture across them as an ordered path of grid
 * cells, then reports that path to a listener as a string. ACTION_DOWN clears the path.
 * ACTION_MOVE adds the first dot within dotRadius of the finger and fills in grid cells lying on
 * the segment from the previous dot. ACTION_UP encodes the path and calls OnPatternListener.
 * onLayout centres each dot in an equal grid cell, and onDraw draws each dot through its drawable
 * state (selected when on the path, plus stealth and mistaken flags) and joins path dots with
 * lines. While disabled the view ignores touches; clearPattern empties the path and re-enables it.
 */
package app.selravio.launcher.locker.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.selravio.launcher.R;

import java.util.ArrayList;

import unnamed.Line;

public class PatternView extends View {

    protected final String simpleName = getClass().getSimpleName();
    protected Context context;
    protected int gridCount = 3;
    protected boolean stealth;
    protected Drawable dotDrawable;
    /**
     * Dot centres in pixels, indexed [column][row]. setGridCount allocates them and onLayout fills
     * them, so all sit at 0,0 until the first layout.
     */
    protected PointF[][] dots;
    /**
     * Distance in pixels within which the finger picks a dot. It governs touch only; dots are
     * drawn at the drawable's own size.
     */
    protected float dotRadius;
    protected Paint linePaint = new Paint();
    protected ColorStateList lineColor;
    protected float lineWidth;
    protected boolean mistaken;
    /**
     * Visited cells in order as (column, row) Points. Point compares by value, so contains finds
     * repeats and each cell appears at most once.
     */
    protected ArrayList<Point> path = new ArrayList<Point>();
    /**
     * True from ACTION_DOWN until ACTION_UP; onDraw uses it to draw the live segment to the
     * finger.
     */
    protected boolean drawing;
    protected PointF currentPoint = new PointF();
    /**
     * Reused for lookups in path so onDraw and addDot do not allocate on each check; anything
     * stored in path must be a copy of it.
     */
    protected Point scratchPoint = new Point();
    protected OnPatternListener listener;

    public PatternView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PatternView);
        // Attributes are read by their index in R.styleable.PatternView; the grid defaults to 3 by
        // 3 and stealth defaults to off.
        this.setGridCount(a.getInt(2, 3));
        this.setStealth(a.getBoolean(5, false));

        this.setDotDrawable(a.getDrawable(0));
        // With no radius attribute, the radius is half the dot drawable's larger intrinsic side (a
        // 48 by 40 drawable gives 24), or 10 when there is no drawable. The drawable is set first
        // because this default reads it.
        this.setDotRadius(a.getDimension(1, null != this.dotDrawable ? Math.max(this.dotDrawable.getIntrinsicWidth(), this.dotDrawable.getIntrinsicHeight()) / 2 : 10));

        // A single colour, white by default, is set first; when the attribute is present it is
        // replaced by the full ColorStateList so colours for each state apply.
        this.setLineColor(a.getColor(3, 0xFFFFFFFF));
        this.setLineWidth(a.getDimension(4, 10));

        if (a.hasValue(3)) {
            this.setLineColor(a.getColorStateList(3));
        }
        a.recycle();

        this.linePaint.setAntiAlias(true);
        this.linePaint.setDither(true);
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        this.linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public PatternView(final Context context) {
        this(context, null);
    }

    public PatternView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private static final int[] stateAttributes = {R.attr.state_stealth, R.attr.state_mistaken};

    @Override
    protected int[] onCreateDrawableState(final int extraSpace) {
        // Asks for extra slots for the two custom states so mergeDrawableStates has room to append
        // them.
        final int[] state = super.onCreateDrawableState(extraSpace + stateAttributes.length);
        if (this.stealth) {
            mergeDrawableStates(state, new int[]{R.attr.state_stealth});
        }
        if (this.mistaken) {
            mergeDrawableStates(state, new int[]{R.attr.state_mistaken});
        }
        return state;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        // Uses the largest cell that fits both sides. For an AT_MOST spec of 1000 by 700 with 3
        // cells, gridSize is min(333, 233) = 233, and each side that is not EXACTLY becomes 699,
        // giving a square.
        final int gridSize = Math.min(width / this.gridCount, height / this.gridCount);

        this.setMeasuredDimension(
                widthMode == MeasureSpec.EXACTLY ? width : this.gridCount * gridSize,
                heightMode == MeasureSpec.EXACTLY ? height : this.gridCount * gridSize);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // Centres dot i, j at (i + 0.5) times the cell size, so a 600 px wide 3 by 3 grid puts
        // column centres at 100, 300 and 500.
        final float widthGap = (right - left) * 1.0f / this.gridCount;
        final float heightGap = (bottom - top) * 1.0f / this.gridCount;
        for (int i = 0; i < this.gridCount; i++) {
            for (int j = 0; j < this.gridCount; j++) {
                this.dots[i][j].set((i + 0.5f) * widthGap, (j + 0.5f) * heightGap);
            }
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int[] state = {(this.stealth ? 1 : -1) * 2130969065,
                (this.mistaken ? 1 : -1) * 2130969064};

        // The dot loop is skipped when there is no dot drawable; the path lines are still drawn.
        for (int i = 0; this.dotDrawable != null && i < this.gridCount; i++) {
            for (int j = 0; j < this.gridCount; j++) {
                final int save = canvas.save();
                // Each dot is drawn centred on its centre by moving the canvas back by half the
                // drawable's intrinsic size; save and restoreToCount undo the move for each dot.
                canvas.translate(this.dots[i][j].x - this.dotDrawable.getIntrinsicWidth() / 2, this.dots[i][j].y - this.dotDrawable.getIntrinsicHeight() / 2);
                final int[] newState = new int[state.length + 1];
                System.arraycopy(state, 0, newState, 0, state.length);
                this.scratchPoint.set(i, j);
                // A copy of the base state with one more entry: state_selected for dots on the
                // path and its negation for the rest.
                newState[state.length] = this.path.contains(this.scratchPoint) ? android.R.attr.state_selected : -android.R.attr.state_selected;
                this.dotDrawable.setState(newState);
                this.dotDrawable.draw(canvas);
                canvas.restoreToCount(save);
            }
        }

        final int size = this.path.size();
        // The line colour is picked from the ColorStateList for the same base state, falling back
        // to 0 when nothing matches.
        this.linePaint.setColor(this.lineColor.getColorForState(state, 0));

        // Joins consecutive path dots, so n dots give n - 1 segments.
        for (int i = 1; i < size; i++) {
            final PointF start = this.dots[this.path.get(i - 1).x][this.path.get(i - 1).y];
            final PointF end = this.dots[this.path.get(i).x][this.path.get(i).y];
            canvas.drawLine(start.x, start.y, end.x, end.y, this.linePaint);
        }
        // While the finger is down, the last dot is joined to the finger's latest position.
        if (this.drawing && size > 0) {
            final PointF start = this.dots[this.path.get(size - 1).x][this.path.get(size - 1).y];
            canvas.drawLine(start.x, start.y, this.currentPoint.x, this.currentPoint.y, this.linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // When disabled the view consumes no touches, which keeps a submitted pattern frozen until
        // clearPattern re-enables it.
        if (!this.isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.startPattern(event);
                break;
            case MotionEvent.ACTION_MOVE:
                this.handleMove(event);
                break;
            case MotionEvent.ACTION_UP:
                this.finishPattern(event);
                break;
        }

        // Every handled event redraws on the next animation frame, so the path and the live
        // segment follow the finger.
        this.postInvalidateOnAnimation();
        return true;
    }

    public void setGridCount(final int count) {
        this.gridCount = count;
        // The dot array is rebuilt for the new size; its positions stay at 0,0 until the layout
        // requested here runs onLayout.
        this.dots = new PointF[this.gridCount][this.gridCount];
        for (int i = 0; i < this.gridCount; i++) {
            for (int j = 0; j < this.gridCount; j++) {
                this.dots[i][j] = new PointF();
            }
        }
        this.requestLayout();
    }

    public int getGridCount() {
        return this.gridCount;
    }

    public void setStealth(final boolean stealth) {
        this.stealth = stealth;
        this.invalidate();
    }

    public void setDotDrawable(final Drawable drawable) {
        this.dotDrawable = drawable;
        if (this.dotDrawable != null) {
            this.dotDrawable.setBounds(0, 0, this.dotDrawable.getIntrinsicWidth(), this.dotDrawable.getIntrinsicHeight());
        }
        this.invalidate();
    }

    public Drawable getDotDrawable() {
        return this.dotDrawable;
    }

    public void setDotRadius(final float radius) {
        this.dotRadius = radius;
        this.invalidate();
    }

    /**
     * Converts a value in the given unit, such as dp, to pixels using the display metrics.
     */
    public void setDotRadius(final int unit, final float radius) {
        this.setDotRadius(TypedValue.applyDimension(unit, radius, this.context.getResources().getDisplayMetrics()));
    }

    public float getDotRadius() {
        return this.dotRadius;
    }

    public void setLineColor(final ColorStateList color) {
        this.lineColor = color;
        this.invalidate();
    }

    public void setLineColor(final int color) {
        // The single state set is empty, which matches every state, so this colour is used
        // whatever flags are on.
        this.setLineColor(new ColorStateList(new int[][]{new int[0]}, new int[]{color}));
    }

    public ColorStateList getLineColor() {
        return this.lineColor;
    }

    public void setLineWidth(final float width) {
        this.lineWidth = width;
        this.linePaint.setStrokeWidth(width);
        this.invalidate();
    }

    public void setLineWidth(final int unit, final float width) {
        this.setLineWidth(TypedValue.applyDimension(unit, width, this.context.getResources().getDisplayMetrics()));
    }

    public float getLineWidth() {
        return this.lineWidth;
    }

    public void setMistaken(final boolean mistaken) {
        this.mistaken = mistaken;
        this.invalidate();
    }

    public void clearPattern() {
        this.path.clear();
        this.setMistaken(false);
        this.setEnabled(true);
    }

    public void setOnPatternListener(final OnPatternListener listener) {
        this.listener = listener;
    }

    private void startPattern(final MotionEvent event) {
        // A touch down only starts a new gesture; no dot is picked until a move comes within a
        // dot's radius.
        this.drawing = true;
        this.path.clear();
    }

    private void handleMove(final MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        this.currentPoint.set(x, y);
        for (int i = 0; i < this.gridCount; i++) {
            for (int j = 0; j < this.gridCount; j++) {
                // Checks the distance from the finger to each centre, column by column. The first
                // dot within dotRadius wins and the search stops, so each move event adds at most
                // one dot plus any cells filled in before it.
                if (Math.hypot(this.dots[i][j].x - x, this.dots[i][j].y - y) < this.dotRadius) {
                    this.addDot(i, j);
                    return;
                }
            }
        }
    }

    /**
     * Column index 0 maps to A, 1 to B and so on; rows are written as decimal numbers.
     */
    private static char[] letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private void finishPattern(final MotionEvent event) {
        this.drawing = false;
        // Nothing is reported for an empty path, such as a tap that never reached a dot.
        if (this.path.size() > 0 && this.listener != null) {
            final StringBuilder builder = new StringBuilder();
            for (int i = 0; i < this.path.size(); i++) {
                final Point p = this.path.get(i);
                // Each cell becomes its column letter then its row, so cells (0,0), (1,1), (2,1)
                // encode as "A0B1C1".
                builder.append(letters[p.x]).append(p.y);
            }
            this.listener.onPatternComplete(this, builder.toString());
        }
    }

    private void addDot(final int row, final int column) {
        // The copy is taken before the fill-in loop, because that loop overwrites scratchPoint.
        this.scratchPoint.set(row, column);
        if (!this.path.contains(this.scratchPoint)) {
            final Point p = new Point(this.scratchPoint);
            if (this.path.size() > 0) {
                final Point last = this.path.get(this.path.size() - 1);
                // Walks the rectangle of cells from the previous dot to the new one, stepping
                // toward the new dot on each axis, and appends every unvisited cell that Line
                // accepts as on the segment. Cells crossed between two dots are therefore added
                // before the new dot.
                final Line line = new Line(last, p);
                lineLoop:
                for (int i = last.x; ; i = last.x < p.x ? i + 1 : i - 1) {
                    for (int j = last.y; ; j = last.y < p.y ? j + 1 : j - 1) {
                        this.scratchPoint.set(i, j);
                        if (line.isPointOnLine(this.scratchPoint)) {
                            if (!this.path.contains(this.scratchPoint)) {
                                this.path.add(new Point(this.scratchPoint));
                            }
                        }
                        if (j == p.y) {
                            break;
                        }
                    }
                    if (i == p.x) {
                        break lineLoop;
                    }
                }
            }
            // The fill-in loop may already have added the new dot itself, so it is appended only
            // if still absent.
            if (!this.path.contains(p)) {
                this.path.add(p);
            }
        }
    }

    /**
     * Called once per gesture, on ACTION_UP, and only when the path is not empty.
     */
    public interface OnPatternListener {
        void onPatternComplete(PatternView view, String password);
    }
}
