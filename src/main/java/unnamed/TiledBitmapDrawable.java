/*
 * Draws one bitmap over the drawable's bounds, stretched to fit when no tile mode is set, or
 * painted through a repeating shader when either axis has one. inflate loads the bitmap and tile
 * modes from attributes, then updateShader installs or clears the shader on the shared paint that
 * draw uses. The constructor taking a bitmap builds no shader, so such an instance stays
 * stretched.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A Drawable that draws a bitmap either always scaled to the draw bounds, or tiled.
 */

public class TiledBitmapDrawable extends BaseDrawable implements Cloneable {
    private Bitmap bitmap;
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * Null means the axis was not configured; only non-null values switch drawing to the shader.
     */
    private Shader.TileMode tileModeX, tileModeY;
    
    public TiledBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    
    public TiledBitmapDrawable() {
        this((Bitmap) null);
    }
    
    /**
     * Inflate using these attributes:
     * image = bitmap to load
     * tileModeX = repeat|mirror|clamp
     * tileModeY = repeat|mirror|clamp
     */
    @Override
    public void inflate(UIElementHost host,
            XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException {
        
        int count = attrs.getAttributeCount();
        for (int x = 0; x < count; x++) {
            String uri = attrs.getAttributeName(x);
            String value = attrs.getAttributeValue(x);

            if (uri.equals("image")) {
                bitmap = host.loadBitmap(value);
            } else if (uri.equals("tileModeX")) {
                // Values other than these three leave the mode unchanged.
                if("repeat".equals(value)) tileModeX = Shader.TileMode.REPEAT;
                else if("mirror".equals(value)) tileModeX = Shader.TileMode.MIRROR;
                else if("clamp".equals(value)) tileModeX = Shader.TileMode.CLAMP;
            } else if (uri.equals("tileModeY")) {
                if("repeat".equals(value)) tileModeY = Shader.TileMode.REPEAT;
                else if("mirror".equals(value)) tileModeY = Shader.TileMode.MIRROR;
                else if("clamp".equals(value)) tileModeY = Shader.TileMode.CLAMP;
            }
        }

        // Checked after all attributes, so their order in the XML does not matter.
        if (bitmap == null) {
            throw new XmlPullParserException(parser.getPositionDescription() +
                    ": <bitmap> requires a valid image attribute");
        }

        updateShader();
    }
    
    @Override
    public void draw(Canvas canvas) {
        if(bitmap == null)
            return;
        if (tileModeX != null || tileModeY != null) {
            canvas.drawRect(bounds, paint);
        } else {
            // A null source rectangle takes the whole bitmap and stretches it to the bounds
            // without keeping its aspect ratio.
            canvas.drawBitmap(bitmap, null, bounds, paint);
        }
    }
    
    @Override
    public int getIntrinsicWidth() {
        return bitmap != null ? bitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        
        return bitmap != null ? bitmap.getHeight() : -1;
    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    private void updateShader() {
        // An unset axis falls back to CLAMP: tileModeX=repeat alone repeats across and extends the
        // edge pixels vertically.
        if (tileModeX != null || tileModeY != null) {
            paint.setShader(new BitmapShader(bitmap,
                    tileModeX != null ? tileModeX : Shader.TileMode.CLAMP,
                    tileModeY != null ? tileModeY : Shader.TileMode.CLAMP));
        } else {
            paint.setShader(null);
        }
    }
}
