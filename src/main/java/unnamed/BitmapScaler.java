package unnamed;

import android.graphics.Bitmap;

/**
 * Scales bitmaps by a factor.
 */
public class BitmapScaler {

    /**
     * Returns src itself for a factor of 1, else a filtered copy scaled by it (at least 1x1).
     */
    public static Bitmap scale(Bitmap src, float scale) {
        if (src == null || scale == 1.0f) {
            return src;
        }
        int width = Math.max(1, Math.round(src.getWidth() * scale));
        int height = Math.max(1, Math.round(src.getHeight() * scale));
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
