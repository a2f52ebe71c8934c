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
    private static long lastCleanTime;

    public static void cleanMemory(Context context) {
        lastCleanTime = System.currentTimeMillis();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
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
        List<ApplicationInfo> runningAppProcesses = pm.getInstalledApplications(0);
        if (runningAppProcesses != null) {
            for (ApplicationInfo info : runningAppProcesses) {
                String pkgName = info.packageName;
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
        String str1 = "/proc/meminfo";
        // get android memory file
        String str2;
        String[] arrayOfString;
        long initial_memory = 0;
        try {
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 8192);
            str2 = localBufferedReader.readLine(); // get total memory str
            arrayOfString = str2.split("\\s+");
            for (String num : arrayOfString) {
                Log.i(str2, num + "\t"); // print total memory info
            }

            initial_memory = Long.parseLong(arrayOfString[1]) ;// total memory in kB
            localBufferedReader.close();
        } catch (IOException e) {
        }
        return initial_memory /1024;
    }

    public static long getAvailableMemoryMb(Context context) {
        long mAvailableMem = 0;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        final String availMemStr = Formatter.formatFileSize(context,
                mi.availMem); // available memory
        mAvailableMem = (mi.availMem / (1024 * 1024));
        return mAvailableMem;
    }
}
