package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A short bounce: from its (fromX, fromY) offset the view moves down by strength * distance and
 * back along a half sine over the duration. Repeat count and mode come from the caller.
 */
public class ShakeAnimation extends Animation {
    private final float strength;
    private final float fromX;
    private final float fromY;
    private final float distance;

    public ShakeAnimation(float strength, float fromX, float fromY, float distance) {
        this.strength = strength;
        this.fromX = fromX;
        this.fromY = fromY;
        this.distance = distance;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float swing = (float) Math.sin(Math.PI * interpolatedTime) * strength * distance;
        t.getMatrix().setTranslate(fromX, fromY + swing);
    }
}
