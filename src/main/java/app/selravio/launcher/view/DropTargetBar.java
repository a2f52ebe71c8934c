/*
 * Shows a bar holding info, delete and cancel drop targets while a drag is in progress, and hides
 * it when the drag ends. setup registers the bar and all three targets with the drag controller;
 * onFinishInflate must run first, since it finds the targets and builds the single animator. That
 * animator either slides the bar down from one bar height above or fades it in, chosen by a
 * boolean resource, and hiding plays it in reverse. The launcher's dragging flag is raised when a
 * show is scheduled and lowered 80 ms after each drag end.
 */
package app.selravio.launcher.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;
import app.selravio.launcher.screen.DrawerWorkspace;
import app.selravio.launcher.screen.Folder;

import unnamed.AnimatorUtils;
import unnamed.AppCore;
import unnamed.DragController;
import unnamed.DragSource;
import unnamed.FolderInfo;

public class DropTargetBar extends FrameLayout implements DragController.DragListener {

    private Launcher launcher;
    private View dragTargetBarView;
    private ButtonDropTarget deleteTarget;
    private ButtonDropTarget infoTarget;
    private ButtonDropTarget cancelTarget;

    private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
    /**
     * One animator serves both directions: start shows the bar, reverse hides it.
     */
    private ObjectAnimator transitionAnimator;
    /**
     * Bar height from the device profile, used only by the slide variant.
     */
    private int transitionOffset;
    private boolean useDownTransition;

    /**
     * Set by suppressHideOnDragEnd; the next onDragEnd then leaves the bar shown and resets the
     * flag.
     */
    private boolean suppressHide = false;
    /**
     * True from the moment a show is scheduled until a hide runs; the delayed show re-checks it,
     * so a drag ending within 20 ms never shows the bar.
     */
    boolean dragActive = false;

    public DropTargetBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropTargetBar(Context context, AttributeSet attrs , int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(Launcher launcher, DragController dragController) {
        this.launcher = launcher;
        dragController.addDragListener(this);

        dragController.addDragListener(infoTarget);
        dragController.addDragListener(deleteTarget);
        dragController.addDragListener(cancelTarget);

        dragController.addDropTarget(infoTarget);
        dragController.addDropTarget(deleteTarget);
        dragController.addDropTarget(cancelTarget);

        // The delete target is also handed to the controller by a separate setter, beyond its
        // normal drop-target registration.
        dragController.setDeleteDropTarget(deleteTarget);

        infoTarget.setLauncher(launcher);
        deleteTarget.setLauncher(launcher);
        cancelTarget.setLauncher(launcher);
    }

    /**
     * Hides info and delete by collapsing their parent containers and leaves only cancel visible.
     */
    public void showCancelOnly() {
        ((ViewGroup) infoTarget.getParent()).setVisibility(View.GONE);
        infoTarget.onHidden();

        ((ViewGroup) deleteTarget.getParent()).setVisibility(View.GONE);
        deleteTarget.onHidden();

        ((ViewGroup) cancelTarget.getParent()).setVisibility(View.VISIBLE);
        cancelTarget.onShown();

        // If a drag already set dragActive, the bar is shown or scheduled, so only the visible
        // targets change here.
        if (!dragActive) {
            showDelayed();
        }
    }

    private void showDelayed() {
        launcher.setDragging(true);

        dragActive = true;

        postDelayed(new Runnable() {
            public void run() {
                if (dragActive) {
                    enableHardwareLayer(dragTargetBarView);
                    transitionAnimator.start();
                }
            }
        }, 20);
    }

    private void enableHardwareLayer(View view) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Each run lasts 200 ms on an accelerating curve and ends by dropping the hardware layer
     * enabled just before start or reverse.
     */
    private void configureAnimator(ObjectAnimator animator, final View view) {
        animator.setInterpolator(accelerateInterpolator);
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        dragTargetBarView = findViewById(R.id.drag_target_bar);

        infoTarget = (ButtonDropTarget)dragTargetBarView.findViewById(R.id.info_target_text);
        deleteTarget = (ButtonDropTarget)dragTargetBarView.findViewById(R.id.delete_target_text);
        cancelTarget = (ButtonDropTarget)dragTargetBarView.findViewById(R.id.cancel_target_text);

        infoTarget.setDropTargetBar(this);
        deleteTarget.setDropTargetBar(this);
        cancelTarget.setDropTargetBar(this);

        useDownTransition = getResources().getBoolean(R.bool.config_useDropTargetDownTransition);
    
        if (useDownTransition) {
            transitionOffset = AppCore.getInstance().getDeviceProfile().dropTargetBarHeight;
            
            // Slide variant: e.g. a 96 px bar starts at translationY -96, fully above, and the
            // animator moves it to 0.
            dragTargetBarView.setTranslationY(-transitionOffset);
            this.transitionAnimator = AnimatorUtils.createPropertyAnimator(dragTargetBarView, "translationY", new float[] { -transitionOffset, 0 });
        }
        else {
            // Fade variant starts fully transparent and animates alpha from 0 to 1.
            dragTargetBarView.setAlpha(0);
            this.transitionAnimator = AnimatorUtils.createPropertyAnimator(dragTargetBarView, "alpha", new float[] { 0, 1 });
        }
    
        configureAnimator(transitionAnimator, dragTargetBarView);
    }

    /**
     * Unlike onDragEnd, this leaves dragActive and the launcher's dragging flag unchanged.
     */
    public void hideBar() {
        enableHardwareLayer(dragTargetBarView);
        transitionAnimator.reverse();
    }

    private boolean isFolderBlocking(DragSource source) {
       // A folder can ask that the bar not appear for drags starting in it.
       return ((source instanceof Folder) && ((Folder) source).isDropTargetBarSuppressed());
    }

    private boolean isDrawerWorkspaceItem(DragSource source, Object o) {
        // Folder drags from the drawer workspace never show this bar.
        return ((source instanceof DrawerWorkspace) && (o instanceof FolderInfo));
    }

    @Override
    public void onDragStart(DragSource source, Object o, int dragAction) {
        // Either exception leaves dragActive false, so the matching onDragEnd only lowers the
        // launcher's dragging flag.
        if (!isDrawerWorkspaceItem(source, o)) {
            if (!isFolderBlocking(source)) {
                launcher.setDragging(true);

                dragActive = true;

                postDelayed(new Runnable() {
                    public void run() {
                        if (dragActive) {
                            enableHardwareLayer(dragTargetBarView);
                            transitionAnimator.start();
                        }
                    }
                }, 20);
            }
        }
    }

    public void suppressHideOnDragEnd() {
        suppressHide = true;
    }

    @Override
    public void onDragEnd() {
        // Runs on every drag end, even when the bar was never shown.
        this.postDelayed(new Runnable() {
            public void run() {
                launcher.setDragging(false);
            }
        }, 80);

        // With suppressHide set, the bar stays shown and dragActive stays true; the flag is
        // consumed, so only one drag end is skipped.
        if (!suppressHide) {
            if (dragActive) {
                enableHardwareLayer(dragTargetBarView);
                transitionAnimator.reverse();

                dragActive = false;
            }
        } else {
            suppressHide = false;
        }
    }

    /**
     * A fixed value matching the 200 ms set in configureAnimator; neither getter reads the
     * animator.
     */
    public int getTransitionInDuration() {
        return 200;
    }

    public int getTransitionOutDuration() {
        return 175;
    }
}
