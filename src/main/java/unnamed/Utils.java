/*
 * Provides static helpers for closing cursors, converting between px, dp and sp, caching the
 * screen density, reading asset text from this or another package, opening URLs and building home
 * intents. Manufacturer checks drive isSpecialRom and isDefaultLauncher; the latter tries
 * vendor-specific chooser screens, then generic ones, to let the user pick the home app. Failures
 * are swallowed and come back as null or false.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import app.selravio.launcher.Launcher2;
import app.selravio.launcher.LauncherApp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Utils {
    /**
     * When true, the density, GC and asset-read paths log; nothing in this class changes it.
     */
    private static boolean debug = false;

    /**
     * Zero means not read yet; getDensityDpi and getHigherDensityDpi both fill it from the
     * application's display metrics on first use and never refresh it.
     */
    private static int cachedDensityDpi = 0;

    /**
     * 静默关闭一个Cursor
     */
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ex) {
                //ignore
            }
        }
    }

    /**
     * Divides by the density bucket relative to 160 dpi: 300 px at 480 dpi is 300 / 3 = 100 dp,
     * kept as a fraction.
     */
    public static float pxToDpValue(int px, DisplayMetrics displayMetrics) {
        return px / (displayMetrics.densityDpi / 160f);
    }

    /**
     * applyDimension multiplies dp by metrics.density, then the product is rounded; 10 dp at
     * density 2.75 gives 27.5, rounded to 28.
     */
    public static int dpToPx(float dp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    /**
     * Uses scaledDensity, which includes the user's font scale, so the same sp can give more
     * pixels than the same dp.
     */
    public static int spToPx(float sp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics));
    }

    /**
     * px值到sp
     */
    public static int pxToSp(float pxValue, DisplayMetrics metrics) {
        // Adding 0.5 before truncating rounds to nearest for positive values: 45 px at
        // scaledDensity 2 gives 22.5 + 0.5 = 23.
        final float fontScale = metrics.scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * px值到dp
     */
    public static int pxToDp(float pxValue, DisplayMetrics metrics) {
        final float scale = metrics.density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getDensityDpi() {
        if (cachedDensityDpi == 0) {
            cachedDensityDpi = LauncherApp.getInstance().getResources().getDisplayMetrics().densityDpi;
        }

        return cachedDensityDpi;
    }

    public static int getHigherDensityDpi() {
        int newDensity;
        if (cachedDensityDpi == 0) {
            cachedDensityDpi = LauncherApp.getInstance().getResources().getDisplayMetrics().densityDpi;
        }

        // Steps one density bucket up; extra-extra-high, extra-extra-extra-high and any in-between
        // value such as 400 dpi all map to DENSITY_XXXHIGH.
        if (cachedDensityDpi == DisplayMetrics.DENSITY_LOW) {
            newDensity = DisplayMetrics.DENSITY_MEDIUM;
        } else if (cachedDensityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            newDensity = DisplayMetrics.DENSITY_HIGH;
        } else if (cachedDensityDpi == DisplayMetrics.DENSITY_HIGH) {
            newDensity = DisplayMetrics.DENSITY_XHIGH;
        } else if (cachedDensityDpi == DisplayMetrics.DENSITY_XHIGH) {
            newDensity = DisplayMetrics.DENSITY_XXHIGH;
        } else {
            newDensity = DisplayMetrics.DENSITY_XXXHIGH;
        }

        if (debug)
            Logger.logTagged("Utils", "highterDensityDpi:" + newDensity);

        return newDensity;
    }


    public static AssetManager getPackageAssets(Context context, String packageName)
            throws NameNotFoundException {
        Context ctx = context;
        // The own package's context is used as is; any other package needs a package context,
        // which throws NameNotFoundException when the package is not installed.
        if (!context.getPackageName().equals(packageName)) {
            ctx = context.createPackageContext(packageName, 0);
        }

        return ctx.getAssets();
    }

    public static void forceGc() {
        if (debug)
            Log.e("Utils", "OutOfMemory happens! GC is triggd.");

        System.gc();
    }

    public static String readPackageAssetText(
            Context context, String packageName, String assetName) {

        InputStream is = null;
        // Returns null when the package is missing or the asset cannot be opened or read;
        // closeStream in finally runs on every outcome, even with a null stream when the asset
        // never opened.
        try {
            AssetManager asset = getPackageAssets(context, packageName);
            is = asset.open(assetName);
            return StreamUtils.readToString(is);
        } catch (NameNotFoundException ex) {
            if (debug)
                Logger.logTaggedError("Utils",
                        "Name not found [" + assetName + "] on asset.", ex);

        } catch (IOException ex) {
            if (debug)
                Logger.logTaggedError("Utils",
                        "Read asset [" + assetName + "] to string failed.", ex);

        } finally {
            StreamUtils.closeStream(is);
        }

        return null;
    }

    public static String readAssetText(PluginManager manager, String packageName, String name) {
        InputStream is = null;
        try {
            is = manager.getPlugin(packageName).assetManager.open(name);
            return StreamUtils.readToString(is);
        } catch (IOException ex) {
            if (debug)
                Logger.logTaggedError("Utils",
                        "Read asset [" + name + "] to string failed.", ex);

        } finally {
            StreamUtils.closeStream(is);
        }

        return null;
    }

    public static String getLocaleName(Context context) {
        return context.getResources().getConfiguration().locale.toString();
    }

    public static void openUrl(Activity context, String url) {
        try {
            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static Intent homeIntent() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return home;
    }

    public static boolean isSpecialRom() {
        boolean special = isHuawei();
        if (isOppo()) {
            special = true;
        }
        if (isXiaomi()) {
            special = true;
        }
        // On API 21 and later the result is always true, whatever the manufacturer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            special = true;
        }
        return special;
    }

    public static boolean isDefaultLauncher(Context context) {
        // Despite the name, this starts a screen where the user can choose the home app and
        // returns whether some activity was started, not whether this app is the default.
        boolean success = false;

        if (isHuawei()) {
            success = isPreferredHomeSet(context);
        }

        // Each matching vendor branch overwrites success, so on a device matching more than one
        // check the last branch decides.
        if (isOppo()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Names the system ResolverActivity explicitly instead of letting the home intent
            // resolve to the current default.
            intent.setComponent(new ComponentName(
                    "android",
                    "com.android.internal.app.ResolverActivity"));
            success = IntentUtils.startActivitySafely(context, intent);
        }

        if (isXiaomi()) {
            Intent intent = Utils.homeIntent();
            intent.setClassName("android", "com.android.internal.app.ResolverActivity");
            success = IntentUtils.startActivitySafely(context, intent);
        }

        if(!success) {
            PackageManager packageManager = context.getPackageManager();
            // The Launcher2 component is switched to enabled, the home intent started, then the
            // component returned to its manifest default; DONT_KILL_APP keeps this process alive
            // across both changes.
            ComponentName cn = new ComponentName(context,
                    Launcher2.class);
            packageManager.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            success = IntentUtils.startActivitySafely(context,intent);
            packageManager.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                    PackageManager.DONT_KILL_APP);
        }

        // Last resort on API 21 and later: the system Home settings screen.
        if(!success && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            success = IntentUtils.startActivitySafely(context,new Intent(Settings.ACTION_HOME_SETTINGS));
        }

        // The listener is told only on the generic path: none of the vendor checks matched, API is
        // 21 or later, and some screen opened.
        if (success && !isHuawei() && !isOppo() && !isXiaomi() &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AdManager.getInstance().onDefaultLauncherRequested(context);
        }

        return success;
    }

    public static boolean isOppo() {
        return "oppo".equals(Build.MANUFACTURER.toLowerCase());
    }

    public static boolean isHuawei() {
        // Also requires API 19 or later, so older devices of that maker count as not matching.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                "huawei".equals(Build.MANUFACTURER.toLowerCase());
    }

    public static boolean isXiaomi() {
        // Matches on any one of the model, device, manufacturer or product strings; the first hit
        // returns, and null fields are skipped.
        String mModel = Build.MODEL;
        if (mModel != null) {
            if (mModel.toUpperCase().contains("MI-ONE") || mModel.toUpperCase().contains("MI 2")) {
                return true;
            }
        }

        String mDevice = Build.DEVICE;
        if (mDevice != null) {
            if (mDevice.toUpperCase().contains("MIONE")) {
                return true;
            }
        }

        String mManufacturer = Build.MANUFACTURER;
        if (mManufacturer != null) {
            if (mManufacturer.equalsIgnoreCase("Xiaomi")) {
                return true;
            }
        }

        String mProduct = Build.PRODUCT;
        if (mProduct != null) {
            if (mProduct.toUpperCase().contains("MIONE")) {
                return true;
            }
        }

        return false;
    }

    public static boolean isPreferredHomeSet(Context context) {
        boolean mFlag = false;
        // Asks the Settings app's preferred-activity screen to make the given package home,
        // passing the home intent, a label, a MAIN/HOME filter and the package name as extras; the
        // result only says whether a screen opened.
        Intent mPreferredHome = new Intent();
        mPreferredHome.setClassName("com.android.settings",
                "com.android.settings.Settings$PreferredSettingsActivity");
        Intent mHome = new Intent(Intent.ACTION_MAIN);
        mHome.addCategory(Intent.CATEGORY_HOME);
        mPreferredHome.putExtra("preferred_app_intent", mHome);
        mPreferredHome.putExtra("preferred_app_label", "桌面");

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.intent.action.MAIN");
        mFilter.addCategory("android.intent.category.HOME");
        mPreferredHome.putExtra("preferred_app_intent_filter", mFilter);

        //指定需要设置为默认桌面的包名
        mPreferredHome.putExtra("preferred_app_package_name", "app.selravio.launcher");

        mFlag = IntentUtils.startActivitySafely(context, mPreferredHome);
        // Falls back to a plain home intent, then to display settings; each step runs only if the
        // one before opened nothing.
        if (!mFlag) {
            Intent mIntent = new Intent(Intent.ACTION_MAIN);
            mIntent.addCategory(Intent.CATEGORY_HOME);
            mFlag = IntentUtils.startActivitySafely(context, mIntent);
        }
        if (!mFlag) {
            Intent mIntentdisplay = new Intent(Intent.ACTION_MAIN);
            mIntentdisplay.setClassName("com.android.settings",
                    "com.android.settings.Settings$DisplaySettingsActivity");
            mFlag = IntentUtils.startActivitySafely(context, mIntentdisplay);
        }
        return mFlag;
    }


    public static boolean hasPreferredHomeActivity(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            List<ComponentName> activities = new ArrayList<ComponentName>();
            List<IntentFilter> intentList = new ArrayList<IntentFilter>();
            // getPreferredActivities fills both lists with the preferred entries registered for
            // this app's own package only.
            pm.getPreferredActivities(intentList, activities, context.getPackageName());
            ComponentName[] activityArray = new ComponentName[activities.size()];
            activities.toArray(activityArray);

            // No preferred activity at all means false; otherwise any filter with both MAIN and
            // HOME gives true, and any Throwable also ends as false.
            if (activityArray.length <= 0) {
                return false;
            }

            for (IntentFilter filter : intentList) {
                if (filter.hasAction(Intent.ACTION_MAIN) &&
                        filter.hasCategory(Intent.CATEGORY_HOME)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }

        return false;
    }
}
