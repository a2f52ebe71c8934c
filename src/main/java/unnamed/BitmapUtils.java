package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding, scaling and saving utilities.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    private static boolean debugEnabled = false;

    /**
     * Scratch canvas used when redrawing bitmaps at a new size.
     */
    private static final Canvas sScratchCanvas = new Canvas();

    /**
     * Recycle {@link Bitmap}
     * @param bitmap
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Recycle the {@link Bitmap}.
     * @param bmp
     */
    public static void recycleBitmapWithLog(Bitmap bmp) {
        // Recycles only a live bitmap, so null or a second call does nothing.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();

            if (debugEnabled) {
                Logger.logTagged(TAG, "recycleBitmapFixed");
            }
        }
    }

    /**
     * Checks if this {@code bmp} is valid.
     *
     * @param bmp
     * @return  {@code true} if {@code bmp} is not null and not recycled.
     */
    public static boolean isBitmapValid(Bitmap bmp) {
        return bmp != null && !bmp.isRecycled();
    }

    /**
     * A safe version of {@link Bitmap#createBitmap(int, int, Bitmap.Config)}.
     *
     * @param width
     * The bitmap's width
     * @param height
     * The bitmap's height
     * @param config
     * The bitmap config to create.
     */
    public static Bitmap createBitmapSafe(int width, int height, Bitmap.Config config) {
        // Retries once after forcing a GC; a second OutOfMemoryError propagates to the caller.
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            Utils.forceGc();
            result = Bitmap.createBitmap(width, height, config);
        }
        return result;
    }

    /**
     * Redraw the source bitmap at the given size with the given config.
     *
     * @param source
     * Source bitmap to be resized
     * @param width
     * @param height
     * @param config
     * @return  bitmap with the new config, or {@code source} when out of memory
     */
    public static Bitmap resizeBitmapWithConfig(Bitmap source, int width, int height, Bitmap.Config config) {
        // Null source gives null. On OutOfMemoryError the unscaled source itself is returned, so
        // callers must not recycle source when the result is the same object.
        if (source == null) {
            return null;
        }
        Bitmap result = null;
        try {
            result = createBitmapSafe(width, height, config);
            // Copies the source density so the resized bitmap draws at the same scale.
            result.setDensity(source.getDensity());
            // The one shared canvas is reused by every resize and keeps pointing at the last
            // result.
            sScratchCanvas.setBitmap(result);

            final Rect src = new Rect(0, 0, source.getWidth(), source.getHeight());
            final Rect dst = new Rect(0, 0, width, height);

            sScratchCanvas.drawBitmap(source, src, dst, AppConstants.bitmapPaint);
        } catch (OutOfMemoryError e) {
            return source;
        }

        return result;
    }

    /**
     * Draw the View into a bitmap.
     */
    public static Bitmap captureView(View view) {
        // Needs a laid-out view: zero width or height makes createBitmap throw. Without a
        // background, the capture starts from white.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * A safe version of {@link Bitmap#createScaledBitmap(Bitmap, int, int, boolean)}.
     *
     * @param src
     * the source bitmap to be scaled
     * @param dstWidth
     * desired width
     * @param dstHeight
     * desired height
     * @param filter
     * true for filtering the result
     */
    public static Bitmap createScaledBitmapSafe(Bitmap src, int dstWidth, int dstHeight, boolean filter) {
        // Retries once after GC on OutOfMemoryError. A null source or invalid size returns null
        // instead of throwing.
        Bitmap result = null;
        try {
            result = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
        } catch (OutOfMemoryError e) {
            Utils.forceGc();
            result = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, filter);
        } catch (NullPointerException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
        return result;
    }

    /**
     * Decode the sampled bitmap from the input stream.
     * @param in      The input stream that holds the raw data.
     * @param reqWidth  The requested width of the resulting bitmap.
     * @param reqHeight The requested height of the resulting bitmap.
     * @param lowMemEnabled
     * @return A bitmap containing the decoded and sampled original bitmap.
     */
    public static Bitmap decodeSampledStream(InputStream in, int reqWidth, int reqHeight, boolean lowMemEnabled) {
        // requires mark support
        if (!in.markSupported()) {
            in = new BufferedInputStream(in);
        }
        in.mark(Integer.MAX_VALUE);

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass reads only the header to get outWidth and outHeight, allocating no
        // pixels.
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(in, null, options);
            int width = options.outWidth;
            int height = options.outHeight;
            int inSampleSize = 1;

            // Halves while both halves still reach the request, giving the largest power-of-two
            // sample that keeps both sides at or above it. E.g. 4000x3000 for 1000x700 gives 4
            // (1000x750).
            while ((width / 2) >= reqWidth && (height / 2) >= reqHeight) {
                width /= 2;
                height /= 2;
                inSampleSize *= 2;
            }

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = inSampleSize;
            if (lowMemEnabled) {
                decodeOptions = applyLowMemoryOptions(decodeOptions);
            }
            // Rewinds to the start of the data for the full decode.
            in.reset();
            Bitmap decoded = BitmapFactory.decodeStream(in, null, decodeOptions);

            // Scale to the requested size
            Bitmap b = createScaledBitmapSafe(decoded, reqWidth, reqHeight, true);
            // The result is stretched to exactly reqWidth x reqHeight, ignoring aspect ratio.
            if (b != decoded) {
                recycleBitmap(decoded);
            }
            return b;
        } catch (Throwable e) {
            if (debugEnabled) {
                Logger.logError(TAG, "decodeInputStreamToBitmap failed", e);
            }
            return null;
        }
    }

    /**
     * Decode the sampled bitmap from the specified file.
     */
    public static Bitmap decodeSampledFile(File src, int reqWidth, int reqHeight, boolean lowMemEnabled) {
        if (!src.exists()) {
            return null;
        }

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        FileInputStream fsi = null;
        try {
            // This stream serves only the bounds pass; the full decode reopens the file by path.
            fsi = new FileInputStream(src);
            BitmapFactory.decodeStream(fsi, null, options);
            int width = options.outWidth;
            int height = options.outHeight;
            int inSampleSize = 1;

            while ((width / 2) >= reqWidth && (height / 2) >= reqHeight) {
                width /= 2;
                height /= 2;
                inSampleSize *= 2;
            }

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            if (debugEnabled) {
                Logger.logVerbose(TAG, "inSampleSize :" + inSampleSize);
            }
            decodeOptions.inSampleSize = inSampleSize;
            if (lowMemEnabled) {
                decodeOptions = applyLowMemoryOptions(decodeOptions);
            }
            // Equal source and target densities keep the decoder from rescaling for screen
            // density.
            decodeOptions.inDensity = Utils.getDensityDpi();
            decodeOptions.inTargetDensity = Utils.getDensityDpi();

            Bitmap decoded = BitmapFactory.decodeFile(src.getAbsolutePath(), decodeOptions);
            Bitmap b = createScaledBitmapSafe(decoded, reqWidth, reqHeight, true);
            fsi.close();
            // decoded is recycled only when scaling made a new bitmap, so the returned bitmap is
            // never recycled here.
            if (decoded != b) {
                decoded.recycle();
            }
            return b;
        } catch (Throwable e) {
            if (fsi != null) {
                StreamUtils.closeStream(fsi);
            }
            if (debugEnabled) {
                Logger.logError(TAG, "decodeFileToBitmap failed", e);
            }
            return null;
        }
    }

    /**
     * Add low-memory mode option to save memory while decoding the bitmap.
     * @return options will be returned so that we can use the chain pattern
     */
    public static Options applyLowMemoryOptions(Options opt) {
        // Mutates and returns the same options, creating them when null. RGB_565 uses 2 bytes per
        // pixel against 4 for ARGB_8888.
        if (opt == null) {
            opt = new Options();
        }
        opt.inPurgeable = true;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inDither = false;
        opt.inInputShareable = true;

        return opt;
    }

    /**
     * Decode the sampled bitmap from the path.
     */
    public static Bitmap decodeSampledPath(String path, boolean lowMemEnabled) {
        // A null path or missing file returns null before any decoding.
        if (path == null) {
            return null;
        }

        if (!new File(path).exists()) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        if (lowMemEnabled) {
            options = applyLowMemoryOptions(options);
        }

        // tell the bitmap we do not want to scale it to the current
        // resolution
        options.inDensity = Utils.getDensityDpi();
        options.inTargetDensity = Utils.getDensityDpi();
        return decodeFileRetry(path, options);
    }

    /**
     * A wrapper for {@link BitmapFactory#decodeFile(String, android.graphics.BitmapFactory.Options)}. Decode recursively
     * when OOM occurs.
     */
    public static Bitmap decodeFileRetry(String path, Options opt) {
        // Options are changed in place: on OutOfMemoryError the sample doubles (0 counts as 1), so
        // tries run at the given size, 2, then 4, and anything past 4 returns null.
        try {
            return BitmapFactory.decodeFile(path, opt);
        } catch (OutOfMemoryError e) {
            System.gc();
            if (opt.inSampleSize == 0) {
                opt.inSampleSize = 2;
            } else {
                opt.inSampleSize *= 2;
            }
            if (opt.inSampleSize > 4) {
                return null;
            }
            return decodeFileRetry(path, opt);
        }
    }

    /**
     * Decode Bitmap from the {@link InputStream}.
     */
    public static Bitmap decodeStreamSafe(InputStream inputStream, BitmapFactory.Options options) {
        // Always closes the stream, even on success, so it cannot be reused. Any failure gives
        // null.
        try {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } catch (Throwable e) {
            if (debugEnabled) {
                Log.e(TAG, "Failed to decode the bitmap.", e);
            }
        } finally {
            StreamUtils.closeStream(inputStream);
        }
        return null;
    }

    /**
     * Optional method for decoding the stream, depending on whether the low memory mode is enabled.
     * @param wallpaper
     * @param lowMemEnabled
     * @return return Bitmap
     */
    public static Bitmap decodeStreamOptional(InputStream wallpaper, boolean lowMemEnabled) {
        Options opt = null;

        if (lowMemEnabled) {
            opt = applyLowMemoryOptions(opt);
        }
        Bitmap bitmap = null;

        // Without low-memory mode, the stream is decoded with default options.
        if (opt == null) {
            bitmap = BitmapFactory.decodeStream(wallpaper);
        } else {
            bitmap = BitmapFactory.decodeStream(wallpaper, null, opt);
        }

        return bitmap;
    }

    /**
     * A wrapper for{@link BitmapFactory#decodeStream(InputStream, android.graphics.Rect, android.graphics.BitmapFactory.Options)}.
     * Always applies the low memory options, and decodes the stream again with a larger sample size when
     * OOM occurs.
     * @param wallpaper the input stream
     * @param opt
     * @return the decoded {@link Bitmap}.
     */
    public static Bitmap decodeStreamRetry(InputStream wallpaper, Options opt) {
        // Low-memory options are always applied. Each OutOfMemoryError doubles the sample as in
        // decodeFileRetry, returning null once it passes 4.
        opt = applyLowMemoryOptions(opt);
        if (wallpaper != null) {
            if (!wallpaper.markSupported()) {
                wallpaper = new BufferedInputStream(wallpaper);
            }
            wallpaper.mark(Integer.MAX_VALUE);
        }
        try {
            return BitmapFactory.decodeStream(wallpaper, null, opt);
        } catch (OutOfMemoryError e) {
            Utils.forceGc();
            if (opt.inSampleSize == 0) {
                opt.inSampleSize = 2;
            } else {
                opt.inSampleSize *= 2;
            }
            if (opt.inSampleSize > 4) {
                return null;
            }
            try {
                wallpaper.reset();
            } catch (IOException ex) {
                return null;
            }
            return decodeStreamRetry(wallpaper, opt);
        }
    }

    private static LruBitmapCache bitmapCache;

    /**
     * Created once under the class lock, with three times the default size.
     */
    public static synchronized LruBitmapCache getBitmapCache() {
        if (bitmapCache == null) {
            int cacheSize = LruBitmapCache.getDefaultCacheSize();

            if (debugEnabled) {
                Logger.logTagged(TAG, "cacheSize:" + cacheSize);
            }
            bitmapCache = new LruBitmapCache(cacheSize * 3);
        }
        return bitmapCache;
    }

    /**
     * Save the bitmap to the specified file, if exists, overwrite.
     */
    public static void saveBitmapPng(String dir, String name, Bitmap bitmap) {
        // Missing directories are created and an existing file is overwritten. PNG is lossless, so
        // the quality value 100 has no effect.
        File f = new File(dir, name);
        FileOutputStream fOut = null;
        try {
            new File(dir).mkdirs();
            f.createNewFile();
            fOut = new FileOutputStream(f);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

            fOut.flush();
        } catch (IOException e) {
            Logger.logTaggedError(TAG, "saveBitmap", e);
        } finally {
            try {
                fOut.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copy the raw resource attached with id to given path.
     */
    public static void copyRawResourceToPath(Context context, int resId, String target) {
        copyRawResourceToFile(context, resId, new File(target));
    }


    /**
     * Copy the raw resource given the resource id.
     *
     * @param context
     * @param resId raw resource id
     * @param target Destinate file
     */
    public static void copyRawResourceToFile(Context context, int resId, File target) {
        // Write failures are ignored.
        InputStream is = context.getResources().openRawResource(resId);
        if (is != null) {
            try {
                StreamUtils.copyStreamToFile(is, target);
            } catch (IOException e) {
            }
        }
    }

}
