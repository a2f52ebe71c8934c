package unnamed;

import android.graphics.PointF;
import android.graphics.Rect;

import app.selravio.launcher.drag.DragView;

/**
 * A view that dragged items can be dropped on.
 */
public interface DropTargetListener {

    /**
     * Everything about one drag: where the finger is, what is dragged and from where.
     */
    class DragObject {
        public int x = -1;
        public int y = -1;

        /** Where the finger is inside the dragged view. */
        public int xOffset = -1;
        public int yOffset = -1;

        /** The drop has happened; the drag view is about to go. */
        public boolean dragComplete = false;

        /** The target the drop ended on took it. */
        public boolean acceptDrop = false;

        /** The view that follows the finger. */
        public DragView dragView = null;

        /** The item being dragged. */
        public Object dragInfo = null;

        /** Where the drag started. */
        public DragSource source = null;

        /** The target animates the drag view away itself, so the controller leaves it. */
        public boolean deferDragViewCleanup = false;

        /** The drag was cancelled. */
        public boolean cancelled = false;

        public DragObject() {
        }
    }

    /**
     * Whether the target takes part in this drag at all.
     */
    boolean isDropEnabled();

    /**
     * Whether a drop of this drag here would be taken.
     */
    boolean willAcceptDrop(DragObject dragObject);

    void onDrop(DragObject dragObject);

    void onDragEnter(DragObject dragObject);

    void onDragOver(DragObject dragObject);

    void onDragExit(DragObject dragObject);

    /**
     * A drag was flung toward the delete target (x, y: where the fling started).
     */
    void onFlingToDelete(DragObject dragObject, int x, int y, PointF vec);

    /**
     * The area of the target in the drag layer's coordinates.
     */
    void getDropRect(Rect outRect);
}
