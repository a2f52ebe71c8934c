/*
 * Checks AnimatorUtils.startOnFirstDraw with a zero-length animator. After a draw is dispatched,
 * the animator has not started and the view tree's draw-listener count is back to its earlier
 * value. drawListeners reads the observer's private listener list by reflection and counts a null
 * list as zero.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Starting an animator on a view's first drawn frame. */
@RunWith(RobolectricTestRunner.class)
public class AnimatorUtilsTest {
    private static int drawListeners(ViewTreeObserver observer) {
        List<?> listeners = ReflectionHelpers.getField(observer, "mOnDrawListeners");
        return listeners == null ? 0 : listeners.size();
    }

    @Test
    public void zeroDurationAnimatorIsNotStartedAndItsDrawListenerGoes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        // Idling first lets the activity's own layout and draw settle, so the count taken next
        // excludes anything the activity added.
        shadowOf(Looper.getMainLooper()).idle();
        ViewTreeObserver observer = view.getViewTreeObserver();
        int before = drawListeners(observer);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(0);
        AnimatorUtils.startOnFirstDraw(animator, view);
        // Dispatching a draw by hand runs the listener that startOnFirstDraw added. The idle that
        // follows runs anything that listener posted.
        observer.dispatchOnDraw();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(animator.isStarted());
        assertEquals(before, drawListeners(observer));
    }
}
