package unnamed;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * Builds a StaticLayout that ellipsizes past a width and a line count, which the public
 * constructors cannot do.
 */
public class StaticLayoutHelper {

    public static StaticLayout createEllipsizedLayout(CharSequence text, int start, int end,
            TextPaint paint, int width, Layout.Alignment align, float spacingMult, float spacingAdd,
            boolean includePad, TextUtils.TruncateAt ellipsize, int ellipsizedWidth, int maxLines) {
        return StaticLayout.Builder.obtain(text, start, end, paint, width)
                .setAlignment(align)
                .setLineSpacing(spacingAdd, spacingMult)
                .setIncludePad(includePad)
                .setEllipsize(ellipsize)
                .setEllipsizedWidth(ellipsizedWidth)
                .setMaxLines(maxLines)
                .build();
    }
}
