package unnamed;

import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Reads the dimension and percent values of widget XML attributes.
 */
public class DensityUtil {

    private static final String[] UNITS = {"dip", "dp", "px", "sp", "pt", "in", "mm"};
    private static final int[] UNIT_TYPES = {TypedValue.COMPLEX_UNIT_DIP, TypedValue.COMPLEX_UNIT_DIP,
            TypedValue.COMPLEX_UNIT_PX, TypedValue.COMPLEX_UNIT_SP, TypedValue.COMPLEX_UNIT_PT,
            TypedValue.COMPLEX_UNIT_IN, TypedValue.COMPLEX_UNIT_MM};

    /**
     * A number with a unit (dp, dip, px, sp, pt, in, mm; none means px) in pixels, truncated. For
     * example "10dp" on a 2x screen gives 20. Throws NumberFormatException on other text.
     */
    public static int parseDimension(String value, DisplayMetrics metrics) {
        return (int) toPixels(value, metrics);
    }

    /**
     * Like parseDimension, but rounded, and a nonzero size gives at least one pixel, as for
     * dimension pixel sizes of resources.
     */
    public static int parseDimensionPixelSize(String value, DisplayMetrics metrics) {
        float f = toPixels(value, metrics);
        final int res = (int) (f >= 0 ? f + 0.5f : f - 0.5f);
        if (res != 0) {
            return res;
        }
        if (f == 0) {
            return 0;
        }
        return f > 0 ? 1 : -1;
    }

    /**
     * "25%" gives 0.25; a plain number is a fraction already ("0.25" gives 0.25).
     */
    public static float parsePercent(String value) {
        String v = value.trim();
        if (v.endsWith("%")) {
            return Float.parseFloat(v.substring(0, v.length() - 1).trim()) / 100f;
        }
        return Float.parseFloat(v);
    }

    private static float toPixels(String value, DisplayMetrics metrics) {
        String v = value.trim();
        for (int i = 0; i < UNITS.length; i++) {
            if (v.endsWith(UNITS[i])) {
                float number = Float.parseFloat(v.substring(0, v.length() - UNITS[i].length()).trim());
                return TypedValue.applyDimension(UNIT_TYPES[i], number, metrics);
            }
        }
        return Float.parseFloat(v);
    }
}
