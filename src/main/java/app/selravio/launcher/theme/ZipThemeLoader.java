/*
 * Lists completed themes under the internal theme root. loadZipThemes skips entries whose names
 * begin with a dot and keeps the name of each entry that contains theme_config.xml, as checked by
 * isFileIntegrity; saveThemeConfig deletes that file when serialization fails. The method returns
 * bare names, not paths.
 */
package app.selravio.launcher.theme;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileCacheUtils;
import unnamed.Logger;

public class ZipThemeLoader {
    private static final String TAG = "ZipThemeLoader";
    private final static boolean DEG = false;

    public static boolean isFileIntegrity(String zipPath) {
        File xml = new File(zipPath + "/theme_config.xml");

        if (xml.exists()) {
            return true;
        }
        return false;
    }

    public static List<String> loadZipThemes() {
        String path = FileCacheUtils.getInternalThemeRoot();
        File dirFile = new File(path);

        File[] files = dirFile.listFiles();

        List<String> paths = null;
        Logger.logTagged(TAG, "list files theme:" + files);
        // listFiles yields null when the root is missing or unreadable, and then the caller gets
        // null rather than an empty list.
        if (files == null)
            return null;
        paths = new ArrayList<String>();
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (isFileIntegrity(file.getAbsolutePath())) {
                Logger.logTagged(TAG, "zip theme:" + file.getName());
                paths.add(file.getName());
            }
        }
        return paths;
    }

}
