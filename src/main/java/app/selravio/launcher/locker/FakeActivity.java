/*
 * Full-screen activity that consumes all key input. The locker service starts it next to its
 * overlay window and finishes it again when the overlay is hidden. launch starts an instance in a
 * new task with no animation. onCreate records that instance in a static field, so dismiss can
 * finish it from any Context without holding a handle to it. Every key event is consumed, and a
 * touch that reaches the activity finishes it.
 */
package app.selravio.launcher.locker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class FakeActivity extends Activity
{


    /**
     * Most recently created instance, or null. dismiss reads it, and onDestroy clears it only
     * while it still points at the instance being destroyed.
     */
    private static Activity activity = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        activity = this;
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Immersive sticky mode keeps the status and navigation bars hidden, and the layout
        // extends under them.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A newer instance may already have replaced the reference. Clearing it unconditionally
        // would leave dismiss unable to finish that newer instance.
        if (activity == this)
        {
            activity = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event)
    {
        // Returning true marks every key, back included, as handled, so no key is passed on.
        return true;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        finish();
        return super.onTouchEvent(event);
    }

    public static final void launch(final Context context)
    {
        Intent intent = new Intent(context, FakeActivity.class);
        // NEW_TASK is needed because the service calls launch with a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    public static final void dismiss(final Context context)
    {
        if (activity != null)
        {
            try
            {
                activity.finish();
                // Zero resources suppress the exit transition, so the screen closes without
                // animating.
                activity.overridePendingTransition(0, 0);
            }
            catch (final Exception e)
            {

            }
        }
    }

}
