/*
 * Tracks one drag at a time from the drag layer's touch stream. onInterceptTouchEvent records
 * where each touch goes down, startDrag builds a DragObject and DragView at that point, and later
 * moves pass through handleMoveEvent. handleMoveEvent moves the view, fires enter, over and exit
 * on the drop targets and schedules edge scrolling. On release the drag ends as a fling to the
 * delete target or a drop on the target under the finger, and the source hears onDropCompleted.
 * endDrag then removes the drag view unless a target animates it away, and listeners hear
 * onDragEnd either then or later from completeDragEnd or finishDeferredFling.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import app.selravio.launcher.DragActivity;
import app.selravio.launcher.drag.DragView;
import app.selravio.launcher.screen.DragLayer;

import java.util.ArrayList;

/**
 * Runs one drag at a time: the drag view follows the finger through the drag layer's touch
 * events, drop targets are told when the finger enters, moves over and leaves them, and the one
 * under the finger at the end gets the drop.
 */
public class DragController {
    private static final String TAG = "DragController";

    public static final int DRAG_ACTION_MOVE = 0;
    public static final int DRAG_ACTION_COPY = 1;

    /**
     * Milliseconds the finger must stay in an edge zone before the pages scroll.
     */
    private static final int SCROLL_DELAY = 500;
    private static final int SCROLL_LEFT = 0;
    private static final int SCROLL_RIGHT = 1;

    /**
     * Told when a drag starts and ends.
     */
    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragEnd();
    }

    /**
     * The constructor casts its Context to this type, so the controller can only be built from a
     * DragActivity.
     */
    private final DragActivity activity;
    /**
     * Created with the looper of the constructing thread, which runs scrollRunnable.
     */
    private final Handler handler = new Handler();
    private final ArrayList<DragListener> listeners = new ArrayList<DragListener>();
    private final ArrayList<DropTargetListener> dropTargets = new ArrayList<DropTargetListener>();
    /**
     * Used only by the fling-to-delete path; ordinary drops find their target in dropTargets
     * alone.
     */
    private DropTargetListener deleteDropTarget;
    private DragScrollListener dragScroller;
    private View scrollView;
    private View moveTarget;
    /**
     * Only setDragAction and getDragAction use this; startDrag hands its own dragAction argument
     * to listeners.
     */
    private int dragAction;

    private boolean dragging;
    private boolean deferDragEnd;
    private DropTargetListener.DragObject dragObject;
    /**
     * The target the finger was last over, so that a move can tell whether it entered a new target
     * or left the old one.
     */
    private DropTargetListener lastDropTarget;
    private int motionDownX;
    private int motionDownY;
    /**
     * Width of each edge scroll zone: 20 dp, which is 40 px at density 2.
     */
    private final int scrollZone;
    /**
     * Guards the edge zone so that only one delayed scroll is posted per entry.
     */
    private boolean inScrollArea;
    /**
     * Four times the minimum fling velocity in pixels per second; an upward speed above it can
     * count as a fling to delete.
     */
    private final int flingToDeleteThreshold;
    private VelocityTracker velocityTracker;
    private final Rect rectTemp = new Rect();

    /**
     * After scrolling, this clears inScrollArea, so the next move still inside the zone posts
     * another scroll 500 ms later; scrolling repeats only while moves keep arriving.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (dragScroller != null) {
                if (scrollDirection == SCROLL_LEFT) {
                    dragScroller.scrollLeft();
                } else {
                    dragScroller.scrollRight();
                }
                inScrollArea = false;
                dragScroller.onExitScrollArea();
            }
        }
    };
    private int scrollDirection;

    public DragController(Context context) {
        activity = (DragActivity) context;
        float density = context.getResources().getDisplayMetrics().density;
        scrollZone = (int) (20 * density);
        flingToDeleteThreshold = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 4;
    }

    public void setDragAction(int action) {
        dragAction = action;
    }

    public void addDragListener(DragListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addDropTarget(DropTargetListener target) {
        if (target != null && !dropTargets.contains(target)) {
            dropTargets.add(target);
        }
    }

    public void setDeleteDropTarget(DropTargetListener target) {
        deleteDropTarget = target;
    }

    public void setDragScroller(DragScrollListener scroller) {
        dragScroller = scroller;
    }

    public void setScrollView(View view) {
        scrollView = view;
    }

    public void setMoveTarget(View view) {
        moveTarget = view;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Starts dragging a picture of the view v; the finger is taken to be where the last touch down
     * was. The view itself is left as it is.
     */
    public void startDrag(View v, Bitmap bmp, DragSource source, Object dragInfo, int dragAction,
                          float initialScale) {
        DragLayer dragLayer = activity.getDragLayer();
        int[] loc = new int[2];
        float scale = dragLayer.getLocationInDragLayer(v, loc);
        // Centers the bitmap on the view: a view 100 px wide at scale 1 with a bitmap 120 px wide
        // gives (100 - 120) / 2 = -10, so the bitmap starts 10 px left of the view.
        int dragLayerX = loc[0] + (int) ((v.getWidth() * scale - bmp.getWidth()) / 2);
        int dragLayerY = loc[1] + (int) ((v.getHeight() * scale - bmp.getHeight()) / 2);
        startDrag(bmp, dragLayerX, dragLayerY, source, dragInfo, dragAction, initialScale);
    }

    /**
     * Starts dragging the bitmap whose top left is at (dragLayerX, dragLayerY).
     */
    public void startDrag(Bitmap bmp, int dragLayerX, int dragLayerY, DragSource source,
                          Object dragInfo, int dragAction, float initialScale) {
        // A new drag first cancels any running one, so its source hears onDropCompleted with
        // failure.
        if (dragging) {
            cancelDrag();
        }
        // Listeners are called on a copy, so one may add or remove listeners during its callback
        // without a ConcurrentModificationException.
        for (DragListener listener : new ArrayList<DragListener>(listeners)) {
            listener.onDragStart(source, dragInfo, dragAction);
        }
        // The offset of the finger inside the bitmap, which keeps the grabbed point under the
        // finger as it moves; the offset is negative when the finger lies outside the bitmap.
        final int registrationX = motionDownX - dragLayerX;
        final int registrationY = motionDownY - dragLayerY;

        dragging = true;
        deferDragEnd = false;
        dragObject = new DropTargetListener.DragObject();
        dragObject.dragComplete = false;
        dragObject.xOffset = registrationX;
        dragObject.yOffset = registrationY;
        dragObject.source = source;
        dragObject.dragInfo = dragInfo;
        dragObject.x = motionDownX;
        dragObject.y = motionDownY;
        DragLayer dragLayer = activity.getDragLayer();
        final DragView dragView = dragObject.dragView = new DragView(activity, dragLayer, bmp,
                registrationX, registrationY, initialScale);
        dragView.show(motionDownX, motionDownY);
        // Lets the target under the starting point get onDragEnter before any real move arrives.
        handleMoveEvent(motionDownX, motionDownY);
    }

    public void cancelDrag() {
        if (dragging) {
            if (lastDropTarget != null) {
                lastDropTarget.onDragExit(dragObject);
            }
            dragObject.deferDragViewCleanup = false;
            dragObject.cancelled = true;
            dragObject.dragComplete = true;
            // A cancelled drag reports a null target and failure to the source.
            dragObject.source.onDropCompleted(null, dragObject, false, false);
        }
        endDrag();
    }

    private void endDrag() {
        if (dragging) {
            dragging = false;
            clearScrollRunnable();
            // Drag-view removal is skipped when a target asked to remove it itself or the drag
            // layer is animating it.
            boolean isDeferred = false;
            if (dragObject.dragView != null) {
                // A drag view a target is animating away is removed by that animation.
                isDeferred = dragObject.deferDragViewCleanup
                        || activity.getDragLayer().getAnimatedView() == dragObject.dragView;
                if (!isDeferred) {
                    dragObject.dragView.remove();
                }
            }
            // When deferDragEnd was called during the drop, onDragEnd waits for completeDragEnd or
            // finishDeferredFling.
            if (!deferDragEnd) {
                notifyDragEnd();
            }
        }
        // These two steps run even when no drag was active, which resets state after a plain
        // touch.
        lastDropTarget = null;
        releaseVelocityTracker();
    }

    private void notifyDragEnd() {
        for (DragListener listener : new ArrayList<DragListener>(listeners)) {
            listener.onDragEnd();
        }
    }

    /**
     * Holds the drag-end callbacks until completeDragEnd.
     */
    public void deferDragEnd() {
        deferDragEnd = true;
    }

    /**
     * Removes the drag view whether or not endDrag already removed it, then delivers the held
     * onDragEnd.
     */
    public void completeDragEnd() {
        deferDragEnd = false;
        if (dragObject != null && dragObject.dragView != null) {
            dragObject.dragView.remove();
        }
        notifyDragEnd();
    }

    /**
     * Ends any animation still running on a drag view.
     */
    public void finishAnimations() {
        DragLayer dragLayer = activity.getDragLayer();
        if (dragLayer != null) {
            dragLayer.clearAnimatedView();
        }
    }

    /**
     * Finishes a drag whose fling to delete was animated away.
     */
    public void finishDeferredFling(DropTargetListener.DragObject d) {
        d.dragComplete = true;
        if (d.source != null) {
            d.source.onFlingToDeleteCompleted();
        }
        if (d.dragView != null) {
            d.dragView.remove();
        }
        // A deferred fling ends its drag here, so onDragEnd is sent even if deferDragEnd was never
        // set.
        deferDragEnd = false;
        notifyDragEnd();
    }

    private int[] getClampedDragLayerPos(float x, float y) {
        DragLayer dragLayer = activity.getDragLayer();
        dragLayer.getLocalVisibleRect(rectTemp);
        // Keeps points inside the layer's visible area: with a visible rect 1080 px wide, x = 1100
        // becomes 1079 and x = -5 becomes 0.
        int cx = (int) Math.max(rectTemp.left, Math.min(x, rectTemp.right - 1));
        int cy = (int) Math.max(rectTemp.top, Math.min(y, rectTemp.bottom - 1));
        return new int[]{cx, cy};
    }

    /**
     * Every key event is consumed while a drag runs.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return dragging;
    }

    /**
     * Sees every touch of the drag layer; true once a drag runs, so the layer keeps the touch.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int[] pos = getClampedDragLayerPos(ev.getX(), ev.getY());
        final int x = pos[0];
        final int y = pos[1];
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                motionDownX = x;
                motionDownY = y;
                lastDropTarget = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // Before a drag starts, every move updates the down point, so startDrag begins
                // where the finger is when the drag begins, not where it first touched.
                if (!dragging) {
                    motionDownX = x;
                    motionDownY = y;
                } else {
                    // The move that makes the layer take the touch is followed here already.
                    acquireVelocityTrackerAndAddMovement(ev);
                    handleMoveEvent(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // An UP that reaches the intercept path drops with no fling check.
                    drop(x, y);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        return dragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return false;
        }
        acquireVelocityTrackerAndAddMovement(ev);
        final int action = ev.getAction();
        final int[] pos = getClampedDragLayerPos(ev.getX(), ev.getY());
        final int x = pos[0];
        final int y = pos[1];
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                motionDownX = x;
                motionDownY = y;
                // A down during a drag resets the down point and counts as a move.
                handleMoveEvent(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                handleMoveEvent(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // The final position is applied first, so targets see it before the drop; any
                // pending edge scroll is then cancelled.
                handleMoveEvent(x, y);
                clearScrollRunnable();
                if (dragging) {
                    // A qualifying fling wins over a drop on whatever target lies under the
                    // finger.
                    PointF vec = isFlingingToDelete();
                    if (vec != null) {
                        dropOnFlingToDeleteTarget(x, y, vec);
                    } else {
                        drop(x, y);
                    }
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                clearScrollRunnable();
                cancelDrag();
                break;
        }
        return true;
    }

    private void handleMoveEvent(int x, int y) {
        dragObject.dragView.move(x, y);
        dragObject.x = x;
        dragObject.y = y;
        final DropTargetListener dropTarget = findDropTarget(x, y);
        if (dropTarget != null) {
            // The old target gets onDragExit before the new one gets onDragEnter, and onDragOver
            // follows on each move over a target.
            if (lastDropTarget != dropTarget) {
                if (lastDropTarget != null) {
                    lastDropTarget.onDragExit(dragObject);
                }
                dropTarget.onDragEnter(dragObject);
            }
            dropTarget.onDragOver(dragObject);
        } else if (lastDropTarget != null) {
            lastDropTarget.onDragExit(dragObject);
        }
        lastDropTarget = dropTarget;

        // Near the left or right edge the pages scroll after a pause.
        int width = scrollView != null ? scrollView.getWidth() : activity.getDragLayer().getWidth();
        if (dragScroller != null && width > 0) {
            // With a 40 px zone and a width of 1080, x < 40 scrolls left, x > 1040 scrolls right,
            // and anything between gives -1, which clears the zone.
            int direction = x < scrollZone ? SCROLL_LEFT : x > width - scrollZone ? SCROLL_RIGHT : -1;
            if (direction < 0) {
                clearScrollRunnable();
            } else if (!inScrollArea) {
                inScrollArea = true;
                // If the scroller declines, inScrollArea still stays true, so nothing is retried
                // until the finger leaves the zone.
                if (dragScroller.onEnterScrollArea(x, y, direction)) {
                    scrollDirection = direction;
                    handler.postDelayed(scrollRunnable, SCROLL_DELAY);
                }
            }
        }
    }

    private void clearScrollRunnable() {
        handler.removeCallbacks(scrollRunnable);
        if (inScrollArea) {
            inScrollArea = false;
            if (dragScroller != null) {
                dragScroller.onExitScrollArea();
            }
        }
    }

    /**
     * A quick upward throw of the item toward the delete target, when the source allows it.
     */
    private PointF isFlingingToDelete() {
        if (deleteDropTarget == null || velocityTracker == null) {
            return null;
        }
        if (!dragObject.source.supportsFlingToDelete()) {
            return null;
        }
        // The velocity is in pixels per second, capped at the maximum fling velocity; a negative y
        // means upward.
        velocityTracker.computeCurrentVelocity(1000,
                ViewConfiguration.get(activity).getScaledMaximumFlingVelocity());
        // Passing this check makes y negative, so the speed below is never zero and the division
        // is safe.
        if (velocityTracker.getYVelocity() < -flingToDeleteThreshold) {
            PointF vel = new PointF(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
            // Only throws within 35 degrees of straight up count.
            PointF upVec = new PointF(0f, -1f);
            // Because upVec is (0, -1), cos theta = -vy / |v|. For example, v = (200, -600) gives
            // 0.949, about 18 degrees, which is taken; v = (300, -400) gives 0.8, about 37
            // degrees, which is refused.
            float theta = (float) Math.acos(((vel.x * upVec.x) + (vel.y * upVec.y)) / (vel.length() * upVec.length()));
            if (theta <= Math.toRadians(35)) {
                return vel;
            }
        }
        return null;
    }

    private void dropOnFlingToDeleteTarget(float x, float y, PointF vel) {
        dragObject.dragComplete = true;
        // The target under the finger is left without a drop, unless it is the delete target
        // itself.
        if (lastDropTarget != null && lastDropTarget != deleteDropTarget) {
            lastDropTarget.onDragExit(dragObject);
        }
        boolean accepted = false;
        if (deleteDropTarget.isDropEnabled() && deleteDropTarget.willAcceptDrop(dragObject)) {
            // The delete target gets a brief enter and exit before onFlingToDelete, even though
            // the finger never reached it.
            deleteDropTarget.onDragEnter(dragObject);
            deleteDropTarget.onDragExit(dragObject);
            deleteDropTarget.onFlingToDelete(dragObject, (int) x, (int) y, vel);
            accepted = true;
        }
        dragObject.acceptDrop = accepted;
        // The delete target must be a View for this cast; the source is told that this was a fling
        // and whether it was taken.
        dragObject.source.onDropCompleted((View) deleteDropTarget, dragObject, true, accepted);
    }

    private void drop(float x, float y) {
        dragObject.x = (int) x;
        dragObject.y = (int) y;
        final DropTargetListener dropTarget = findDropTarget((int) x, (int) y);
        boolean accepted = false;
        if (dropTarget != null) {
            dragObject.dragComplete = true;
            // Even the target that receives the drop gets onDragExit first, with dragComplete
            // already set.
            dropTarget.onDragExit(dragObject);
            if (dropTarget.willAcceptDrop(dragObject)) {
                dropTarget.onDrop(dragObject);
                accepted = true;
            }
        }
        dragObject.acceptDrop = accepted;
        // With no target under the finger, the source gets a null view and failure.
        dragObject.source.onDropCompleted((View) dropTarget, dragObject, false, accepted);
        Logger.logTagged(TAG, "drop on " + dropTarget + " accepted " + accepted);
    }

    /**
     * The last registered enabled, shown target whose area holds the point.
     */
    private DropTargetListener findDropTarget(int x, int y) {
        // Reuses the rect of getClampedDragLayerPos; both are used in sequence on the same thread.
        final Rect r = rectTemp;
        // Searching backward lets later-registered targets win where their areas overlap.
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            DropTargetListener target = dropTargets.get(i);
            if (!target.isDropEnabled()) {
                continue;
            }
            if (target instanceof View && !((View) target).isShown()) {
                continue;
            }
            target.getDropRect(r);
            if (r.contains(x, y)) {
                return target;
            }
        }
        return null;
    }

    /**
     * The tracker is obtained on the first event of a drag and recycled in endDrag, so its
     * velocity covers only the current drag.
     */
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

    public View getMoveTarget() {
        return moveTarget;
    }

    public int getDragAction() {
        return dragAction;
    }
}
