package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Gives the animated view a hardware layer while the animator runs, and takes it off at the end.
 */
public class AnimatorViewHelper extends AnimatorListenerAdapter {
    private final View target;
    private boolean layerAdded;

    public AnimatorViewHelper(Animator animator, View target) {
        this.target = target;
        animator.addListener(this);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (target != null && target.getLayerType() == View.LAYER_TYPE_NONE) {
            target.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            layerAdded = true;
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (layerAdded) {
            target.setLayerType(View.LAYER_TYPE_NONE, null);
            layerAdded = false;
        }
    }
}
