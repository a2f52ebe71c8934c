/*
 * Builds URL query strings that describe the running app and device: package, language, country,
 * version code, screen size and SDK level. Caller-supplied parameters are appended to these.
 * Version code, width and height are cached in static fields on first success, so later calls skip
 * the PackageManager and Display lookups.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.net.URLEncoder;
import java.util.Map;

public class UrlBuilder {
    /**
     * Zero means not yet measured. Once positive, a value is kept for the life of the process, and
     * later calls return it even if the display changes.
     */
    private static int cachedWidth = 0;
    private static int cachedHeight = 0;
    private static int cachedVersionCode = 0;

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static int getVersionCode(Context context, String packageName) {
        // Once cached, the same value is returned for any packageName. A failed lookup leaves it
        // at 0, so the lookup is retried on the next call.
        if (cachedVersionCode > 0) {
            return cachedVersionCode;
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            cachedVersionCode = packageInfo.versionCode;
        } catch (Exception ignored) {
        }

        return cachedVersionCode;
    }

    public static Display getDisplay(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay();
    }

    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {
        if (cachedWidth > 0) {
            return cachedWidth;
        }

        Display display = getDisplay(context);

        // From API 17, getRealMetrics reports the full display size, including system decoration
        // areas. Earlier versions fall back to the deprecated Display size getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            cachedWidth = metrics.widthPixels;
        } else {
            cachedWidth = display.getWidth();
        }

        return cachedWidth;
    }

    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context context) {
        if (cachedHeight > 0) {
            return cachedHeight;
        }

        Display display = getDisplay(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            cachedHeight = metrics.heightPixels;
        } else {
            cachedHeight = display.getHeight();
        }

        return cachedHeight;
    }

    public static String getCommonQuery(Context context) {
        return buildCommonParams(context, true);
    }

    /**
     * isFirst chooses "?" to start a query or "&" to extend one. The common values are appended
     * without URL encoding, giving a result such as
     * "?pkg=...&lan=en&lc=US&v=12&w=1080&h=1920&sdk=30".
     */
    public static String buildCommonParams(Context context, boolean isFirst) {
        String packageName = context.getPackageName();
        StringBuilder sb = new StringBuilder();
        sb.append((isFirst) ? "?" : "&")
                .append("pkg=").append(packageName)
                .append("&lan=").append(getLanguage(context))
                .append("&lc=").append(getCountry(context))
                .append("&v=").append(String.valueOf(getVersionCode(context, packageName)))
                .append("&w=").append(String.valueOf(getScreenWidth(context)))
                .append("&h=").append(String.valueOf(getScreenHeight(context)))
                .append("&sdk=").append(Build.VERSION.SDK_INT);

        return sb.toString();
    }

    public static String buildQueryString(Context context, Map<String, String> params) {
        return buildQueryString(context, params, true);
    }

    public static String buildQueryString(Context context, Map<String, String> params, boolean isFirst) {
        StringBuilder sb = new StringBuilder();
        sb.append(buildCommonParams(context, isFirst));

        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Values are encoded with the single-argument URLEncoder.encode, while keys are
            // appended as given.
            sb.append('&').append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue()));
        }

        return sb.toString();
    }
}
