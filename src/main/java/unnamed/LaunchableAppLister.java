/*
 * Builds the list of apps that have a launcher activity, leaving out app.selravio.launcher, and
 * moves apps from a fixed list of contacts, messaging, gallery, dialer, email and social packages
 * to the front.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LaunchableAppLister {
    /**
     * @param appInfos receives the known apps, which are moved to the front of the result.
     */
    public static List<AppInfo> mergeWithPinnedApps(Context context, List<AppInfo> appInfos) {
        List<AppInfo> appInfos1 = new ArrayList<>();
        List<String> knownApps = getKnownAppPackages();
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent();
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launchableApps = pm.queryIntentActivities(
                mainIntent, PackageManager.GET_ACTIVITIES);
        // Each matching activity yields one AppInfo, so a package with two launcher activities
        // appears twice.
        for (int i = 0; i < launchableApps.size(); ++i) {
            if (!TextUtils.equals(launchableApps.get(i).activityInfo.packageName,
                    "app.selravio.launcher")) {
                AppInfo appInfo = new AppInfo();
                appInfo.setPackageName(launchableApps.get(i).activityInfo.packageName);
                appInfo.setLabel(launchableApps.get(i).loadLabel(pm).toString().trim());
                appInfo.setIcon(launchableApps.get(i).loadIcon(pm));
                appInfos1.add(appInfo);
            }
        }
        // Known apps keep the order of the query, not the order of the package list, and are
        // appended after anything already in appInfos.
        for (AppInfo appInfo : appInfos1) {
            if (knownApps.contains(appInfo.getPackageName())) {
                appInfos.add(appInfo);
            }
        }
        // AppInfo does not override equals, so removeAll matches these exact objects by identity.
        // For example, query order Maps, WhatsApp, Notes, com.miui.gallery gives WhatsApp, the
        // gallery, Maps, Notes.
        appInfos1.removeAll(appInfos);
        appInfos1.addAll(0, appInfos);
        return appInfos1;
    }

    /**
     * A new list is built on each call; contains on it is a linear scan, run once per launchable
     * app.
     */
    public static List<String> getKnownAppPackages() {
        List<String> appList = new ArrayList<>();
        appList.add("com.android.contacts");
        appList.add("com.google.android.contacts");
        appList.add("com.yunos.alicontacts");
        appList.add("com.sonyericsson.android.socialphonebook");
        appList.add("com.htc.contacts");

        appList.add("com.android.mms");
        appList.add("com.android.messaging");
        appList.add("com.google.android.apps.messaging");
        appList.add("com.sonyericsson.conversations");
        appList.add("com.htc.sense.mms");

        appList.add("com.android.gallery");
        appList.add("com.sec.android.gallery3d");
        appList.add("com.oppo.gallery3d");
        appList.add("com.google.android.apps.photos");
        appList.add("com.aliyun.image");
        appList.add("com.meizu.media.gallery");
        appList.add("com.sonyericsson.album");
        appList.add("com.android.gallery3d");
        appList.add("com.gionee.gallery");
        appList.add("com.miui.gallery");
        appList.add("com.htc.album");


        appList.add("com.android.dialer");
        appList.add("com.google.android.dialer");

        appList.add("com.android.email");
        appList.add("com.google.android.gm");
        appList.add("com.aliyun.mobile.email");
        appList.add("com.htc.android.mail");

        appList.add("com.twitter.android");
        appList.add("com.instagram.android");
        appList.add("com.whatsapp");
        appList.add("com.facebook.katana");

        return appList;
    }

    public static List<AppInfo> getLaunchableApps(Context context) {
        List<AppInfo> appInfos = new ArrayList<>();
        // Starting from an empty list, the result is the known apps first and then all the others.
        appInfos = mergeWithPinnedApps(context, appInfos);
        return appInfos;
    }
}
