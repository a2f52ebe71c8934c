/*
 * A drop target button that follows each drag through the drag and drop-target callbacks.
 * onDragStart sets acceptsDrop, onHidden and onShown set hidden, and isDropEnabled combines the
 * two, so the target counts only after a drag has started and while the bar shows it. Entering and
 * leaving tint the drag view with hoverColor and clear it again. getDropRect gives the button's
 * bounds in drag-layer coordinates once setLauncher has been called, and getIconRect builds on it
 * to find where a dragged view shrinks to.
 */
package app.selravio.launcher.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.screen.DragLayer;

import unnamed.DragController;
import unnamed.DragSource;
import unnamed.DropTargetListener;

/**
 * A labelled target of the drop target bar. As it is, it takes part in every drag and refuses
 * every drop (the cancel target); subclasses decide what they take.
 */
public class ButtonDropTarget extends TextView implements DropTargetListener, DragController.DragListener {

    /**
     * Set once to 250 in the constructor.
     */
    protected final int transitionDuration;
    protected Launcher launcher;
    protected DragController dragController;
    protected DropTargetBar dropTargetBar;
    /** Whether the target takes part in the current drag. */
    protected boolean acceptsDrop;
    /**
     * Tint for the drag view while it hovers here; at 0, entering and leaving both set the same
     * colour.
     */
    protected int hoverColor = 0;
    private boolean hidden;

    public ButtonDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        transitionDuration = 250;
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        // The drag controller is fetched once here, and a null launcher throws.
        this.dragController = launcher.getDragController();
    }

    public void setDropTargetBar(DropTargetBar dropTargetBar) {
        this.dropTargetBar = dropTargetBar;
    }

    /**
     * While hidden, isDropEnabled returns false even during a drag.
     */
    public void onHidden() {
        hidden = true;
    }

    public void onShown() {
        hidden = false;
    }

    /**
     * The drawable before the label.
     */
    protected Drawable getCurrentDrawable() {
        // Relative drawables (start, top, end, bottom) come first, so a start drawable wins; then
        // the absolute ones (left, top, right, bottom). Returns null when none is set.
        Drawable[] drawables = getCompoundDrawablesRelative();
        for (Drawable d : drawables) {
            if (d != null) {
                return d;
            }
        }
        drawables = getCompoundDrawables();
        for (Drawable d : drawables) {
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    @Override
    public boolean isDropEnabled() {
        return acceptsDrop && !hidden;
    }

    @Override
    public boolean willAcceptDrop(DragObject d) {
        // Refuses every drop, so this class on its own is only a cancel target.
        return false;
    }

    @Override
    public void onDrop(DragObject d) {
    }

    @Override
    public void onDragEnter(DragObject d) {
        // The drag view can be null, so it is tinted only when present.
        if (d.dragView != null) {
            d.dragView.setColor(hoverColor);
        }
    }

    @Override
    public void onDragOver(DragObject d) {
    }

    @Override
    public void onDragExit(DragObject d) {
        if (d.dragView != null) {
            // 0 clears the hover tint.
            d.dragView.setColor(0);
        }
    }

    @Override
    public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // Set at every drag start, whatever the source or item.
        acceptsDrop = true;
    }

    @Override
    public void onDragEnd() {
    }

    @Override
    public void getDropRect(Rect outRect) {
        // With no launcher or drag layer, this falls back to the hit rect, which is in the
        // parent's coordinates.
        DragLayer dragLayer = launcher != null ? launcher.getDragLayer() : null;
        if (dragLayer != null) {
            dragLayer.getDescendantRectRelativeToSelf(this, outRect);
        } else {
            getHitRect(outRect);
        }
    }

    /**
     * Where a view of the given size lands when it shrinks into this target's icon, in the drag
     * layer.
     */
    protected Rect getIconRect(int viewWidth, int viewHeight, int drawableWidth, int drawableHeight) {
        Rect to = new Rect();
        getDropRect(to);
        final int width = drawableWidth;
        final int height = drawableHeight;
        final int left = to.left + getPaddingLeft();
        // The icon starts at the left padding and is centred in the measured height.
        final int top = to.top + (getMeasuredHeight() - height) / 2;
        to.set(left, top, left + width, top + height);
        // The view shrinks about its centre onto the icon.
        final int xOffset = -(viewWidth - width) / 2;
        final int yOffset = -(viewHeight - height) / 2;
        to.offset(xOffset, yOffset);
        return to;
    }
}
