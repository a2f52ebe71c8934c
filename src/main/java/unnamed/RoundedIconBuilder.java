package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Makes a copy of an icon bitmap with rounded corners of the given radius.
 */
public class RoundedIconBuilder {
    private final Bitmap source;
    private float radius;

    private RoundedIconBuilder(Bitmap source) {
        this.source = source;
    }

    public static RoundedIconBuilder create(Bitmap source) {
        return new RoundedIconBuilder(source);
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public Bitmap toBitmap() {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                radius, radius, paint);
        return out;
    }
}
