/*
 * Sets, reads and caches the system wallpaper. The start methods hand a theme name or a wallpaper
 * file path to WallPaperService in separate extras. setWallpaperBitmap and setWallpaperStream size
 * the wallpaper to the screen and either pass the image through or rescale it and re-encode it as
 * PNG, choosing by screen density and how closely the real screen keeps the design ratio. The
 * getters center-crop the current or lock-screen image to the screen size, and
 * cacheWallpaperToFile saves that crop as JPEG on a background thread.
 */
package unnamed;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import app.selravio.launcher.theme.wallpaper.WallPaperService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 采用JPG缓存文件
 */
public class WallpaperUtils {

    /**
     * Both starters target the same service and differ only in the extra key, themeName or
     * wallFile.
     */
    public static void startThemeService(Context context, String themeName) {
        Intent intent = new Intent(context, WallPaperService.class);
        intent.putExtra("themeName", themeName);
        context.startService(intent);
    }

    public static void startWallFileService(Context context, String wallfile) {
        Intent intent = new Intent(context, WallPaperService.class);
        intent.putExtra("wallFile",wallfile);
        context.startService(intent);
    }

    public static void suggestDesiredSize(Context context) {
        WallpaperManager wm = WallpaperManager.getInstance(context);
        // The desired width is just one screen wide, so no extra width is requested for scrolling
        // across pages; the height comes from the real screen height, unlike setWallpaperBitmap
        // which uses getScreenHeight.
        wm.suggestDesiredDimensions(ScreenUtils.getScreenWidth(context) * 1,
                ScreenUtils.getRealScreenHeight(context));
    }

    /**
     * A null bitmap does nothing. On the rescaling path the caller's bitmap is recycled, so it
     * must not be used after this call; on the pass-through path it is left alone.
     */
    public static void setWallpaperBitmap(Context context, Bitmap bmp) {
        if (bmp != null) {
            try {
                WallpaperManager wm = WallpaperManager.getInstance(context);
                int screenWidth = ScreenUtils.getScreenWidth(context);
                int screenHeight = ScreenUtils.getScreenHeight(context);

                wm.suggestDesiredDimensions(screenWidth * 1,
                        screenHeight);

                // stays true unless the density is whole and the real screen keeps the design ratio
                boolean isRection = true;
                float density = ScreenUtils.getScreenDensity(context);
                // Each ratio is real size times maxScale over design size times density, so for a
                // screen exactly k times the design size in both directions both equal
                // k·maxScale/density, their difference is 0 and the flag clears.
                if (density == (int) (density)) {
                    float defaultMaxSacle = AppConstants.designWidth * density;
                    float realMaxSacle = ScreenUtils.getRealScreenWidth(context) * AppConstants.maxScale;
                    float realWidthScaleMax = realMaxSacle / defaultMaxSacle;

                    float defaultMinSacle = AppConstants.designHeight * density;
                    float realMinSacle = ScreenUtils.getRealScreenHeight(context) * AppConstants.maxScale;
                    float realHeightScaleMax = realMinSacle / defaultMinSacle;

                    if (Math.abs(realWidthScaleMax - realHeightScaleMax) < 0.05) {
                        isRection = false;
                    }
                }

                // Rescales unless the density equals maxScale and the ratio test passed; the
                // target is the screen size times minScale, and the PNG bytes go to setStream,
                // which replaces the current wallpaper.
                if (ScreenUtils.getScreenDensity(context) != AppConstants.maxScale || isRection) {
                    Bitmap b = Bitmap.createScaledBitmap(bmp, (int) (screenWidth * AppConstants.minScale),
                            (int) (screenHeight * AppConstants.minScale), true);

                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    b.compress(Bitmap.CompressFormat.PNG, 100, os);
                    ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
                    try {
                        // A failed setStream is only printed; both bitmaps are still recycled and
                        // the streams closed.
                        wm.setStream(is);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    BitmapUtils.recycleBitmapWithLog(bmp);
                    BitmapUtils.recycleBitmapWithLog(b);
                    os.close();
                    is.close();
                } else {
                    // Pass-through: the caller's bitmap goes to setBitmap unscaled and is not
                    // recycled.
                    wm.setBitmap(bmp);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * The caller's stream is closed in finally whatever path is taken, including the early return;
     * a null stream does nothing.
     */
    public static void setWallpaperStream(final Context context, InputStream iStream,
                                          final String wallPaperFile) {
        if (iStream != null) {
            try {
                WallpaperManager wm = WallpaperManager.getInstance(context);
                int screenWidth = ScreenUtils.getScreenWidth(context);
                int screenHeight = ScreenUtils.getScreenHeight(context);
                wm.suggestDesiredDimensions(screenWidth * 1,
                        screenHeight);
                // read once: the bounds pass would leave nothing of the stream to the decodes
                byte[] data = iStream.readAllBytes();

                // stays true unless the density is whole and the real screen keeps the design ratio
                boolean isRection = true;
                float density = ScreenUtils.getScreenDensity(context);
                if (density == (int) (density)) {
                    float mDefaultMaxSacle = AppConstants.designWidth * density;
                    float mRealMaxSacle = ScreenUtils.getRealScreenWidth(context) * AppConstants.maxScale;
                    float mRealWidthScaleMax = mRealMaxSacle / mDefaultMaxSacle;

                    float mDefaultMinSacle = AppConstants.designHeight * density;
                    float mRealMinSacle = ScreenUtils.getRealScreenHeight(context) * AppConstants.maxScale;
                    float mRealHeightScaleMax = mRealMinSacle / mDefaultMinSacle;

                    if (Math.abs(mRealWidthScaleMax - mRealHeightScaleMax) < 0.05) {
                        isRection = false;
                    }

                }

                if (ScreenUtils.getScreenDensity(context) != AppConstants.maxScale || isRection) {
                    // an image that already has the screen size is set without scaling
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    // A bounds-only decode fills outWidth and outHeight from the header and
                    // returns no bitmap; on undecodable data both are -1 and the size check fails.
                    BitmapFactory.decodeByteArray(data, 0, data.length, o);
                    // Width and height must both match exactly; a 1080x1921 image on a 1080x1920
                    // screen goes down the rescaling path below.
                    if (o.outHeight == screenHeight && o.outWidth == screenWidth) {
                        o.inJustDecodeBounds = false;
                        Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, o);
                        // Fallbacks: first the data again with screen-density options, then the
                        // file path if one was given.
                        if (b == null) {
                            b = BitmapFactory.decodeByteArray(data, 0, data.length, createDecodeOptions(context));
                        }
                        if (b == null && !TextUtils.isEmpty(wallPaperFile)) {
                            b = BitmapFactory.decodeFile(wallPaperFile, createDecodeOptions(context));
                        }
                        if (b != null) {
                            try {
                                wm.setBitmap(b);
                            } catch (SecurityException ignored) {
                            }
                        }
                        // Returns whether or not any decode succeeded; the finally block still
                        // closes the input stream.
                        return;
                    }


                    // Decodes with screen-density options, then from the file path; if both give
                    // null nothing is set and the method ends quietly.
                    Bitmap oriImg = BitmapFactory.decodeByteArray(data, 0, data.length, createDecodeOptions(context));
                    if (oriImg == null && !TextUtils.isEmpty(wallPaperFile)) {
                        oriImg = BitmapFactory.decodeFile(wallPaperFile, createDecodeOptions(context));
                    }

                    if (oriImg != null) {
                        // Scaled to the screen size times minScale whatever the source aspect, so
                        // a source of a different ratio is stretched.
                        Bitmap b = Bitmap.createScaledBitmap(oriImg, (int) (screenWidth * AppConstants.minScale),
                                (int) (screenHeight * AppConstants.minScale), true);

                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.PNG, 100, os);
                        ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
                        try {
                            // SecurityException, thrown when the app may not set wallpapers, is
                            // ignored.
                            wm.setStream(is);
                        } catch (SecurityException ignored) {
                        }

                        BitmapUtils.recycleBitmapWithLog(oriImg);
                        BitmapUtils.recycleBitmapWithLog(b);
                        os.close();
                        is.close();
                    }

                } else {
                    try {
                        // The raw data is handed over without decoding.
                        wm.setStream(new ByteArrayInputStream(data));
                    } catch (SecurityException ignored) {
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError ex) {
                // Running out of memory while buffering or decoding is reported as an analytics
                // label rather than thrown.
                Analytics.sendLabel("setWallPaper outof MemoryError");
            } finally {
                if (iStream != null) {
                    try {
                        iStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Asks for ARGB_8888 with dithering and lets the decoder scale toward inTargetDensity, set to
     * the screen density truncated to an int; inPurgeable and inInputShareable are ignored from
     * Lollipop on.
     */
    public static BitmapFactory.Options createDecodeOptions(Context context) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inDither = true;
        ops.inPurgeable = true;
        ops.inInputShareable = true;
        ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
        ops.inScaled = true;
        ops.inTargetDensity = (int) ScreenUtils.getScreenDensity(context);
        return ops;
    }

    public static boolean hasWallpaper(Context context) {
        // getWallpaperInfo is non-null only for a live wallpaper, so a static image wallpaper
        // gives false.
        return WallpaperManager.getInstance(context).getWallpaperInfo() != null;
    }

    public static Bitmap getCurrentWallpaper(Context context) {
        Bitmap bitmap = ((BitmapDrawable) WallpaperManager.getInstance(context)
                .getDrawable()).getBitmap();
        int bitmap_height = bitmap.getHeight();
        int bitmap_width = bitmap.getWidth();
        int scale_screenWidth = ScreenUtils.getScreenWidth(context);
        int scale_screenHeight = ScreenUtils.getScreenHeight(context);

        // A bitmap no larger than the screen in both directions is returned as is, without padding
        // or scaling.
        if (bitmap_height <= scale_screenHeight && bitmap_width <= scale_screenWidth) {
            return bitmap;
        } else {

            int scaleheight;
            int scaleWidth;
            int x = 0;
            int y = 0;

            // Center-crops each oversized direction: a 1440x2560 bitmap on a 1080x1920 screen
            // gives x = 180, y = 320 and a 1080x1920 crop; a direction that fits keeps its full
            // size at offset 0.
            if (bitmap_width > scale_screenWidth) {
                scaleWidth = scale_screenWidth;
                x = (bitmap_width - scaleWidth) / 2;
            } else {
                scaleWidth = bitmap_width;
            }

            if (bitmap_height > scale_screenHeight) {
                scaleheight = scale_screenHeight;
                y = (bitmap_height - scaleheight) / 2;
            } else {
                scaleheight = bitmap_height;
            }

            try {
                bitmap = Bitmap.createBitmap(bitmap, x, y, scaleWidth, scaleheight);
            } catch (IllegalArgumentException ex) {
                // On failure the label records the crop values and the uncropped bitmap is
                // returned.
                Analytics.sendLabel("Create wallpaper error x:"+x+", y:"+y+", screenWidth: "+
                        scaleWidth+", screenHeight:"+scaleheight+", width:"+
                        bitmap_width+", height:"+bitmap_height);
            }
            return bitmap;
        }

    }

    public static Bitmap getLockScreenWallpaper(Context context) {
        // A lock_screen.png in the internal files directory wins; if it is missing or undecodable
        // the system wallpaper is used, and either one is then cropped as in getCurrentWallpaper.
        File file = new File(FileCacheUtils.getInternalFilesDir(), "lock_screen.png");
        Bitmap bitmap = null;
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        if (bitmap == null) {
            bitmap = ((BitmapDrawable) WallpaperManager.getInstance(context)
                    .getDrawable()).getBitmap();
        }

        int bitmap_height = bitmap.getHeight();
        int bitmap_width = bitmap.getWidth();
        int scale_screenWidth = ScreenUtils.getScreenWidth(context);
        int scale_screenHeight = ScreenUtils.getScreenHeight(context);

        if (bitmap_height <= scale_screenHeight && bitmap_width <= scale_screenWidth) {
            return bitmap;
        } else {

            int scaleheight;
            int scaleWidth;
            int x = 0;
            int y = 0;

            if (bitmap_width > scale_screenWidth) {
                scaleWidth = scale_screenWidth;
                x = (bitmap_width - scaleWidth) / 2;
            } else {
                scaleWidth = bitmap_width;
            }

            if (bitmap_height > scale_screenHeight) {
                scaleheight = scale_screenHeight;
                y = (bitmap_height - scaleheight) / 2;
            } else {
                scaleheight = bitmap_height;
            }

            try {
                bitmap = Bitmap.createBitmap(bitmap, x, y, scaleWidth, scaleheight);
            } catch (IllegalArgumentException ex) {
                Analytics.sendLabel("Create lock screen error x:"+x+", y:"+y+", screenWidth: "+
                        scaleWidth+", screenHeight:"+scaleheight+", width:"+
                        bitmap_width+", height:"+bitmap_height);
            }
            return bitmap;
        }

    }

    public static void cacheWallpaperToFile(final Context context, final String wallpaperName) {
        //异步缓存文件
        new Thread() {
            @Override
            public void run() {
                String wallpaperCacheDir = FileCacheUtils.getWallpaperDir();
                // The name is appended to the directory string with no separator added.
                File file = new File(wallpaperCacheDir + wallpaperName);
                // An existing file with that name is kept, so a changed wallpaper under the same
                // name is not cached again.
                if (file.exists()) {
                    return;
                }

                // The cached image is the screen-sized center crop, not the full wallpaper, saved
                // as JPEG at quality 100.
                Bitmap wallpaperBitmap = getCurrentWallpaper(context);
                FileCacheUtils.saveBitmapWithFormat(wallpaperName, wallpaperCacheDir, wallpaperBitmap,
                        Bitmap.CompressFormat.JPEG, 100);
            }
        }.start();
    }
}
