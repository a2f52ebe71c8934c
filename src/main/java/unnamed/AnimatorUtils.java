/*
 * Keeps a static record of which animators are currently running, and creates animators that join
 * that record so they can all be canceled at once. The factory methods build an AnimatorSet,
 * ValueAnimator or ObjectAnimator and pass it through track, which attaches one shared listener.
 * That listener adds an animator to runningAnimators when it starts and removes it when it ends or
 * is canceled, and cancelRunningAnimators walks that set. startOnFirstDraw defers starting an
 * animator until its view has drawn once.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashSet;

public class AnimatorUtils {
    /**
     * Holds animators that have started and not yet ended or been canceled, but only those
     * registered through track. It is a plain HashSet, so every update and read assumes a single
     * thread, such as the UI thread.
     */
    static HashSet<Animator> runningAnimators = new HashSet<>();

    /**
     * One listener instance is shared by every tracked animator. It keys purely on the animator
     * passed in, so one listener can serve any number of animators.
     */
    static Animator.AnimatorListener trackingListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            runningAnimators.add(animation);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            runningAnimators.remove(animation);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            runningAnimators.remove(animation);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Attaching the listener must happen before start(); an animator tracked after it has started
     * is not recorded until its next start.
     */
    public static void track(Animator animator) {
        animator.addListener(trackingListener);
    }

    /**
     * Starts the animator only after the view that it's animating has been drawn once.
     */
    public static void startOnFirstDraw(final Animator animator, final View view) {
        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
            private boolean drawn = false;

            @Override
            public void onDraw() {
                if (drawn) {
                    return;
                }
                // Only start animator on first frame
                drawn = true;
                // An animator with zero duration is never started, although the listener below is
                // still removed.
                if (animator.getDuration() != 0)
                {
                    animator.start();
                }
                final ViewTreeObserver.OnDrawListener listener = this;
                // The listener is not removed directly inside onDraw, because the platform rejects
                // removing an OnDrawListener during draw dispatch. The observer is fetched again
                // rather than reusing the captured one, which may no longer be alive by the time
                // the posted runnable runs.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.getViewTreeObserver().removeOnDrawListener(listener);
                    }
                });
            }
        });
    }

    /**
     * 取消所有正在运行的动画
     */
    public static void cancelRunningAnimators() {
        // Iterating over a copy is required because cancel() calls onAnimationCancel, which
        // removes the animator from runningAnimators; iterating the live set would throw
        // ConcurrentModificationException.
        HashSet<Animator> animCopy = new HashSet<>(runningAnimators);
        for (Animator a : animCopy) {
            if (a.isRunning()) {
                a.cancel();
            } else {
                // Animators still in the set but not running are dropped here, so they do not
                // linger in the set.
                runningAnimators.remove(a);
            }
        }
    }

    public static AnimatorSet createAnimatorSet() {
        AnimatorSet res = new AnimatorSet();
        track(res);
        return res;
    }

    public static ValueAnimator createValueAnimator(View target, float... values) {
        ValueAnimator res = new ValueAnimator();
        res.setFloatValues(values);
        track(res);
        return res;
    }

    public static ObjectAnimator createPropertyAnimator(
            View target, String propertyName, float... values) {
        ObjectAnimator res = new ObjectAnimator();
        res.setTarget(target);
        res.setPropertyName(propertyName);
        res.setFloatValues(values);
        track(res);
        // The helper is constructed with the animator and its view, and its reference is not kept
        // here.
        new AnimatorViewHelper(res, target);
        return res;
    }

    public static ObjectAnimator createHolderAnimator(View target, PropertyValuesHolder... values) {
        ObjectAnimator res = new ObjectAnimator();
        res.setTarget(target);
        res.setValues(values);
        track(res);
        new AnimatorViewHelper(res, target);
        return res;
    }

    public static ObjectAnimator createTargetAnimator(
            Object target, View view, PropertyValuesHolder... values) {
        ObjectAnimator res = new ObjectAnimator();
        res.setTarget(target);
        res.setValues(values);
        track(res);
        new AnimatorViewHelper(res, view);
        return res;
    }
}
