/*
 * Shows one draggable floating button as an overlay window and launches the toolkit screen when it
 * is tapped. attach builds a FrameLayout that wraps a PointImageView and adds it through
 * WindowManager; detach removes it and drops the views. onTouch records where the finger landed
 * inside the view and on screen, and updatePosition turns these into a window position, clamps it
 * to the screen edges, the top strip and the navigation bar, and pushes the layout. A gesture that
 * stays within the touch slop reaches the click listener, while a drag consumes it. Everything but
 * getInstance, attach and detach expects a successful attach first.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.pullring.ToolKitActivity;
import app.selravio.launcher.pullring.view.PointImageView;
import app.selravio.launcher.theme.common.utils.DimenUtils;

import java.lang.reflect.Field;

public class FloatingToolkitButton implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener, View.OnTouchListener {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built object.
     */
    private static volatile FloatingToolkitButton instance = null;

    private final String TAG = FloatingToolkitButton.class.getSimpleName();

    /**
     * Context from the last attach; used for prefs, resources and starting the activity, and
     * compared by reference in attach and isDifferentContext.
     */
    private Context context;
    private WindowManager windowManager;
    /**
     * Kept across drags and reattaches; attach creates it only when null and detach clears it, so
     * after a detach the button returns to its default spot.
     */
    private WindowManager.LayoutParams layoutParams;

    private PointImageView imageView;
    private FrameLayout container;

    /**
     * Set once a move passes the touch slop; onTouch returns it, so after a drag the up event is
     * consumed and no click fires.
     */
    private boolean dragged;

    private int statusBarHeight;

    /**
     * -1 means not yet read; after the first lookup the value is cached, even when it is 0.
     */
    private int navBarHeight = -1;

    /**
     * Read only on ACTION_UP; the edge-snap animation runs only when it is true, otherwise the
     * button stays where it was dropped.
     */
    private boolean snapEnabled = false;

    /**
     * Screen size is read again on every attach. touchPoint and downRawPoint hold raw finger
     * coordinates with the status bar height subtracted from y. downPoint is the finger offset
     * inside the container, which is subtracted so the button does not jump under the finger.
     */
    private Point screenSize = new Point();
    private Point touchPoint = new Point();
    private Point downRawPoint = new Point();
    private Point downPoint = new Point();

    /**
     * One animator for the object's lifetime; each frame feeds onAnimationUpdate.
     */
    private ValueAnimator animator = new ValueAnimator();
    private int touchSlop;
    /**
     * 20dp margin placed around the image inside the container; the clamping math uses it so the
     * image itself, not the transparent margin, stays on screen.
     */
    private int margin;

    /**
     * Touch slop comes from the application instance because no context exists until attach.
     */
    private FloatingToolkitButton() {
        animator.addUpdateListener(this);
        margin = DimenUtils.dp2px(20);
        touchSlop = ViewConfiguration.get(LauncherApp.getInstance()).getScaledTouchSlop();
    }

    public static FloatingToolkitButton getInstance() {
        if (instance == null) {
            synchronized (FloatingToolkitButton.class) {
                if (instance == null) {
                    instance = new FloatingToolkitButton();
                }
            }
        }
        return instance;
    }

    /**
     * A different context first detaches the old window. The window manager and screen size are
     * refreshed on each call, but views are built only when none exist, so a second attach with
     * the same context leaves the existing window in place.
     */
    public void attach(Context ctx) {
        if (ctx != context) {
            instance.detach();
        }
        windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(screenSize);
        context = ctx;
        if (imageView == null && container == null) {
            imageView = new PointImageView(context);
            imageView.resetImage();
            String uri = CommonPrefs.getToolKitImagePath(context);
            // An empty path keeps the reset image; a path starting with http is loaded remotely
            // with the URI as the view tag; anything else is read as a local URI.
            if (!uri.isEmpty()) {
                if (uri.startsWith("http")) {
                    imageView.setTag(uri);
                    imageView.loadImage(uri);
                } else {
                    imageView.setImageFromUri(context, uri);
                }
            }

            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                    CommonPrefs.getToolKitImageWidth(context), CommonPrefs.getToolKitImageHeight(context)
            );
            // The container wraps its content, so the window measures the image size plus twice
            // the margin in each direction.
            frameLayoutParams.setMargins(margin, margin, margin, margin);

            container = new FrameLayout(context);
            container.setOnClickListener(this);
            container.setOnTouchListener(this);
            container.addView(imageView, frameLayoutParams);

            if (layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
                layoutParams.type    = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                layoutParams.format  = PixelFormat.RGBA_8888;
                // Not focusable, so key input keeps going to the window beneath; the layout flags
                // let the window be placed in screen coordinates and partly off screen, which the
                // -margin clamp relies on.
                layoutParams.flags   = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                layoutParams.width   = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height  = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.alpha   = CommonPrefs.getToolKitImageAlpha(context);
                // Puts the image's right edge 10dp in from the screen edge, since the window spans
                // x to x + width + 2 * margin and the image ends at x + margin + width; y places
                // the window 15dp below the status bar.
                layoutParams.x = screenSize.x - CommonPrefs.getToolKitImageWidth(context) - margin - DimenUtils.dp2px(10);
                layoutParams.y = getStatusBarHeight() + DimenUtils.dp2px(15);
            }
            try {
                // A failed add is logged and the views are cleared, so isShowing returns false
                // and the next attach tries again.
                windowManager.addView(container, layoutParams);
            } catch (Exception e) {
                Logger.logVerbose(TAG, e.getMessage());
                imageView = null;
                container = null;
            }
        }
    }

    /**
     * Acts only while both views exist. A failed removal is logged, but the fields are still
     * cleared so isShowing reports false.
     */
    public void detach() {
        if (imageView != null && container != null) {
            try {
                windowManager.removeView(container);
            } catch (Exception e) {
                Logger.logVerbose(TAG, e.getMessage());
            }
            imageView = null;
            container = null;
            layoutParams = null;
        }
    }

    public void setVisibility(int visibility) {
        if (container != null) {
            container.setVisibility(visibility);
        }
    }

    public boolean isShowing() {
        return container != null && imageView != null;
    }

    public boolean isDifferentContext(Context ctx) {
        return context != ctx;
    }

    public void setContainerEnabled(boolean enable) {
        if (container != null) {
            container.setEnabled(enable);
        }
    }

    /**
     * Needs a successful attach, since imageView, container and layoutParams are used without
     * checks. The new size is saved to prefs so the next attach uses it.
     */
    public void updateImage(Drawable drawable, float alpha, int width, int height) {
        imageView.setImageDrawable(drawable);

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                width, height
        );

        frameLayoutParams.setMargins(margin, margin, margin, margin);

        container.updateViewLayout(imageView, frameLayoutParams);

        layoutParams.alpha = alpha;

        layoutParams.width  = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        try {
            windowManager.updateViewLayout(container, layoutParams);
        } catch (Exception e) {
            Logger.logVerbose(TAG, e.getMessage());
        }

        CommonPrefs.setToolKitImageWidth(context, width);
        CommonPrefs.setToolKitImageHeight(context, height);

        // Rebuilds touchPoint from the current window position, so updatePosition keeps x and y
        // and only clamps again with the new size. For example, x 500 with downPoint.x 30 gives
        // touchPoint.x 530, which maps back to 500.
        touchPoint.x = layoutParams.x + downPoint.x;
        touchPoint.y = layoutParams.y + downPoint.y;
        updatePosition();
    }

    /**
     * The duration in milliseconds equals the pixel distance, for example 300ms to move from x 300
     * to 0.
     */
    private void animateTo(int from, int to) {
        animator.setDuration(Math.abs(to - from));
        animator.setIntValues(from, to);
        animator.start();
    }

    /**
     * The window position is the touch point minus the grab offset, then clamped. x = -margin puts
     * the image's left edge at 0, and the right clamp puts its right edge at the screen width. The
     * right check runs after the left one, so it wins if the image is wider than the screen. The
     * top is held at 25dp for the image and the bottom stays above the navigation bar.
     */
    private void updatePosition() {
        layoutParams.x = touchPoint.x - downPoint.x;
        layoutParams.y = touchPoint.y - downPoint.y;

        if ((layoutParams.x + margin) < 0) {
            layoutParams.x = -margin;
        }

        if ((layoutParams.x + imageView.getWidth() + margin) > screenSize.x) {
            layoutParams.x = screenSize.x - imageView.getWidth() - margin;
        }

        if ((layoutParams.y + margin) < DimenUtils.dp2px(25)) {
            layoutParams.y = DimenUtils.dp2px(25) - margin;
        }

        if ((layoutParams.y + imageView.getHeight() + margin) > screenSize.y - getNavigationBarHeight()) {
            layoutParams.y = screenSize.y - getNavigationBarHeight() - imageView.getHeight() - margin;
        }
        try {
            windowManager.updateViewLayout(container, layoutParams);
        } catch (Exception e) {
            Logger.logVerbose(TAG, e.getMessage());
        }
    }

    /**
     * Reads the height through reflection on the framework's internal dimen class and caches it. 0
     * means not yet read or failed, so a failure is retried on each call and 0 is used meanwhile.
     * Needs context, so attach must come first.
     */
    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");

                int id = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    public int getNavigationBarHeight() {
        if (navBarHeight == -1) {
            Resources resources = context.getResources();
            // Looks up the public framework dimen by name and caches the pixel size on first use.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            navBarHeight = resources.getDimensionPixelSize(resourceId);
        }

        return navBarHeight;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Only x is animated; y keeps its last value while updatePosition clamps each frame.
        touchPoint.x = (int) animation.getAnimatedValue();
        updatePosition();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                downPoint.x   = (int) event.getX();
                downPoint.y   = (int) event.getY();
                downRawPoint.x  = (int) event.getRawX();
                // Down and move both subtract the same status bar height, so the slop test
                // compares like with like.
                downRawPoint.y  = (int) (event.getRawY() - getStatusBarHeight());
                touchPoint.x = (int) event.getRawX();
                touchPoint.y = (int) (event.getRawY() - getStatusBarHeight());
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                touchPoint.x = (int) event.getRawX();
                touchPoint.y = (int) (event.getRawY() - getStatusBarHeight());
                // The slop is measured from the down point, not from the last move. With a slop of
                // 24px a 10px wobble does not reposition the button and the gesture can still
                // become a click; past the slop, every move repositions it.
                if (Math.abs(touchPoint.x - downRawPoint.x) > touchSlop || Math.abs(touchPoint.y - downRawPoint.y) > touchSlop) {
                    updatePosition();
                    dragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (snapEnabled) {
                    // A release at or left of the middle snaps to the left edge: on a 1080px
                    // screen x 540 goes to 0 and x 541 goes to 1080. The clamp in updatePosition
                    // then pulls the target back inside the screen.
                    if (touchPoint.x <= screenSize.x / 2) {
                        animateTo(touchPoint.x, 0);
                        touchPoint.x = 0;
                    } else {
                        animateTo(touchPoint.x, screenSize.x);
                        touchPoint.x = screenSize.x;
                    }
                    updatePosition();
                }
                break;
            default:
                break;
        }

        // Returning false while not dragged lets the container handle the events itself, so its
        // click listener can fire.
        return dragged;
    }

    @Override
    public void onClick(View v) {
        ComponentName cn = new ComponentName("app.selravio.launcher", ToolKitActivity.class.getName());
        Intent intent = new Intent();
        intent.setComponent(cn);
        // NEW_TASK is needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Analytics.sendScreen("act_toolkit_image_click", false);
    }
}
