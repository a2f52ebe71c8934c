/*
 * Points a ZipThemeParser at a theme directory: the external theme directory when isOtaTheme is
 * true, the internal one otherwise. exists() then checks for the two required XML files there.
 */
package app.selravio.launcher.theme;

import android.content.Context;

import java.io.File;

import unnamed.FileCacheUtils;
import unnamed.Logger;

public class DiyThemeParser extends ZipThemeParser {

    private static final String TAG = "DiyThemeParser";
    private static boolean debugEnabled;

    public DiyThemeParser(Context context, String themeId, boolean isOtaTheme) {
        super(context, themeId);
        // Assigned after super returns, so this overwrites whatever the superclass constructor
        // left in mThemeDir.
        if (isOtaTheme) {
            mThemeDir = FileCacheUtils.getExternalThemeDirFor(themeId);
        } else {
            mThemeDir = FileCacheUtils.getInternalThemeDirFor(themeId);
        }
        if (debugEnabled) {
            Logger.logTagged(TAG, "mThemeDir: " + mThemeDir);
        }
    }

    /**
     * Whether the folder contains theme_favorites.xml and theme_config.xml.
     */
    public boolean exists() {
        return new File(mThemeDir, "theme_favorites.xml").exists()
                && new File(mThemeDir, "theme_config.xml").exists();
    }

}
