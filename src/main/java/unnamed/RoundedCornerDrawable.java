/*
 * Fills a rounded-rectangle path with a BitmapShader, so the picture shows only inside that path.
 * The path and the shader's matrix are rebuilt whenever the bounds, radii or scale type change,
 * and draw just paints the cached path.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Draws a bitmap with each corner rounded by its own radius. FIT_XY stretches the bitmap over
 * the bounds; any other scale type crops it to fill them, centred.
 */
public class RoundedCornerDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BitmapShader shader;
    private final Matrix shaderMatrix = new Matrix();
    private final Path path = new Path();
    /**
     * An x and a y radius per corner, in the order top-left, top-right, bottom-right, bottom-left,
     * as addRoundRect expects; all zero gives square corners.
     */
    private final float[] radii = new float[8];
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    public RoundedCornerDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // CLAMP repeats the edge pixels wherever the scaled bitmap does not reach, which can
        // happen only with FIT_XY rounding.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
    }

    public static RoundedCornerDrawable fromBitmap(Bitmap bitmap) {
        return new RoundedCornerDrawable(bitmap);
    }

    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        float[] corners = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < corners.length; i++) {
            radii[2 * i] = corners[i];
            radii[2 * i + 1] = corners[i];
        }
        // Rebuilds at once, because onBoundsChange fires only when the bounds themselves change.
        updatePath(getBounds());
        invalidateSelf();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        updatePath(getBounds());
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updatePath(bounds);
    }

    private void updatePath(Rect bounds) {
        path.reset();
        path.addRoundRect(new RectF(bounds), radii, Path.Direction.CW);
        // Example: a 200 × 100 bitmap in 100 × 100 bounds gives sx 0.5 and sy 1.
        float sx = bounds.width() / (float) bitmap.getWidth();
        float sy = bounds.height() / (float) bitmap.getHeight();
        shaderMatrix.reset();
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            shaderMatrix.setScale(sx, sy);
        } else {
            // Cropping takes the larger factor so the bitmap covers both sides: scale 1 keeps it
            // 200 × 100, and the x shift (100 − 200) / 2 = −50 centres it, cutting 50 pixels off
            // each side.
            float scale = Math.max(sx, sy);
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate((bounds.width() - bitmap.getWidth() * scale) / 2,
                    (bounds.height() - bitmap.getHeight() * scale) / 2);
        }
        // Applied last, so the scaling and centring stay relative to the bounds' top-left corner.
        shaderMatrix.postTranslate(bounds.left, bounds.top);
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        // The shader supplies the pixels and the path supplies the shape; alpha and the colour
        // filter apply through the paint.
        canvas.drawPath(path, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
