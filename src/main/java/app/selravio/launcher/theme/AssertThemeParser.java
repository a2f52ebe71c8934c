package app.selravio.launcher.theme;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.InputStream;

import unnamed.AssetUtils;
import unnamed.BitmapUtils;
import unnamed.Logger;

/**
 * Reads a theme packed in the app's assets under theme/<name>/, reusing ZipThemeParser's parsing
 * and changing only where streams and previews come from.
 */
public class AssertThemeParser extends ZipThemeParser {

    private static final String TAG = "AssertThemeParser";
    private static boolean debugEnabled = false;

    public AssertThemeParser(Context context, String themeName) {
        super(context, themeName);
        mThemeDir = "theme" + "/" + mThemeName+"/";
    }

    @Override
    protected InputStream loadResourceStream(String path) {
        // For theme "blue" and path "icons/a.png" this opens the asset theme/blue/icons/a.png.
        String completePath = mThemeDir + path;
        Logger.logTagged(TAG, "path:" +completePath );
        return AssetUtils.openAssetStream(mContext, completePath);
    }

    @Override
    public Bitmap getPreviewBitmap(String previewFile, int maxWidth, int maxHeight) {
        // previewFile is used as the whole asset path, without the theme directory prefix that
        // loadResourceStream adds.
        Bitmap src = AssetUtils.loadAssetBitmap(mContext, previewFile);
        return BitmapUtils.createScaledBitmapSafe(src, maxWidth, maxHeight, true);
    }


}
