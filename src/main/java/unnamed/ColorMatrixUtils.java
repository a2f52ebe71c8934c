package unnamed;

import android.graphics.Color;
import android.graphics.ColorMatrix;

/**
 * Color matrices for ColorMatrixColorFilter.
 */
public class ColorMatrixUtils {

    /**
     * Paints every pixel in the given color and keeps its shape: the result's RGB is the color's,
     * its alpha the pixel's alpha times the color's alpha.
     */
    public static ColorMatrix createColorMatrix(int color) {
        return new ColorMatrix(new float[]{
                0, 0, 0, 0, Color.red(color),
                0, 0, 0, 0, Color.green(color),
                0, 0, 0, 0, Color.blue(color),
                0, 0, 0, Color.alpha(color) / 255f, 0,
        });
    }
}
