/*
 * Drop-target button for moving items onto the desk that never accepts a drop itself. Hovering
 * over it for 600 ms prepares the desk controller, shows the desk and shows the drop bar; leaving
 * earlier cancels that. The bar must be given through setDropBar before a drag starts, since
 * onDragStart and the delayed message both use it.
 */
package app.selravio.launcher.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import app.selravio.launcher.R;

import unnamed.DragSource;
import unnamed.DropTargetListener.DragObject;
import unnamed.Logger;

public class DeskDropTarget extends ButtonDropTarget {
    private ColorStateList normalTextColors;
    private TransitionDrawable hoverDrawable;
    private int deskHoverColor;
    private DeskDropTargetBar dropBar;
    /**
     * Message 1 is posted by onDragEnter after a delay and removed by onDragExit, so the desk
     * opens only when the drag rests on the button.
     */
    private final Handler dropBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                launcher.getDeskController().prepareDrop();
                launcher.showDesk();

                dropBar.show();
            }
        }
    };

    public DeskDropTarget(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public DeskDropTarget(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public void setDropBar(DeskDropTargetBar dropBar) {
        this.dropBar = dropBar;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        normalTextColors = getTextColors();
        deskHoverColor = getResources().getColor(R.color.move_desk_hover_color);
        hoverDrawable = (TransitionDrawable) getCurrentDrawable();
    }

    /**
     * The hit area is widened beyond the view's own rect: for a 200 by 60 rect it becomes 400 by
     * 104, 26 px taller above and 18 px below.
     */
    @Override
    public void getDropRect(Rect outRect) {
        super.getDropRect(outRect);
        Logger.logTagged("DropTarget", new StringBuilder("outRect:").append(outRect).toString());
        outRect.top -= 26;
        outRect.bottom += 18;
        outRect.left -= 100;
        outRect.right += 100;
    }

    /**
     * acceptDrop on the drag object is also cleared, so a drop released here is always refused;
     * the desk is reached only through the hover delay.
     */
    @Override
    public boolean willAcceptDrop(DragObject d) {
        d.acceptDrop = false;
        return false;
    }

    private void showHoverState() {
        if (hoverDrawable != null) {
            hoverDrawable.startTransition(transitionDuration);
        }

        setTextColor(deskHoverColor);
    }

    private void clearHoverState() {
        if (hoverDrawable != null) {
            hoverDrawable.resetTransition();
        }

        setTextColor(normalTextColors);
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        // acceptsDrop follows whether the drop bar is currently active.
        acceptsDrop = dropBar.isActive();
    }

    @Override
    public void onDragEnter(DragObject d) {
        super.onDragEnter(d);
        showHoverState();
        dropBarHandler.sendEmptyMessageDelayed(1, 600);
    }

    @Override
    public void onDragExit(DragObject d) {
        super.onDragExit(d);
        // The pending show is cancelled on exit, so a drag that leaves within 600 ms never opens
        // the desk.
        dropBarHandler.removeMessages(1);
        if (!d.dragComplete) {
            clearHoverState();
        } else {
            d.dragView.setColor(hoverColor);
        }
    }

}
