/*
 * Launches other screens and apps for the launcher: the app's own screens and external intents
 * such as views, URLs and market pages. Methods that take an Activity start for a result from it.
 * The others start from the LauncherApp instance, so their intents carry FLAG_ACTIVITY_NEW_TASK.
 * Every boolean method returns false instead of throwing when the start fails.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.ui.ThemeApplyActivity;

/**
 * Activity utils
 */
public class ActivityStartUtils {
    /**
     * Start an activity for result, showing a toast if it cannot be started.
     *
     * @param act the activity we are currently running inside
     * @param intent to start
     * @param requestCode
     */
    public static void startActivitySafely(Activity act, Intent intent, int requestCode) {
        // Both failure kinds show the same toast. Only SecurityException is also logged, and any
        // other exception reaches the caller.
        try {
            act.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(act, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(act, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Logger.logError("ActivityStartUtils", "Launcher does not have the permission to launch " + intent +
                ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                "or use the exported attribute for this activity.", e);
        }
    }
    
    /**
     * Tries two launches in order and returns true after the first one that does not throw. The
     * first names an exact component and passes the account in an extra. If that throws, the
     * fallback views an https URL built from the account. It returns false only when both throw.
     */
    public static boolean openGooglePlusProfile(String account) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setPackage("com.google.android.apps.plus");
            intent.setClassName("com.google.android.apps.plus", "com.google.android.apps.plus.phone.UrlGatewayActivity");
            intent.putExtra("customAppUri", account);
            // The LauncherApp instance is not an Activity, and Android requires
            // FLAG_ACTIVITY_NEW_TASK for a start from such a context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LauncherApp.getInstance().startActivity(intent);
            return true;
        } catch (Exception e) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                String appUrl = "https://plus.google.com/" + account;
                // The fallback is tied to the package only when that package is installed.
                // Otherwise any app that handles the https URL may open it.
                if (PackageUtils.isPackageInstalled("com.google.android.apps.plus")) {
                    intent.setPackage("com.google.android.apps.plus");
                }
                intent.setData(Uri.parse(appUrl));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LauncherApp.getInstance().startActivity(intent);
                return true;
            } catch (Exception ex) {
            }
        }
        return false;
    }
    
    /**
     * Returns false when startActivity throws, for example when no installed app handles the URI's
     * scheme.
     */
    public static boolean openUrl(String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LauncherApp.getInstance().startActivity(intent);
            return true;
        } catch (Exception e) {
        }
        return false;
    }
    
    /**
     * Same as openMarketPageWithReferrer with no source, so the market URI carries no referrer.
     */
    public static boolean openMarketPage(String pkgName) {
        try {
            LauncherApp.getInstance().startActivity(buildMarketIntent(pkgName, null));
            return true;
        } catch (Exception e) {
        }
        return false;
    }
    
    public static boolean openMarketPageWithReferrer(String pkgName, String source) {
        try {
            LauncherApp.getInstance().startActivity(buildMarketIntent(pkgName, source));
            return true;
        } catch (Exception e) {
        }
        return false;
    }
    
    public static Intent buildMarketIntent(String pkgName, String source) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.vending");

        if (TextUtils.isEmpty(source)) {
            intent.setData(Uri.parse("market://details?id=" + pkgName));
        } else {
            intent.setData(Uri.parse("market://details?id=" + pkgName + "&referrer=utm_source%3D" + source));
        }
        return intent;
    }
    
    /**
     * pkgName must be non-null, because startsWith is called on it.
     */
    public static void openThemeApply(Activity activity, String pkgName, String from) {
        Logger.logTagged("ActivityStartUtils", "pkg:" + pkgName);
        Intent intent;
        if (pkgName.startsWith("asset_theme")) {
            intent = new Intent(activity, ThemeApplyActivity.class);
            intent.putExtra("themeName", pkgName);
            // The "onlauncher" extra is added only for names starting with "asset_theme" and only
            // when from equals "launcher". The other branches pass just the theme name.
            if ("launcher".equals(from)) {
                intent.putExtra("onlauncher", true);
            }
        } else if (pkgName.equals("app.selravio.launcher")) {
            intent = new Intent(activity, ThemeApplyActivity.class);
            intent.putExtra("themeName", pkgName);
        } else {
            intent = new Intent(activity, ThemeApplyActivity.class);
            intent.putExtra("themeName", pkgName);
        }

        // Request code 2 is what the calling activity's onActivityResult will see. Any failure to
        // start is dropped without a message.
        try {
            activity.startActivityForResult(intent, 2);
        } catch (Exception e) {
        }
    }
}
