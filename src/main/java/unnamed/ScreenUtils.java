/*
 * Reads display size and density from the default display of the window service. Works out the
 * height taken by the status bar from the visible window frame or from the system
 * status_bar_height dimension.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.selravio.launcher.LauncherApp;

public class ScreenUtils {
    public static Rect visibleFrame;

    /**
     * "window" is the value of Context.WINDOW_SERVICE.
     */
    public static Display getDisplay(Context ctx) {
        WindowManager windowManager = (WindowManager) ctx.getSystemService("window");
        return windowManager.getDefaultDisplay();
    }

    /**
     * App-area size as the platform reports it, which can leave out areas such as a navigation
     * bar; the getReal variants below include them.
     */
    public static int getScreenWidth(Context ctx) {
        return getDisplay(ctx).getWidth();
    }

    public static int getScreenHeight(Context ctx) {
        return getDisplay(ctx).getHeight();
    }

    public static int getRealScreenWidth(Context ctx) {
        Display display = getDisplay(ctx);
        // getRealMetrics needs API 17; older devices fall back to the app-area size.
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            return metrics.widthPixels;
        }
        return display.getWidth();
    }

    public static int getRealScreenHeight(Context ctx) {
        Display display = getDisplay(ctx);
        if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            return metrics.heightPixels;
        }
        return display.getHeight();
    }

    public static float getScreenDensity(Context ctx) {
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplay(ctx).getMetrics(metrics);
        return metrics.density;
    }

    /**
     * Reuses one static Rect across calls. A top of zero or less falls back to the system
     * status_bar_height dimension; if that resource is missing, the non-positive top is returned.
     */
    public static int getVisibleTopOffset(Activity activity) {
        if (visibleFrame == null) {
            visibleFrame = new Rect();
        }
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        int topInset = visibleFrame.top;
        if (topInset <= 0) {
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                topInset = activity.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return topInset;
    }

    /**
     * Reads the dimension through the application's resources and returns 0 when the system
     * resource is not found.
     */
    public static int getStatusBarHeight() {
        int resourceId = LauncherApp.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return LauncherApp.getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
