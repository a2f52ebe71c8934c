/*
 * Reads a theme from another installed package by opening that package's own context, then takes
 * its info and channel text from the package's assets and its drawables from its resources by
 * name. Info parsing tries the locale-specific info asset first, falls back to the plain one, and
 * fills in the name from the app label when parsing leaves it empty. Asset and drawable lookups
 * return null instead of throwing when the item is missing.
 */
package app.selravio.launcher.theme;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

import unnamed.BitmapUtils;
import unnamed.Logger;
import unnamed.StreamUtils;
import unnamed.Utils;

/**
 * Parser of an installed APK theme (ids starting with app.selravio.launcher or app.theme).
 * BaseThemeParserSpec reads its settings, favorites and drawables from the package's own
 * resources; its info (info.json) and channel (cid.dat) are assets of the package.
 */
public class ApkThemeParser extends BaseThemeParserSpec {
    private static final String TAG = "ApkThemeParser";

    public ApkThemeParser(Context context, String pkg) throws PackageManager.NameNotFoundException {
        // createPackageContext throws NameNotFoundException when pkg is not installed, so a parser
        // only exists for an installed package; the base class gets this package context, not the
        // caller's.
        super(context.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY), pkg);
    }

    @Override
    protected ThemeInfo doParseInfoData() {
        final ThemeInfo themeInfo = new ThemeInfo();
        ApplicationInfo appInfo = mContext.getApplicationInfo();
        themeInfo.sourceDir = appInfo.sourceDir;
        if (appInfo.sourceDir != null) {
            // lastUpdateTime is not set when sourceDir is null, and File.lastModified yields 0
            // when the APK file cannot be read.
            themeInfo.lastUpdateTime = new File(appInfo.sourceDir).lastModified();
        }

        // The info of the device's locale is preferred, e.g. info.json.fr_FR before info.json.
        String configJson = readAsset(INFO_FILENAME + "." + Utils.getLocaleName(mContext));
        // If neither info asset exists, configJson stays null, nothing is parsed, and only the
        // label fallback below applies.
        if (configJson == null) {
            configJson = readAsset(INFO_FILENAME);
        }
        if (configJson != null) {
            try {
                initInfos(themeInfo, configJson);
            } catch (JSONException e) {
                // A JSON error is only logged; the theme is still returned.
                Logger.logError(TAG, "initInfos failed.", e);
            }
        }
        if (TextUtils.isEmpty(themeInfo.name)) {
            // The label fallback covers a missing info asset, a JSON error and an empty name left
            // by initInfos.
            themeInfo.name = appInfo.loadLabel(mContext.getPackageManager()).toString();
        }
        return themeInfo;
    }

    /**
     * Returns the whole asset as a string, or null when opening or reading throws IOException, for
     * example when the asset is absent; the stream goes to closeStream whether or not reading
     * succeeded.
     */
    private String readAsset(String name) {
        InputStream is = null;
        try {
            is = mResources.getAssets().open(name);
            return StreamUtils.readToString(is);
        } catch (IOException e) {
            return null;
        } finally {
            StreamUtils.closeStream(is);
        }
    }

    private InputStream openDrawable(String name) {
        // getIdentifier returns 0 for an unknown name, which maps to null here; the caller owns
        // any returned stream and must close it.
        int resId = mResources.getIdentifier(name, "drawable", packageName);
        return resId > 0 ? mResources.openRawResource(resId) : null;
    }

    @Override
    public String getThemeName() {
        return parseInfoData().name;
    }

    @Override
    public InputStream loadIconBg() {
        return openDrawable(ICONBG_NAME);
    }

    @Override
    public String getChannel() {
        return readAsset(CHANNEL_FILE);
    }

    @Override
    public Bitmap parseCover(int width, int height) {
        return null;
    }

    @Override
    public Bitmap parseLauncherBitmap(String key, BitmapFactory.Options opts) {
        InputStream is = openDrawable(key);
        // Decoding happens only when the drawable exists, and opts is passed through unchanged.
        return is != null ? BitmapUtils.decodeStreamSafe(is, opts) : null;
    }
}
