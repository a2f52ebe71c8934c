/*
 * Reads a theme that is loaded as a plugin through PluginManager, whose asset manager gives access
 * to the theme's files. doParseInfoData fills a ThemeInfo with the APK path and time and then
 * applies the JSON from a locale-specific info.json, or from the plain one if the first fails.
 * Launcher images are looked up under the launcher/ asset folder, trying .png before .jpg, and
 * decoded on demand. getChannel reads the text of cid.dat.
 */
package app.selravio.launcher.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import unnamed.BitmapUtils;
import unnamed.Logger;
import unnamed.PluginManager;
import unnamed.StreamUtils;
import unnamed.Utils;

public class PluginThemeParser extends BaseThemeParserSpec {
    private static final String TAG = "PluginThemeParser";
    private static boolean debugEnabled = false;

    public PluginThemeParser(Context context, String pkg) {
        super(context, pkg);
        // The manager is obtained from the application Context, and every asset read in this class
        // goes through it.
        mDLPluginManager = PluginManager.getInstance(context.getApplicationContext());
    }

    @Override
    public ThemeInfo doParseInfoData() {
        final ThemeInfo themeInfo = new ThemeInfo();

        try {
            themeInfo.sourceDir = mContext.getApplicationInfo().sourceDir;
            File file = new File(mContext.getApplicationInfo().sourceDir);
            themeInfo.lastUpdateTime = file.lastModified();
        } catch (Exception e) {
            Logger.logError(TAG, "Get the theme file failed.", e);
        }

        boolean parsed = false;
        // Tries "info.json." plus whatever Utils.getLocaleName returns, so a translated info file
        // wins over the default one.
        String localeName = Utils.getLocaleName(mContext);
        String configJson = Utils.readAssetText(mDLPluginManager, packageName, "info.json." + localeName);
        if (configJson != null) {
            try {
                initInfos(themeInfo, configJson);
                parsed = true;
            } catch (Exception e) {
                Logger.logError(TAG, "initInfos failed.", e);
            }
        }

        // Reached when the locale file is absent or initInfos threw on it; the same themeInfo
        // object is passed in again.
        if (!parsed) {
            configJson = Utils.readAssetText(mDLPluginManager, packageName, "info.json");
            if (configJson != null) {
                try {
                    initInfos(themeInfo, configJson);
                } catch (Exception e) {
                    Logger.logError(TAG, "initInfos failed again.", e);
                }
            }
        }

        return themeInfo;
    }

    /**
     * Looks the plugin up by packageName for each call. It returns null when the asset can't be
     * opened; an IOException is logged only if debugEnabled is set.
     */
    private InputStream loadResource(String name){
        InputStream inStream = null;
        try {
            inStream = mDLPluginManager.getPlugin(packageName).assetManager.open(name);
        } catch (IOException e) {
            if (debugEnabled) {
                Logger.logTaggedError(TAG, "Read asset [" + name + "] to string failed.", e);
            }
            return null;
        }
        if(inStream==null){
            return null;
        }
        return inStream;
    }

    private InputStream loadLauncherResourceStream(String name) {
        // For key "icon_bg" it tries "launcher/icon_bg.png" and then "launcher/icon_bg.jpg", and
        // returns null if neither opens.
        InputStream inStream = loadResource(LAUNCHER_DRAWABLE_PATH + name + ".png");
        if(inStream==null){
            inStream = loadResource(LAUNCHER_DRAWABLE_PATH + name + ".jpg");
        }
        return inStream;
    }

    @Override
    public InputStream loadIconBg() {
        return loadLauncherResourceStream(ICONBG_NAME);
    }

    @Override
    public Bitmap parseCover(int width, int height){
        return null;
    }
            
    @Override
    public Bitmap parseLauncherBitmap(String key, BitmapFactory.Options opts) {
        InputStream resStream = loadLauncherResourceStream(key);
        // A missing image gives null here instead of a call to the decoder.
        if(resStream!=null){
            return BitmapUtils.decodeStreamSafe(resStream, opts);
        }
        return null;
    }

    private PluginManager mDLPluginManager;
    /**
     * Final and null, so the check below always passes and each call reads cid.dat again.
     */
    private final String channel=null;
    @Override
    public String getChannel() {
        // Returns the text of cid.dat. If the file is missing or the read fails, it returns null;
        // the stream is closed in either case.
        if(channel==null){
            InputStream inStream = loadResource("cid.dat");
            if(inStream!=null){
                try {
                    return StreamUtils.readToString(inStream);
                } catch (IOException e) {
                } finally {
                    StreamUtils.closeStream(inStream);
                }
            }
        }
        return channel;
    }

    @Override
    public String getThemeName() {
        return parseInfoData().name;
    }
}
