/*
 * Static helpers for memory. cleanMemory asks the system to kill background processes of other
 * packages and records the time. getTotalMemoryMb and getAvailableMemoryMb report device memory in
 * megabytes. ThemeAdController reads both figures to show how much memory a clean-up freed.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class MemoryUtils {
    /**
     * Set on each cleanMemory call; not read in this class.
     */
    private static long lastCleanTime;

    public static void cleanMemory(Context context) {
        lastCleanTime = System.currentTimeMillis();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From Lollipop on, it walks every installed application; earlier versions walk the
        // running process list.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            killInstalledProcesses(am, context.getPackageManager());

        } else {
            killRunningProcesses(am);
        }
    }

    private static void killRunningProcesses(ActivityManager am) {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (int i = 0; i < runningAppProcesses.size(); i++) {
                ActivityManager.RunningAppProcessInfo info = runningAppProcesses.get(i);
                // Larger importance values mean less important processes, so only those ranked
                // below visible are targeted.
                if (info.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    for (int j = 0; j < info.pkgList.length; j++) {// 杀死该应用进程
                        // 过滤本包名 和桌面包名
                        if (!(info.pkgList[j].startsWith("app.selravio.launcher.theme")
                        || info.pkgList[j].startsWith("app.selravio.launcher"))) {
                            am.killBackgroundProcesses(info.pkgList[j]);
                        }
                    }
                }
            }
        }
    }

    private static void killInstalledProcesses(ActivityManager am, PackageManager pm) {
        // Flag 0 returns the installed applications without extra metadata; each package outside
        // the launcher prefixes gets a kill request.
        List<ApplicationInfo> runningAppProcesses = pm.getInstalledApplications(0);
        if (runningAppProcesses != null) {
            for (ApplicationInfo info : runningAppProcesses) {
                String pkgName = info.packageName;
                // Entries with an empty package name are skipped.
                if (TextUtils.isEmpty(pkgName))
                    continue;
                if (!(pkgName.startsWith("app.selravio.launcher.theme")
                || pkgName.startsWith("app.selravio.launcher"))) {
                    am.killBackgroundProcesses(pkgName);
                }
            }
        }
    }

    public static long getTotalMemoryMb(Context context) {
        String meminfoPath = "/proc/meminfo";
        // get android memory file
        String firstLine;
        String[] fields;
        long totalKb = 0;
        try {
            FileReader fileReader = new FileReader(meminfoPath);
            BufferedReader reader = new BufferedReader(
                    fileReader, 8192);
            firstLine = reader.readLine(); // get total memory str
            // A first line such as "MemTotal: 3809564 kB" splits on whitespace with the kB figure
            // at index 1, and dividing by 1024 gives 3720 MB.
            fields = firstLine.split("\\s+");
            for (String num : fields) {
                Log.i(firstLine, num + "\t"); // print total memory info
            }

            totalKb = Long.parseLong(fields[1]) ;// total memory in kB
            reader.close();
        } catch (IOException e) {
        }
        return totalKb /1024;
    }

    public static long getAvailableMemoryMb(Context context) {
        long mAvailableMem = 0;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        final String availMemStr = Formatter.formatFileSize(context,
                mi.availMem); // available memory
        // availMem is in bytes, and integer division rounds down: 1610612736 bytes gives 1536 MB.
        mAvailableMem = (mi.availMem / (1024 * 1024));
        return mAvailableMem;
    }
}
