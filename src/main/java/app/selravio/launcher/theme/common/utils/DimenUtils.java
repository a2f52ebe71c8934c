/*
 * Converts between dp, sp and pixels, and answers screen-size and density questions, all from one
 * DisplayMetrics taken from the application's resources when the class loads. It also edits views'
 * layout params in place. These helpers read -3 as "no value given": the update helpers then keep
 * the current value, createLayout keeps wrap_content and createListviewLayout uses -1. Margin
 * changes only reach views whose params are RelativeLayout, LinearLayout or FrameLayout params.
 * Status bar height comes either from the activity window's visible frame or from a reflected
 * platform dimension, and content height subtracts it from the metrics' height.
 */
package app.selravio.launcher.theme.common.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.lang.reflect.Field;

import app.selravio.launcher.LauncherApp;

/**
 * 自适应工具类.
 */
public class DimenUtils {

    private static final int DP_TO_PX = TypedValue.COMPLEX_UNIT_DIP;
    private static final int SP_TO_PX = TypedValue.COMPLEX_UNIT_SP;
    /**
     * 6 and 7 sit above TypedValue's own unit codes, 0 through 5, so applyDimension's switch can
     * tell these private reverse conversions apart from the platform units.
     */
    private static final int PX_TO_DP = 6;
    private static final int PX_TO_SP = 7;

    public static final int DENSITY_LOW = 120;
    public static final int DENSITY_MEDIUM = 160;
    public static final int DENSITY_HIGH = 240;
    public static final int DENSITY_XHIGH = 320;
    public static final int DENSITY_XXHIGH = 400;
    /**
     * Resource qualifier for ~640dpi resources.
     */
    public static final int DENSITY_XXXHIGH = 640;


    /**
     * Read once during class initialization, so LauncherApp.getInstance() must already return the
     * application before any DimenUtils member is first used; otherwise initialization fails.
     */
    private static DisplayMetrics mMetrics = LauncherApp.getInstance().getResources().getDisplayMetrics();

    /**
     * dp and sp go through the platform's TypedValue.applyDimension; the two reverse cases divide
     * by density or scaledDensity, and any other unit code returns 0.
     */
    private static float applyDimension(int unit, float value, DisplayMetrics metrics) {
        switch (unit) {
            case DP_TO_PX:
            case SP_TO_PX:
                return TypedValue.applyDimension(unit, value, metrics);

            case PX_TO_DP:
                return value / metrics.density;

            case PX_TO_SP:
                return value / metrics.scaledDensity;

            default:
                return 0;
        }
    }

    public static int dp2px(float dp) {
        // The int cast truncates toward zero: 3 dp at density 1.5 is 4.5 px, which becomes 4.
        return (int) applyDimension(DP_TO_PX, dp, mMetrics);
    }

    public static int sp2px(float sp) {
        return (int) applyDimension(SP_TO_PX, sp, mMetrics);
    }

    public static int px2dp(float px) {
        // For example, 100 px at density 3.0 gives 33.33, which becomes 33 dp.
        return (int) applyDimension(PX_TO_DP, px, mMetrics);
    }

    public static int px2sp(float px) {
        return (int) applyDimension(PX_TO_SP, px, mMetrics);
    }

    public static void createLayout(View moveView, int width, int height) {
        // A value of -3 means "keep the default", so that dimension stays wrap_content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This replaces any existing params with plain ViewGroup.LayoutParams, so margins and
        // rules specific to the parent layout are dropped.
        if (width != -3) {
            params.width = width;
        }
        if (height != -3) {
            params.height = height;
        }
        moveView.setLayoutParams(params);
    }

    public static void updateLayout(View moveView, int width, int height) {
        ViewGroup.LayoutParams params = moveView.getLayoutParams();
        // A view that has never had layout params is left alone.
        if (params == null) {
            return;
        }
        if (width != -3) {
            params.width = width;
        }
        if (height != -3) {
            params.height = height;
        }
        moveView.setLayoutParams(params);

    }

    public static void updateLayoutMargin(View moveView, int leftMargin, int topMargin,
                                          int rightMargin, int bottompMargin) {

        ViewGroup.LayoutParams params = moveView.getLayoutParams();
        if (params == null) {
            return;
        }

        // Views whose params are some other type are left unchanged, without any error.
        if (params instanceof RelativeLayout.LayoutParams) {
            updateMargin(moveView, (RelativeLayout.LayoutParams) params, leftMargin, topMargin, rightMargin, bottompMargin);

        } else if (params instanceof LinearLayout.LayoutParams) {
            updateMargin(moveView, (LinearLayout.LayoutParams) params, leftMargin, topMargin, rightMargin, bottompMargin);

        } else if (params instanceof FrameLayout.LayoutParams) {
            updateMargin(moveView, (FrameLayout.LayoutParams) params, leftMargin, topMargin, rightMargin, bottompMargin);
        }
    }

    private static void updateMargin(View moveView, ViewGroup.MarginLayoutParams params,
                                     int leftMargin, int topMargin, int rightMargin, int bottompMargin) {

        // Each margin set to -3 keeps its current value, so callers can change one side only.
        if (leftMargin != -3) {
            params.leftMargin = leftMargin;
        }
        if (topMargin != -3) {
            params.topMargin = topMargin;
        }
        if (rightMargin != -3) {
            params.rightMargin = rightMargin;
        }
        if (bottompMargin != -3) {
            params.bottomMargin = bottompMargin;
        }
        moveView.setLayoutParams(params);

    }

    public static void createListviewLayout(View moveView, int width, int height) {
        // The view's params must be null or AbsListView.LayoutParams, or the cast throws. Only a
        // view without params gets new ones; existing params are left as they are, even if width
        // and height are given.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) moveView.getLayoutParams();
        if (params == null) {
            if (width == -3) {
                // -3 becomes -1, which is the framework's MATCH_PARENT value.
                width = -1;
            }
            if (height == -3) {
                height = -1;
            }
            params = new AbsListView.LayoutParams(width, height);
            moveView.setLayoutParams(params);
        }
    }

    public static void updateRelativeLeftToRight(View moveView, int leftMargin, View relativeView, int rightMargin, int relativeRightMargin) {
        RelativeLayout.LayoutParams paramsMove = (RelativeLayout.LayoutParams) moveView.getLayoutParams();
        // Both views must already have RelativeLayout.LayoutParams. moveView is anchored to the
        // parent's left edge and takes relativeRightMargin as its right margin.
        paramsMove.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramsMove.leftMargin = leftMargin;
        paramsMove.rightMargin = relativeRightMargin;
        paramsMove.addRule(RelativeLayout.RIGHT_OF, -1);
        moveView.setLayoutParams(paramsMove);


        RelativeLayout.LayoutParams paramsRelative = (RelativeLayout.LayoutParams) relativeView.getLayoutParams();
        // relativeView is placed to the right of moveView by id, so moveView needs a valid id. Its
        // ALIGN_PARENT_LEFT rule is cleared with 0 and its left margin is reset.
        paramsRelative.addRule(RelativeLayout.RIGHT_OF, moveView.getId());
        paramsRelative.rightMargin = rightMargin;
        paramsRelative.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        paramsRelative.leftMargin = 0;
        relativeView.setLayoutParams(paramsRelative);
    }

    public static void disappearLayout(View moveView) {
        // Margins are zeroed first, but only for the three supported param types; the size is then
        // set to 0 by 0, and a view with null params is left unchanged.
        updateLayoutMargin(moveView, 0, 0, 0, 0);
        updateLayout(moveView, 0, 0);
    }

    public static boolean isLowDensity() {
        // Exact matches only: a density of 213 dpi, for example, returns false.
        return mMetrics.densityDpi == DENSITY_LOW || mMetrics.densityDpi == DENSITY_MEDIUM;
    }

    public static float getDensityDpi() {
        return mMetrics.densityDpi;
    }

    public static float getDensity() {
        return mMetrics.density;
    }

    public static boolean isDensity120() {
        return mMetrics.densityDpi == DENSITY_LOW;
    }

    public static boolean isDensity240() {
        return mMetrics.densityDpi == DENSITY_HIGH;
    }
    
    public static boolean isDensity640() {
        return mMetrics.densityDpi == DENSITY_XXXHIGH;
    }
    
    public static int getStatusBarHeight(Activity activity) {
        Rect rect = new Rect();
        // rect.top is the top of the window's visible area, so it equals the status bar height
        // only when the window is laid out below the status bar.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    public static int getStatusBarHeight() {
        int x = 0, statusBarHeight = 0;
        try {
            // Reads the internal dimension resource id by reflection and then resolves it in
            // pixels. Any failure along the way, such as a missing class or field, returns 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = LauncherApp.getInstance().getResources().getDimensionPixelSize(x);
            return statusBarHeight;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 得到窗口宽度.
     *
     * @return
     */
    public static int getWindowWidth() {
        return mMetrics.widthPixels;
    }

    /**
     * 获取Window高度.
     *
     * @return
     */
    public static int getWindowHeight() {
        return mMetrics.heightPixels;
    }

    /**
     * 获取内容区高度.
     *
     * @param activity
     * @return
     */
    public static int getContentHeight(Activity activity) {
        // Uses the whole metrics height and takes away the top of the activity's visible frame.
        return getWindowHeight() - getStatusBarHeight(activity);
    }

    public static int getContentHeight() {
        // If the reflected lookup fails, this returns the full window height.
        return getWindowHeight() - getStatusBarHeight();
    }

    public static void showAll() {
        StringBuilder builder = new StringBuilder();
        // Shown as, for example, "1080 * 1920, densityDpi = 480, density = 3.0, scaledDensity =
        // 3.0".
        builder.append(mMetrics.widthPixels).append(" * ")
                .append(mMetrics.heightPixels).append(", ").append("densityDpi = ")
                .append(mMetrics.densityDpi).append(", ").append("density = ")
                .append(mMetrics.density).append(", ").append("scaledDensity = ")
                .append(mMetrics.scaledDensity);
        Toast.makeText(LauncherApp.getInstance(), builder.toString(), Toast.LENGTH_LONG).show();
    }

    public static String getRatio() {
        // For example, this gives "1080*1920", with width first.
        return String.format("%s*%s", mMetrics.widthPixels, mMetrics.heightPixels);
    }
}
