package unnamed;

import android.view.View;

/**
 * A view that items can be dragged from.
 */
public interface DragSource {

    /**
     * Whether a fling of a dragged item may delete it.
     */
    boolean supportsFlingToDelete();

    /**
     * Called once a fling to delete has been handled.
     */
    void onFlingToDeleteCompleted();

    /**
     * Called when the drag of an item from this source ends: on target, or with no target when
     * the drop missed or was refused; success tells whether the target took the item.
     */
    void onDropCompleted(View target, DropTargetListener.DragObject d, boolean isFlingToDelete,
                         boolean success);
}
