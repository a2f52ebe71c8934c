package unnamed;

import android.view.animation.Animation;

/**
 * An Animation.AnimationListener whose callbacks do nothing, so a caller overrides only the ones
 * it needs.
 */
public class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
