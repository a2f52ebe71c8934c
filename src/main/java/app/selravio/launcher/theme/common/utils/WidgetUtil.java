package app.selravio.launcher.theme.common.utils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.AlarmClock;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unnamed.FileCacheUtils;
import unnamed.FileNameUtils;
import unnamed.ImagePage;

/**
 * Helpers shared by the theme widget providers and their update service.
 */
public class WidgetUtil {

    /**
     * True while at least one widget of the provider class is placed.
     */
    public static boolean isWidgetRunning(AppWidgetManager appWidgetManager, Context context,
            Class<?> provider) {
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, provider));
        return ids != null && ids.length > 0;
    }

    /**
     * Opens the clock app's alarms. Returns null when no installed app shows them.
     */
    public static PendingIntent getStartClockPendingIntent(Context context) {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * True when the DIY widget's package was downloaded whole: its zip in the DIY widget folder
     * opens and holds a widget.xml.
     */
    public static boolean isValidDiyWidgetPackage(ImagePage.ImageItem item) {
        String dir = FileCacheUtils.getDiyWidgetDir();
        if (dir == null || item.downloadUrl == null) {
            return false;
        }
        File zip = new File(dir, FileNameUtils.getName(item.downloadUrl));
        if (!zip.isFile()) {
            return false;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.equals("widget.xml") || name.endsWith("/widget.xml")) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
