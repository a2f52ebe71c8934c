/*
 * Slides a bar up into view with a fade while a drag that started in the drawer workspace is in
 * progress, and slides it back down when that drag ends. setup registers the bar and its single
 * desk target with the drag controller. onFinishInflate finds that target and, after the first
 * layout, parks the bar one height below its place at zero alpha and builds the show and hide
 * animators. show, onDragStart and onDragEnd start those animators, so they depend on the posted
 * layout step having run first.
 */
package app.selravio.launcher.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;
import app.selravio.launcher.screen.DrawerWorkspace;

import unnamed.DragController;
import unnamed.DragSource;
import unnamed.LauncherViewPropertyAnimator;

public class DeskDropTargetBar extends LinearLayout implements DragController.DragListener {
    /**
     * When set, the next onDragEnd skips the hide animation and clears this flag instead.
     */
    private boolean suppressHide = false;
    /**
     * True only between a drawer-workspace drag start and the following drag end; isActive reports
     * it.
     */
    boolean dragActive = false;
    /**
     * Measured height of the bar, used as the off-screen translationY for the hidden state.
     */
    private int barHeight;
    private Launcher launcher;
    private DeskDropTarget deskDropTarget;
    LauncherViewPropertyAnimator showAnimator;
    LauncherViewPropertyAnimator hideAnimator;
    private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

    public DeskDropTargetBar(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DeskDropTargetBar(final Context context, final AttributeSet attributeSet, final int n) {
        super(context, attributeSet, n);
    }

    /**
     * Must run after inflation, because deskDropTarget is looked up in onFinishInflate.
     */
    public void setup(final Launcher launcher, final DragController dragController) {
        this.launcher = launcher;
        dragController.addDragListener(this);
        // The desk target both listens for drag events and accepts drops; it is also given the
        // launcher and a back-reference to this bar.
        dragController.addDragListener(this.deskDropTarget);
        dragController.addDropTarget(this.deskDropTarget);
        this.deskDropTarget.setLauncher(launcher);
        this.deskDropTarget.setDropBar(this);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.deskDropTarget = (DeskDropTarget) this.findViewById(R.id.desk_target_text);
        // The bar height is only known after layout, so the animators are built then.
        this.post(new Runnable() {
            @Override
            public void run() {
                barHeight = DeskDropTargetBar.this.getHeight();
                // This start position equals the hide animator's end state, so the first show
                // slides up from exactly where a hide leaves the bar; e.g. a 120 px bar starts at
                // translationY 120.
                DeskDropTargetBar.this.setTranslationY((float) barHeight);
                DeskDropTargetBar.this.setAlpha(0.0f);
                initAnimators();
            }
        });
    }

    /**
     * Both animators run 200 ms on an accelerating curve: show ends at alpha 1 and translationY 0,
     * hide at alpha 0 and translationY barHeight. Each end listener drops the hardware layer that
     * is enabled just before start.
     */
    private void initAnimators() {
        (showAnimator = new LauncherViewPropertyAnimator(this)).alpha(1.0f).translationY(0.0f).setDuration(200L).setInterpolator(accelerateInterpolator);
        showAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(final Animator animator) {
                DeskDropTargetBar.this.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
        (hideAnimator = new LauncherViewPropertyAnimator(this)).alpha(0.0f).translationY((float) barHeight).setDuration(200L).setInterpolator(accelerateInterpolator);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(final Animator animator) {
                DeskDropTargetBar.this.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
    }

    public void show() {
        this.enableHardwareLayer(this);
        this.showAnimator.start();
    }

    private void enableHardwareLayer(final View view) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private boolean isDrawerWorkspace(final DragSource source) {
        return source instanceof DrawerWorkspace;
    }

    public boolean isActive() {
        return this.dragActive;
    }

    @Override
    public void onDragStart(final DragSource source, final Object o, final int dragDirection) {
        // Drags from other sources leave dragActive false, so the bar stays hidden.
        if (this.isDrawerWorkspace(source)) {
            this.dragActive = true;
        }
        if (this.dragActive) {
            this.enableHardwareLayer(this);
            this.showAnimator.start();
        }
    }

    @Override
    public void onDragEnd() {
        // No hide is played when the bar was never shown for this drag.
        if (this.dragActive) {
            if (!this.suppressHide) {
                this.enableHardwareLayer(this);
                this.hideAnimator.start();
            } else {
                this.suppressHide = false;
            }
        }
        // Cleared in every case so the next drag starts from the hidden state.
        this.dragActive = false;
    }
}
