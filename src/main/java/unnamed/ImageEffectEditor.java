package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Brightness and blur for the wallpaper picked in the DIY theme editor. The picture is loaded once
 * (loadSource); render() writes the source with the current effects into one bitmap, the same one
 * getBitmap() returns every time, so a view showing it only needs invalidating.
 */
public class ImageEffectEditor {

    private int[] sourcePixels;
    private Bitmap bitmap;
    /** -1 (black) .. 0 (unchanged) .. 1 (white). */
    private float brightness;
    /** Box blur radius in pixels, 0 for none. */
    private int blur;

    /**
     * Decodes the picture at path no smaller than width x height where it can, halving it at most
     * down to 1/maxSample of its size.
     */
    public void loadSource(String path, int width, int height, int maxSample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (sample * 2 <= maxSample && options.outWidth / (sample * 2) >= width
                && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            Logger.logVerbose("ImageEffectEditor", "cannot decode " + path);
            return;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        sourcePixels = new int[w * h];
        source.getPixels(sourcePixels, 0, w, 0, 0, w, h);
        source.recycle();
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        brightness = 0;
        blur = 0;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setBlur(int radius) {
        this.blur = radius;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public synchronized void render() {
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = sourcePixels.clone();
        if (blur > 0) {
            boxBlur(pixels, w, h, Math.min(blur, Math.max(w, h)));
        }
        int shift = Math.round(brightness * 255);
        if (shift != 0) {
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                pixels[i] = (p & 0xff000000) | (clamp(((p >> 16) & 0xff) + shift) << 16)
                        | (clamp(((p >> 8) & 0xff) + shift) << 8) | clamp((p & 0xff) + shift);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    /** A horizontal then a vertical running-sum pass, each averaging 2 * radius + 1 pixels. */
    private static void boxBlur(int[] pixels, int w, int h, int radius) {
        int[] line = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            blurLine(pixels, y * w, 1, w, radius, line);
        }
        for (int x = 0; x < w; x++) {
            blurLine(pixels, x, w, h, radius, line);
        }
    }

    private static void blurLine(int[] pixels, int start, int step, int length, int radius, int[] out) {
        long r = 0, g = 0, b = 0, a = 0;
        int window = 2 * radius + 1;
        // pixels past the ends count as the end pixels
        for (int i = -radius; i <= radius; i++) {
            int p = pixels[start + step * Math.min(length - 1, Math.max(0, i))];
            a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
        }
        for (int i = 0; i < length; i++) {
            out[i] = (int) (a / window) << 24 | (int) (r / window) << 16 | (int) (g / window) << 8 | (int) (b / window);
            int leaving = pixels[start + step * Math.max(0, i - radius)];
            int entering = pixels[start + step * Math.min(length - 1, i + radius + 1)];
            a += (entering >>> 24) - (leaving >>> 24);
            r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
            g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
            b += (entering & 0xff) - (leaving & 0xff);
        }
        for (int i = 0; i < length; i++) {
            pixels[start + step * i] = out[i];
        }
    }
}
