/*
 * Plays a boost effect over an icon with two stacked image views, a background and a light
 * overlay. startBoost runs the boost set on the background and a pulsing shrink on the light. When
 * the boost set ends, the background switches to a star image and runs a short star set, then its
 * resting image returns. A BoosterListener hears onStart when the boost set begins and onEnd when
 * the star set finishes. setPosition supplies inset bounds that onLayout applies to both children.
 */
package app.selravio.launcher.actionicon.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.common.utils.DimenUtils;

public class RamBoosterAnimationView extends RelativeLayout {

    /**
     * Added first, so it sits beneath lightView; it carries the boost and star animations, and its
     * image changes with each stage.
     */
    private ImageView backgroundView;
    private ImageView lightView;

    /**
     * Used only on lightView; its end hides the light.
     */
    private Animation shrinkAnimation;

    private Animation expandAnimation;
    private Animation spinAnimation;

    private Animation vanishAnimation;
    private Animation fadeAnimation;

    private Animation longSpinAnimation;
    private Animation shrinkBackAnimation;

    /**
     * Built with shareInterpolator false; the set lasts 2250 ms, when vanish, fade and longSpin,
     * the latest children, finish.
     */
    private AnimationSet boostAnimationSet;

    private Animation halfSpinAnimation;
    private Animation starFadeAnimation;
    private AnimationSet starAnimationSet;

    /**
     * May be null; each callback checks before use.
     */
    private BoosterListener animationListener;

    public interface BoosterListener {
        public void onStart();

        public void onEnd();
    }

    public RamBoosterAnimationView(Context context) {
        this(context, null);
    }

    public RamBoosterAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initViews creates bounds, which onLayout reads.
        initViews();
        setAnimation();
    }

    private void initViews() {
        backgroundView = new ImageView(getContext());
        backgroundView.setImageResource(R.drawable.boost_bg);
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        lightView = new ImageView(getContext());
        lightView.setVisibility(View.INVISIBLE);
        lightView.setImageResource(R.drawable.ram_booster_light_animation_img);

        this.addView(backgroundView);
        this.addView(lightView);

        bounds = new Rect();
    }

    public void setAnimation() {
        boostAnimationSet = new AnimationSet(false);
        starAnimationSet = new AnimationSet(false);
        // Shrinks to 30% around the centre in 375 ms; a repeat count of 2 gives three runs, about
        // 1125 ms, each restarting from full size.
        shrinkAnimation = new ScaleAnimation(1f, 0.3f, 1f, 0.3f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnimation.setDuration(375);
        shrinkAnimation.setRepeatCount(2);
        shrinkAnimation.setRepeatMode(Animation.RESTART);
        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the light once all three runs end; startBoost makes it visible again.
                lightView.setVisibility(View.GONE);
            }
        });

        expandAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        expandAnimation.setDuration(750);

        // Ten turns in 750 ms; longSpin then adds thirty more from 750 to 2250 ms.
        spinAnimation = new RotateAnimation(0f, 360f * 10, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(750);
        longSpinAnimation = new RotateAnimation(0f, 360f * 30,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        longSpinAnimation.setDuration(1500);
        longSpinAnimation.setStartOffset(750);

        // Runs from 750 to 1500 ms, taking the scale from 1.2 back to 1.
        shrinkBackAnimation = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkBackAnimation.setStartOffset(750);
        shrinkBackAnimation.setDuration(750);

        // Vanish and fade share 1500 to 2250 ms, so the image shrinks to nothing while turning
        // transparent.
        vanishAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        vanishAnimation.setStartOffset(1500);
        vanishAnimation.setDuration(750);

        fadeAnimation = new AlphaAnimation(1f, 0f);
        fadeAnimation.setStartOffset(1500);
        fadeAnimation.setDuration(750);

        boostAnimationSet.addAnimation(expandAnimation);
        boostAnimationSet.addAnimation(spinAnimation);
        boostAnimationSet.addAnimation(vanishAnimation);
        boostAnimationSet.addAnimation(longSpinAnimation);
        boostAnimationSet.addAnimation(fadeAnimation);
        boostAnimationSet.addAnimation(shrinkBackAnimation);

        // Star stage: half a turn and a fade to transparent together over 500 ms.
        halfSpinAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        halfSpinAnimation.setDuration(500);
        starFadeAnimation = new AlphaAnimation(1f, 0f);
        starFadeAnimation.setDuration(500);
        starAnimationSet.addAnimation(halfSpinAnimation);
        starAnimationSet.addAnimation(starFadeAnimation);
        boostAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (animationListener != null) {
                    animationListener.onStart();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The star image is set before the star set starts, so it is what spins and fades.
                backgroundView.setImageResource(R.drawable.ram_booster_star_img);
                backgroundView.startAnimation(starAnimationSet);
            }
        });
        starAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restores the resting image; onEnd is sent only here, not when the boost set
                // ends.
                backgroundView.setImageResource(R.drawable.boost_bg);
                if (animationListener != null) {
                    animationListener.onEnd();
                }
            }
        });
    }

    private Rect bounds;

    public void setPosition(Rect boundView) {
        // Insets by 18 dp on each side, 4 dp at top and 22 dp at bottom; if dp2px(18f) gives 36, a
        // left of 100 becomes 136.
        bounds.left = boundView.left + DimenUtils.dp2px(18f);
        bounds.right = boundView.right - DimenUtils.dp2px(18f);
        bounds.top = boundView.top + DimenUtils.dp2px(4f);
        bounds.bottom = boundView.bottom - DimenUtils.dp2px(22f);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Before setPosition, bounds is an empty Rect at the origin, so the children get zero
        // size.
        if (bounds == null) {
            return;
        }
        for (int i = 0; i < this.getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child gets the same rect, replacing the positions RelativeLayout just computed.
            child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }

    public void startBoost() {
        backgroundView.startAnimation(boostAnimationSet);
        backgroundView.setImageResource(R.drawable.ram_booster_animation_img);
        lightView.setVisibility(View.VISIBLE);
        lightView.startAnimation(shrinkAnimation);
    }

    public void setOnAnimationListener(BoosterListener listener) {
        this.animationListener = listener;
    }

    /**
     * Lasts only until a boost's star set ends, which resets the image to boost_bg.
     */
    public void setIconImage(int imageId) {
        backgroundView.setImageResource(imageId);
    }
}
