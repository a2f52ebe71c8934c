/*
 * Replaces an icon bitmap with a coloured shadow of its shape, made of an outer blurred halo, a
 * thin outline and an inner glow along the edge. Blur filters and paints are built once, scaled by
 * screen density, in one shared instance. Every drawShadow overload ends in the six-argument one.
 * That method works on alpha-only copies of the input, clears the input and paints the layers back
 * into it, then recycles the copies. The shared paints are changed during each call, so calls must
 * not overlap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class ShadowRenderer {
    /**
     * These are 1 dp and 12 dp truncated to whole pixels; at density 1.5 they come to 1 and 18.
     */
    public int smallRadius;
    public int largeRadius;
    private final Paint shadowPaint;
    private final Paint maskPaint;
    private final Paint clearPaint;

    static ShadowRenderer instance;
    private BlurMaskFilter outerSmall;
    private BlurMaskFilter outerMedium;
    private BlurMaskFilter outerLarge;
    private BlurMaskFilter outerThin;
    private BlurMaskFilter innerSmall;
    private BlurMaskFilter innerMedium;

    private BlurMaskFilter innerLarge;
    /**
     * The density comes from AppCore, and the context argument is not read.
     */
    private ShadowRenderer(Context context) {


        shadowPaint = new Paint();
        maskPaint = new Paint();
        clearPaint = new Paint();

        float density = AppCore.getInstance().getDensityScale();

        this.smallRadius = (int)(1 * density);
        this.largeRadius = (int)(12 * density);
        // OUTER filters blur only outside the shape, while NORMAL ones blur both ways. Radii in dp
        // are 12, 6, 2 and 1 for outer, and 4, 6 and 2 for inner.
        outerLarge = new BlurMaskFilter(12 * density, BlurMaskFilter.Blur.OUTER);
        outerMedium = new BlurMaskFilter(6 * density, BlurMaskFilter.Blur.OUTER);
        outerSmall = new BlurMaskFilter(2 * density, BlurMaskFilter.Blur.OUTER);
        outerThin = new BlurMaskFilter(1 * density, BlurMaskFilter.Blur.OUTER);
        innerMedium = new BlurMaskFilter(6 * density, BlurMaskFilter.Blur.NORMAL);
        innerLarge = new BlurMaskFilter(4* density, BlurMaskFilter.Blur.NORMAL);
        innerSmall = new BlurMaskFilter(2* density, BlurMaskFilter.Blur.NORMAL);

        shadowPaint.setFilterBitmap(true);
        shadowPaint.setAntiAlias(true);

        maskPaint.setFilterBitmap(true);
        maskPaint.setAntiAlias(true);

        // DST_OUT erases the target wherever this paint draws.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clearPaint.setFilterBitmap(true);
        clearPaint.setAntiAlias(true);



    }

    public static ShadowRenderer getInstance(Context context) {
        if (instance == null) {
            instance = new ShadowRenderer(context);
        }
        return instance;
    }

    public void drawShadow(Bitmap input, Canvas target, int colorD, int colorB, int shadowSizeMode) {
        drawShadow(input, target, colorD, colorB, true, shadowSizeMode);
    }

    public void drawShadow(Bitmap input, Canvas target, int colorD, int colorB, boolean cleanAlpha, int shadowSizeMode) {

        // Pixels with alpha below 188 are zeroed in the input itself, so the input must be
        // mutable. Alpha 187 is dropped and 188 is kept.
        if (cleanAlpha) {
            int[] pixels = new int[input.getWidth() * input.getHeight()];

            input.getPixels(pixels, 0, input.getWidth(), 0, 0, input.getWidth(), input.getHeight());
            for (int i = 0; i < pixels.length; i++) {
                if (pixels[i] >>> 24 < 188) {
                    pixels[i] = 0;
                }
            }
            input.setPixels(pixels, 0, input.getWidth(), 0, 0, input.getWidth(), input.getHeight());
        }

        BlurMaskFilter temp;
        // The blurs are taken from this alpha-only copy, which is inverted in place further down.
        Bitmap original = input.extractAlpha();

        // Draw outer shadow
        switch (shadowSizeMode) {
            // Mode 0 uses the 6 dp outer blur, mode 1 the 2 dp one and mode 2 the 12 dp one; any
            // other value throws.
            case 0:
                temp = outerMedium;
                break;
            case 1:
                temp = outerSmall;
                break;
            case 2:
                temp = outerLarge;
                break;
            default:
                throw new RuntimeException("Invalid blur thickness");
        }
        maskPaint.setMaskFilter(temp);

        // With a mask filter, extractAlpha returns a larger bitmap and writes where its top-left
        // sits relative to the source; drawing at that offset lines it up again.
        int[] offset1 = new int[2];
        Bitmap copy = original.extractAlpha(maskPaint, offset1);

        // The outline uses the 2 dp outer blur in mode 2 and the 1 dp one otherwise.
        maskPaint.setMaskFilter(shadowSizeMode == 2 ? outerSmall : outerThin);
        int[] offset2 = new int[2];
        Bitmap buttons = original.extractAlpha(maskPaint, offset2);

        // Remove the body if there is alpha
        target.setBitmap(original);
        // Opaque black drawn with SRC_OUT leaves alpha equal to one minus the old alpha, so
        // original now covers everything outside the shape.
        target.drawColor(0xff000000, PorterDuff.Mode.SRC_OUT);

        // Draw the alpha remainder in the center
        switch (shadowSizeMode) {
            // For the inner blur, mode 0 uses 4 dp, mode 1 uses 2 dp and mode 2 uses 6 dp.
            case 0:
                temp = innerLarge;
                break;
            case 1:
                temp = innerSmall;
                break;
            case 2:
                temp = innerMedium;
                break;
            default:
                throw new RuntimeException("Invalid blur thickness");
        }

        maskPaint.setMaskFilter(temp);

        int[] offsetGlow = new int[2];
        // Blurring the inverted mask spreads it into the shape's edge; subtracting the mask next
        // leaves only the part inside the shape.
        Bitmap glow = original.extractAlpha(maskPaint, offsetGlow);

        // remove the original shape from the glow
        target.setBitmap(glow);
        target.drawBitmap(original, -offsetGlow[0], -offsetGlow[1], clearPaint );
        // clear the strips on the left side and the top
        target.drawRect(0, 0, -offsetGlow[0], glow.getHeight(), clearPaint);
        target.drawRect(0, 0, glow.getWidth(), - offsetGlow[1], clearPaint);


        target.setBitmap(input);
        // The input is wiped, so after the call it holds only the shadow layers and not the icon.
        target.drawColor(0, PorterDuff.Mode.CLEAR);
        // The glow and the outer halo share colorD; the outline is drawn last, on top, in colorB.
        shadowPaint.setColor(colorD);
        target.drawBitmap(glow, offsetGlow[0], offsetGlow[1], shadowPaint);
        target.drawBitmap(copy, offset1[0], offset1[1], shadowPaint);



        shadowPaint.setColor(colorB);
        target.drawBitmap(buttons, offset2[0], offset2[1], shadowPaint);

        target.setBitmap(null);

        // Only the intermediate copies are recycled here; the input stays with the caller, and
        // target was detached above.
        buttons.recycle();
        copy.recycle();
        glow.recycle();
        original.recycle();
    }

    /**
     * Uses cleanAlpha true and mode 2, the 12 dp outer blur.
     */
    public void drawShadow(Bitmap input, Canvas target, int colorD, int colorB) {
        drawShadow(input, target, colorD, colorB, 2);
    }

    /**
     * Uses mode 1, the 2 dp outer blur.
     */
    public void drawShadow(Bitmap input, Canvas target, int colorD, int colorB, boolean cleanAlpha) {
        drawShadow(input, target, colorD, colorB, cleanAlpha, 1);
    }

}
