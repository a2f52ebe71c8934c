/*
 * Animates a view's alpha and translationY, each only if its target was set through alpha or
 * translationY. The animator itself runs a fraction from 0 to 1, and each update maps that
 * fraction from the values the view had at start onto the targets. Because the start values are
 * read on every start, one instance can be kept and started again from wherever the view is then.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * An Animator that moves a view's alpha and translationY from their values at start to the
 * targets given, so it can be kept and started again.
 */
public class LauncherViewPropertyAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
    private final View target;
    private boolean hasAlpha;
    private boolean hasTranslationY;
    private float toAlpha;
    private float toTranslationY;
    private float fromAlpha;
    private float fromTranslationY;

    public LauncherViewPropertyAnimator(View target) {
        this.target = target;
        // The 0 to 1 range is only a fraction: onAnimationUpdate turns it into property values, so
        // one timeline drives both properties together.
        setFloatValues(0f, 1f);
        addUpdateListener(this);
    }

    public LauncherViewPropertyAnimator alpha(float value) {
        hasAlpha = true;
        toAlpha = value;
        return this;
    }

    public LauncherViewPropertyAnimator translationY(float value) {
        hasTranslationY = true;
        toTranslationY = value;
        return this;
    }

    @Override
    public LauncherViewPropertyAnimator setDuration(long duration) {
        super.setDuration(duration);
        return this;
    }

    @Override
    public void start() {
        // The start values are read here rather than in the constructor, so a restart begins from
        // the view's current state.
        fromAlpha = target.getAlpha();
        fromTranslationY = target.getTranslationY();
        super.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Example: fromAlpha 0.2, toAlpha 1 and fraction 0.5 give 0.2 + 0.8 * 0.5 = 0.6.
        float f = (Float) animation.getAnimatedValue();
        if (hasAlpha) {
            target.setAlpha(fromAlpha + (toAlpha - fromAlpha) * f);
        }
        if (hasTranslationY) {
            target.setTranslationY(fromTranslationY + (toTranslationY - fromTranslationY) * f);
        }
    }
}
