/*
 * Queries the PackageManager and ActivityManager for the app lists a launcher shows. These include
 * recent tasks, home apps, launchable activities, and dialer, contacts, messaging and browser
 * handlers. The launcher list is filtered by removeHiddenLaunchers and then extended with one of
 * the app's own activities, chosen by useNewLauncher. The dialer, contacts and messaging queries
 * fall back to matching words in package names when the system query finds nothing. Single-package
 * helpers check install state, label and version code, and turn lookup failures into null or -1 or
 * false.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.ShuffleActivity;
import app.selravio.launcher.ad.activity.TemaiActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PackageUtils {

    private static final boolean useNewLauncher = DebugFlags.DEBUG;

    /**
     * Returns the base intents of up to size recent tasks in the order the ActivityManager gives
     * them, skipping tasks without a base intent. When allowDup is false, an intent whose package
     * is already listed is left out.
     */
    public static ArrayList<Intent> getRecentTaskIntents(boolean allowDup, int size) {
        ArrayList<Intent> intents = new ArrayList<>();
        final ActivityManager am = (ActivityManager) LauncherApp.getInstance().getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RecentTaskInfo> tasks = am.getRecentTasks(size, 0);

        for (ActivityManager.RecentTaskInfo task : tasks) {

            if (task.baseIntent == null) continue;

            if (allowDup) {
                intents.add(task.baseIntent);
            } else {
                if (!containsPackage(task.baseIntent, intents)) {
                    intents.add(task.baseIntent);
                }
            }
        }

        return intents;
    }

    public static ArrayList<Intent> getRecentTaskIntents(boolean allowDup) {
        return getRecentTaskIntents(allowDup, 30);
    }

    /**
     * Returns true for the first listed intent that has a component whose package equals the
     * target's. If the target has no component, it returns true as soon as any listed intent has
     * one. So a component-less target is added only while the list holds no intent with a
     * component.
     */
    private static boolean containsPackage(Intent target, ArrayList<Intent> list) {
        for (Intent intent : list) {
            if (intent.getComponent() == null) continue;

            String pkg = intent.getComponent().getPackageName();

            ComponentName targetName = target.getComponent();
            if (targetName != null && !targetName.getPackageName().equals(pkg)) {
                continue;
            }

            return true;
        }

        return false;
    }

    /**
     * Duplicates are removed here instead of by getRecentTaskIntents, so the result keeps
     * first-seen order and one entry per package.
     */
    public static ArrayList<String> getRecentPackageNames() {
        ArrayList<String> recentPackageNames = new ArrayList<>();
        ArrayList<Intent> intents = getRecentTaskIntents(true);
        for (Intent intent : intents) {
            if (intent.getComponent() == null) continue;

            String pkg = intent.getComponent().getPackageName();
            if (!recentPackageNames.contains(pkg)) {
                recentPackageNames.add(pkg);
            }
        }

        return recentPackageNames;
    }

    public static ArrayList<String> getHomePackageNames() {
        PackageManager pm = LauncherApp.getCachedPackageManager();
        return queryHomePackageNames(pm);
    }

    /**
     * Any exception is swallowed, giving an empty or partly filled list. A package with several
     * home activities appears once per activity.
     */
    public static ArrayList<String> queryHomePackageNames(PackageManager pm) {
        ArrayList<String> names = new ArrayList<>();

        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> resolveLauncherInfos = null;

            resolveLauncherInfos = pm
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resolveLauncherInfos) {
                names.add(resolveInfo.activityInfo.packageName);
            }
        } catch (Exception e) {
        }

        return names;
    }

    /**
     * 判断应用是否安装
     */
    public static boolean isPackageInstalled(String packageName) {
        // An uninstalled package makes getPackageInfo throw, and that exception, like any other,
        // ends in false.
        try {
            LauncherApp.getCachedPackageManager().getPackageInfo(packageName, 256);
            return true;
        } catch (Exception e) {
            Logger.logTagged("PackageUtils", "Exception :" + e);
        }
        return false;
    }

    public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        try {
            packageManager.getPackageInfo(packageName, 256);
            return true;
        } catch (Exception e) {
            Logger.logTagged("PackageUtils", "Exception :" + e);
        }
        return false;
    }

    /**
     * 获取应用名称
     */
    public static CharSequence getAppLabel(String packageName) {
        // Returns null when the package cannot be found or its label cannot be loaded.
        CharSequence nameCharSequence = null;
        try {
            ApplicationInfo info = LauncherApp.getCachedPackageManager().getApplicationInfo(packageName, 0);
            nameCharSequence = info.loadLabel(LauncherApp.getCachedPackageManager());
        } catch (Exception e) {
            Logger.logTagged("PackageUtils", "Exception :" + e);
        }
        return nameCharSequence;
    }

    /**
     * 获取应用的VersionCode
     */
    public static int getVersionCode(String packageName) {
        // -1 is returned when the lookup fails or yields no info, so callers can tell a real
        // version code from a failure.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = LauncherApp.getCachedPackageManager().getPackageInfo(packageName, 1);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {
        }
        return versionCode;
    }

    public static boolean installApk(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);

        // The file must exist, be a regular file and be non-empty before an install view is
        // launched. NEW_TASK is added because the given context may not be an Activity.
        if (file.length() > 0 && file.exists() && file.isFile()) {
            intent.setDataAndType(Uri.parse("file://" + filePath),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                Logger.logError("PackageUtils", "installPkg", e);
                return false;
            }
        }
        return false;
    }

    private static void removeHiddenLaunchers(List<ResolveInfo> infos) {
        if (infos == null) return;

        // The loop runs backward so that removing an entry does not shift entries not yet visited.
        for (int i = infos.size() - 1; i >= 0; i--) {
            ResolveInfo info = infos.get(i);
            String pkg = info.activityInfo.packageName;
            // Hidden entries are packages starting with the listed theme prefixes, the prime
            // package, and within the app's own package only the Launcher activity itself.
            boolean isHidden = pkg.startsWith("app.selravio.launcher.theme")
                    || pkg.startsWith("app.theme")
                    || pkg.startsWith("com.gridappsinc.launcher.theme")
                    || (pkg.equals("app.selravio.launcher") && info.activityInfo.name.equals(Launcher.class.getName()))
                    || pkg.equals("app.selravio.launcher.prime");
            if (isHidden) {
                infos.remove(info);
            }
        }
    }

    public static List<ResolveInfo> getLauncherActivities(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> activities = pm.queryIntentActivities(mainIntent, 0);

        removeHiddenLaunchers(activities);


        // useNewLauncher is fixed from DebugFlags.DEBUG. It decides between appending the theme
        // activity and appending the shuffle activity followed by addDefaultEntries.
        if (useNewLauncher) {
            addThemeActivity(activities, context);
        } else {
            addShuffleActivity(activities, context);
            addDefaultEntries(activities, context);
        }
        return activities;
    }

    private static void addShuffleActivity(List<ResolveInfo> activities, Context context) {
        if (activities == null || context == null) return;

        PackageManager pm = context.getPackageManager();
        if (pm == null) return;

        // The app's own ShuffleActivity is resolved through an explicit intent and appended after
        // the filtered system list.
        ResolveInfo pluty = pm.resolveActivity(new Intent(context, ShuffleActivity.class), 0);
        activities.add(pluty);
    }

    private static void addThemeActivity(List<ResolveInfo> activities, Context context) {
        if (activities == null || context == null) return;

        PackageManager pm = context.getPackageManager();
        if (pm == null) return;

        ResolveInfo ctheme = pm.resolveActivity(new Intent(context, TemaiActivity.class), 0);
        activities.add(ctheme);
    }

    private static void addDefaultEntries(List<ResolveInfo> activities, Context context) {
        if (activities == null || context == null) return;

        // Apart from the null guards, this method adds nothing to the list.
        PackageManager pm = context.getPackageManager();
        if (pm == null) return;

    }

    public static List<ResolveInfo> getDialerActivities(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = new ArrayList<>();

        // One Intent object is reused, with only its action changed between queries. The results
        // are concatenated, so an activity handling several of these actions appears once per
        // action.
        Intent actionDialIntent = new Intent(Intent.ACTION_DIAL, null);

        //ACTION_DIAL
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(actionDialIntent, 0);
        activities.addAll(resolveInfos);

        // ACTION_CALL
        actionDialIntent.setAction(Intent.ACTION_CALL);
        resolveInfos = pm.queryIntentActivities(actionDialIntent, 0);
        activities.addAll(resolveInfos);

        // ACTION_CALL_BUTTON
        actionDialIntent.setAction(Intent.ACTION_CALL_BUTTON);
        resolveInfos = pm.queryIntentActivities(actionDialIntent, 0);
        activities.addAll(resolveInfos);

        //ACTION_CALL_EMERGENCY
        actionDialIntent.setAction(Intent.ACTION_CALL_EMERGENCY);
        resolveInfos = pm.queryIntentActivities(actionDialIntent, 0);
        activities.addAll(resolveInfos);

        //ACTION_CALL_PRIVILEGED
        actionDialIntent.setAction(Intent.ACTION_CALL_PRIVILEGED);
        resolveInfos = pm.queryIntentActivities(actionDialIntent, 0);
        activities.addAll(resolveInfos);

        // If no activity handles any of the five call actions, the package-name fallback is used
        // instead.
        if (activities.size() == 0) {
            return getContactLikeActivities(context);
        }
        return activities;
    }

    public static List<ResolveInfo> getContactsActivities(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent actionContactsIntent = new Intent(Intent.ACTION_MAIN, null);
        actionContactsIntent.addCategory(Intent.CATEGORY_APP_CONTACTS);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(actionContactsIntent, 0);
        // A null or empty result from the contacts category query falls back to matching words in
        // package names.
        if (resolveInfos == null || resolveInfos.size() == 0) {
            return getContactLikeActivities(context);
        }

        return resolveInfos;
    }

    private static List<ResolveInfo> getContactLikeActivities(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent startMain = new Intent(Intent.ACTION_MAIN, null);
        startMain.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> infos = pm.queryIntentActivities(startMain, 0);
        List<ResolveInfo> contactInfos = new ArrayList<>();

        int sz = infos.size();
        for (int i = 0; i < sz; i++) {
            ResolveInfo info = infos.get(i);
            String packageName = info.activityInfo.packageName;
            // Matching is a case-sensitive substring test on the package name, so any launchable
            // package containing "phone" or "dialer" also counts.
            if (packageName.contains("contacts") || packageName.contains("contact")
                    || packageName.contains("dialer") || packageName.contains("phone")) {
                contactInfos.add(info);
            }
        }

        return contactInfos;
    }

    public static List<ResolveInfo> getMessagingActivities(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_APP_MESSAGING);
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        if (infos == null || infos.size() == 0) {
            return getMessageLikeActivities(context);
        }
        return infos;
    }

    private static List<ResolveInfo> getMessageLikeActivities(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent startMain = new Intent(Intent.ACTION_MAIN, null);
        startMain.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> infos = pm.queryIntentActivities(startMain, 0);
        List<ResolveInfo> contactInfos = new ArrayList<>();

        int sz = infos.size();
        for (int i = 0; i < sz; i++) {
            ResolveInfo info = infos.get(i);
            String packageName = info.activityInfo.packageName;
            // This uses the same case-sensitive substring test. Only packages containing
            // "message", "SMS" or "mms" in exactly that case are kept.
            if (packageName.contains("message") || packageName.contains("SMS")
                    || packageName.contains("mms")) {
                contactInfos.add(info);
            }
        }

        return contactInfos;
    }

    public static List<ResolveInfo> getBrowserActivities(Context context) {
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_APP_BROWSER);

        // Unlike the dialer, contacts and messaging queries, this has no fallback, so the result
        // can be empty.
        return pm.queryIntentActivities(intent, 0);
    }

}
