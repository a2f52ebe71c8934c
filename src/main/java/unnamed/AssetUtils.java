package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asset loading and copying utilities.
 */
public class AssetUtils {

    /**
     * List assets under wallpaper path.
     *
     * @param context
     * @return list of wallpaper assets under wallpaper, or empty list
     */
    public static List<String> listWallpaperAssets(Context context) {
        // Returns "wallpaper/<name>" paths in string order. A missing folder, an empty listing or
        // any exception gives the immutable empty list, so callers must not add to it.
        try
        {
            AssetManager assetManager = context.getAssets();
            String[] mAssetsNames = assetManager.list("wallpaper");
            if (mAssetsNames == null || mAssetsNames.length == 0) {
                return Collections.emptyList();
            }
            List<String> assets = new ArrayList<String>();
            for (String name : mAssetsNames) {
                assets.add("wallpaper" + File.separator + name);
            }

            Collections.sort(assets);
            return assets;
        } catch (Exception e)
        {
            return Collections.emptyList();
        }
    }

    /**
     * Load bitmap from asset path.
     *
     * @param context
     * @param assetPath
     * @return
     */
    public static Bitmap loadAssetBitmap(Context context, String assetPath) {
        return decodeAssetBitmap(context, assetPath, null);
    }

    /**
     * Load bitmap from asset path with {@link BitmapFactory.Options}.
     *
     * @param context
     * @param assetPath
     * @param opt
     * @return
     */
    public static Bitmap decodeAssetBitmap(Context context, String assetPath, BitmapFactory.Options opt) {
        // Returns null when the asset cannot be opened or decoded.
        AssetManager resAssets = context.getResources().getAssets();
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = resAssets.open(assetPath);
            bitmap = BitmapFactory.decodeStream(is, null, opt);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Open input stream of asset path.
     *
     * @param context
     * @param assetPath
     * @return
     */
    public static InputStream openAssetStream(Context context, String assetPath) {
        // The caller owns the returned stream and must close it; null means the open failed.
        AssetManager resAssets = context.getResources().getAssets();
        try {
            return resAssets.open(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copy the asset file within path to destination.
     *
     * @param context
     * @param path {@code AssetManager} path, can point to asset file or path.
     * @param destFile destination file or path
     */
    public static void copyAssetToFile(Context context, String path, File destFile) {
        // FileNotFoundException is treated as "path is a folder": destFile is created as a
        // directory and each child is copied recursively. Other IO errors are dropped.
        AssetManager manager = context.getAssets();

        try {
            InputStream in = manager.open(path);
            StreamUtils.copyStreamToFile(in, destFile);
        } catch (FileNotFoundException e) {
            destFile.mkdirs();
            try {
                String[] fileNames = manager.list(path);
                for (String fileName : fileNames) {
                    // Asset paths always join with '/', independent of the file system separator.
                    copyAssetToFile(context, path + "/" + fileName, new File(destFile, fileName));
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (IOException e) {
        }
    }

    public static void copyAssetToPath(Context context, String src, String target) {
        copyAssetToFile(context, src, new File(target));
    }
}
