/*
 * Renders icon drawables into square bitmaps of the configured icon size. Each icon is layered
 * with a back, mask and upon drawable from the current theme or icon pack. Helpers also map points
 * through view hierarchies and scale rectangles. All rendering goes through renderIconAt, which
 * holds the lock of the shared scratchCanvas, sizes the icon lazily on first use, loads the layer
 * drawables and reuses the same canvas and bounds rects each time. reset drops cached theme
 * layers; setIconSize overrides the measured size.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.text.TextUtils;
import android.view.View;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.ITheme;
import app.selravio.launcher.theme.ThemeManager;

import java.util.ArrayList;

public final class IconRenderer {
    public static int iconWidth = -1;
    public static int iconHeight = -1;
    /**
     * -1 means initSizes has not run; renderIconAt fits the drawable to these while the canvas
     * itself uses iconWidth and iconHeight.
     */
    private static int cachedIconWidth = -1;
    private static int cachedIconHeight = -1;

    /**
     * Layers drawn under, cut out of and over each rendered icon, plus the scale applied to the
     * icon; set by loadIconsForTheme and cleared by reset.
     */
    private static Drawable iconBackDrawable;
    private static Drawable iconMaskDrawable;
    private static Drawable iconUponDrawable;
    private static float iconScale;

    private static final Paint blurPaint = new Paint();
    private static final Paint highlightPaint = new Paint();
    private static final Paint accentPaint = new Paint();
    private static final Paint grayPaint = new Paint();

    /**
     * Holds a drawable's own bounds while drawInBounds draws it elsewhere.
     */
    private static final Rect savedBounds = new Rect();
    /**
     * Shared by every call and used as the lock, so renders run one at a time.
     */
    private static final Canvas scratchCanvas = new Canvas();

    private static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG
            | Paint.FILTER_BITMAP_FLAG);
    private static final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG
            | Paint.DITHER_FLAG
            | Paint.FILTER_BITMAP_FLAG);
    private static final Rect iconBounds = new Rect();
    private static final Rect drawBounds = new Rect();

    public static int[] colors;
    public static int colorIndex;
    
    static {
        // Clears dithering and sets bitmap filtering for every draw on this canvas, whatever the
        // paint asks for.
        scratchCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
        colors = new int[]{-65536, -16711936, -16776961};
        colorIndex = 0;
    }
    
    /**
     * Callbacks are detached before the drawables are dropped; with the back drawable null, the
     * next theme render loads fresh layers.
     */
    public static void reset() {
        synchronized (scratchCanvas) {
            iconScale = 1.0f;
            if (iconBackDrawable != null) {
                iconBackDrawable.setCallback(null);
                iconBackDrawable = null;
            }
            if (iconMaskDrawable != null) {
                iconMaskDrawable.setCallback(null);
                iconMaskDrawable = null;
            }
            if (iconUponDrawable != null) {
                iconUponDrawable.setCallback(null);
                iconUponDrawable = null;
            }
        }
    }
    
    public static Drawable toDrawable(Bitmap bitmap) {
        CachedBitmapDrawable drawable = new CachedBitmapDrawable(bitmap);
        drawable.setFilterBitmap(true);
        setIconBounds(drawable);
        return drawable;
    }
    
    /**
     * For example, iconWidth 96 and scale 0.5 give 48 by 48 bounds, truncated toward zero.
     */
    public static Drawable toScaledDrawable(Bitmap bitmap, float scale) {
        CachedBitmapDrawable drawable = new CachedBitmapDrawable(bitmap);
        drawable.setFilterBitmap(true);
        setScaledIconBounds(drawable, scale);
        return drawable;
    }
    
    public static void setIconBounds(Drawable drawable) {
        drawable.setBounds(0, 0, iconWidth, iconHeight);
    }
    
    public static void setScaledIconBounds(Drawable drawable, float scale) {
        drawable.setBounds(0, 0, (int) (iconWidth * scale), (int) (iconHeight * scale));
    }
    
    /**
     * A source larger in both dimensions is centre-cropped, e.g. 120 by 120 into 96 by 96 starts
     * at 12,12. An exact match is returned as the same object. Anything else, including a source
     * larger in only one dimension, is redrawn by renderIcon with the theme layers.
     */
    public static Bitmap fitBitmap(Bitmap bitmap, Context context) {
        int targetWidth = iconWidth;
        int targetHeight = iconHeight;
        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        
        if (sourceWidth > targetWidth && sourceHeight > targetHeight) {
            int startX = (sourceWidth - targetWidth) / 2;
            int startY = (sourceHeight - targetHeight) / 2;
            return Bitmap.createBitmap(bitmap, startX, startY, targetWidth, targetHeight);
        }
        
        if (sourceWidth == targetWidth && sourceHeight == targetHeight) {
            return bitmap;
        }
        
        Resources res = context.getResources();
        return renderIcon(new BitmapDrawable(res, bitmap), context, false);
    }
    
    public static Bitmap asBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }
    
    public static Bitmap renderIcon(Drawable drawable, Context context, boolean disable) {
        return renderIconAt(drawable, context, disable, 0);
    }
    
    public static Bitmap renderIconAt(Drawable drawable, Context context, boolean disable, int index) {
        synchronized (scratchCanvas) {
            if (cachedIconWidth == -1) {
                initSizes(context);
            }
            
            loadIconsForTheme(context, index);
            int originWidth = cachedIconWidth;
            int originHeight = cachedIconHeight;
            
            // A PaintDrawable gets the icon size as its intrinsic size so it fills the box; a
            // density-less bitmap gets the display density so its intrinsic size matches the
            // screen.
            if (drawable instanceof PaintDrawable) {
                PaintDrawable pd = (PaintDrawable) drawable;
                pd.setIntrinsicWidth(originWidth);
                pd.setIntrinsicHeight(originHeight);
            } else if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bd = (BitmapDrawable) drawable;
                if (bd.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
                    bd.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }
            
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            int actualWidth = originWidth;
            int actualHeight = originHeight;
            
            // Keeps the drawable's aspect ratio inside the square: with a 96 box and a 200 by 100
            // drawable, ratio 2 makes the height 48 and the width stays 96. Zero or unknown sizes
            // keep the full box.
            if (drawableWidth > 0 && drawableHeight > 0) {
                float ratio = (float) drawableWidth / drawableHeight;
                if (drawableWidth > drawableHeight) {
                    actualHeight = (int) (originWidth / ratio);
                } else if (drawableHeight > drawableWidth) {
                    actualWidth = (int) (originHeight * ratio);
                }
            }
            
            int canvasWidth = iconWidth;
            int canvasHeight = iconHeight;
            iconBounds.set(0, 0, canvasWidth, canvasHeight);
            
            // A disabled render ignores the theme scale. Continuing the example, scale 0.8 gives
            // 76 by 38 at offset 10,29, so drawBounds is centred.
            float scale = disable ? 1.0f : iconScale;
            int targetWidth = (int) (actualWidth * scale);
            int targetHeight = (int) (actualHeight * scale);
            
            int offsetX = (canvasWidth - targetWidth) / 2;
            int offsetY = (canvasHeight - targetHeight) / 2;
            drawBounds.set(offsetX, offsetY, offsetX + targetWidth, offsetY + targetHeight);
            
            Bitmap icon = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
            scratchCanvas.setBitmap(icon);
            Bitmap result;
            
            // The mask must be a BitmapDrawable, otherwise the cast below throws
            // ClassCastException.
            if (iconMaskDrawable != null && !disable) {
                // Draw the icon, then cut it out with the theme mask
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                    scratchCanvas.drawBitmap(bm, null, drawBounds, bitmapPaint);
                } else if (drawable instanceof CachedBitmapDrawable) {
                    CachedBitmapDrawable cbd = (CachedBitmapDrawable) drawable;
                    scratchCanvas.drawBitmap(cbd.getBitmap(), null, drawBounds, bitmapPaint);
                } else {
                    drawInBounds(scratchCanvas, drawable);
                }
                
                // DST_OUT erases the drawn icon wherever the mask is opaque and keeps it where the
                // mask is transparent.
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                BitmapDrawable maskBd = (BitmapDrawable) iconMaskDrawable;
                scratchCanvas.drawBitmap(maskBd.getBitmap(), null, iconBounds, maskPaint);
                // A fresh bitmap takes the final layers so the back drawable can go under the
                // already masked icon.
                result = BitmapUtils.createBitmapSafe(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
                scratchCanvas.setBitmap(result);
            } else {
                // Without a mask, the icon is drawn straight onto this bitmap, after the back
                // drawable and before the upon drawable.
                result = icon;
                icon = null;
            }
            
            // The order sets the stacking: back first, then the icon, then upon on top. A disabled
            // render gets none of the three layers and no scale.
            if (!disable) {
                drawInIconBounds(scratchCanvas, iconBackDrawable);
            }
            
            if (icon != null) {
                scratchCanvas.drawBitmap(icon, 0.0f, 0.0f, bitmapPaint);
            } else {
                drawInBounds(scratchCanvas, drawable);
            }
            
            if (!disable) {
                drawInIconBounds(scratchCanvas, iconUponDrawable);
            }
            
            // Detaches the result from the shared canvas before it is returned.
            scratchCanvas.setBitmap(null);
            return result;
        }
    }
    
    /**
     * Draws into the drawBounds of the current render and restores the drawable's bounds
     * afterwards; null is skipped.
     */
    private static void drawInBounds(Canvas canvas, Drawable drawable) {
        if (drawable != null) {
            savedBounds.set(drawable.getBounds());
            drawable.setBounds(drawBounds);
            drawable.draw(canvas);
            drawable.setBounds(savedBounds);
        }
    }
    
    private static void drawInIconBounds(Canvas canvas, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        drawable.setBounds(iconBounds);
        drawable.draw(canvas);
    }
    
    /**
     * Walks from start up through its parents to end, or to the root if end is never met, and
     * appends end either way. Each view's scroll is subtracted (the start view's only when
     * includeEnd is true), its matrix applied and its left and top added. Returns the product of
     * the scaleX values, e.g. 0.5 under 2.0 gives 1.0.
     */
    public static float mapCoordinatesUp(View start, View end, int[] coordinates, boolean includeEnd) {
        ArrayList<View> hierarchy = new ArrayList<>();
        float scale = 1.0f;
        float[] point = { coordinates[0], coordinates[1] };
        
        View current = start;
        while (current != end && current != null) {
            hierarchy.add(current);
            current = (View) current.getParent();
        }
        hierarchy.add(end);
        
        int size = hierarchy.size();
        for (int i = 0; i < size; i++) {
            View view = hierarchy.get(i);
            if (view != start || includeEnd) {
                point[0] -= view.getScrollX();
                point[1] -= view.getScrollY();
            }
            Matrix matrix = view.getMatrix();
            matrix.mapPoints(point);
            point[0] += view.getLeft();
            point[1] += view.getTop();
            scale *= view.getScaleX();
        }
        
        coordinates[0] = Math.round(point[0]);
        coordinates[1] = Math.round(point[1]);
        return scale;
    }
    
    /**
     * Reverse of mapCoordinatesUp. end must be start or one of its ancestors, since the walk up
     * has no null check. From end downward, each entry's scroll is added; parent, the entry one
     * step nearer start, has its left and top subtracted and its inverted matrix applied.
     */
    public static float mapCoordinatesDown(View start, View end, int[] coordinates) {
        float scale = 1.0f;
        ArrayList<View> hierarchy = new ArrayList<>();
        
        float[] point = { coordinates[0], coordinates[1] };
        View current = start;
        while (current != end) {
            hierarchy.add(current);
            current = (View) current.getParent();
        }
        hierarchy.add(end);
        Matrix matrix = new Matrix();
        
        for (int i = hierarchy.size() - 1; i >= 0; i--) {
            current = hierarchy.get(i);
            View parent = (i > 0) ? hierarchy.get(i - 1) : null;
            
            point[0] += current.getScrollX();
            point[1] += current.getScrollY();
            
            if (parent != null) {
                point[0] -= parent.getLeft();
                point[1] -= parent.getTop();
                parent.getMatrix().invert(matrix);
                matrix.mapPoints(point);
                scale *= parent.getScaleX();
            }
        }
        
        coordinates[0] = Math.round(point[0]);
        coordinates[1] = Math.round(point[1]);
        return scale;
    }
    
    /**
     * With no icon pack selected, the theme layers load once and stay cached until reset; with one
     * selected, they are fetched again on every render. Returns whether an icon pack is selected.
     */
    private static boolean loadIconsForTheme(Context context, int index) {
        String iconRes = LauncherPrefs.getCurrentIconRes(context);
        boolean hasCustomIcon;
        
        if (TextUtils.isEmpty(iconRes)) {
            hasCustomIcon = false;
            if (iconBackDrawable == null) {
                ITheme theme = ThemeManager.getIns(context).getCurrentTheme();
                iconBackDrawable = theme.loadItemDrawable("iconback", true);
                iconMaskDrawable = theme.loadItemDrawable("iconmask", true);
                iconUponDrawable = theme.loadItemDrawable("iconupon", true);
                iconScale = theme.getIconScale();
            }
        } else {
            hasCustomIcon = true;
            iconBackDrawable = IconPackDrawables.getStyleDrawable(context, index);
            iconMaskDrawable = IconPackDrawables.getPrimaryDrawable(context);
            iconUponDrawable = IconPackDrawables.getSecondaryDrawable(context);
            iconScale = LauncherPrefs.getIconScale(context);
        }
        
        return hasCustomIcon;
    }
    
    /**
     * The icon is square, sized from the app_icon_size dimension in pixels truncated to int. The
     * blur radius is 5 dp in pixels, and the gray paint keeps 20 percent saturation at alpha 136
     * of 255.
     */
    private static void initSizes(Context context) {
        Resources res = context.getResources();
        float density = res.getDisplayMetrics().density;
        
        cachedIconHeight = (int) res.getDimension(R.dimen.app_icon_size);
        cachedIconWidth = cachedIconHeight;
        iconHeight = cachedIconHeight;
        iconWidth = cachedIconWidth;
        
        blurPaint.setMaskFilter(new BlurMaskFilter(5.0f * density, BlurMaskFilter.Blur.NORMAL));
        highlightPaint.setColor(-15616);
        accentPaint.setColor(-29184);
        
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.2f);
        grayPaint.setColorFilter(new ColorMatrixColorFilter(matrix));
        grayPaint.setAlpha(136);
    }
    
    /**
     * Afterwards cachedIconWidth is no longer -1, so renderIconAt skips initSizes and keeps this
     * size.
     */
    public static void setIconSize(int size) {
        iconWidth = size;
        iconHeight = size;
        cachedIconWidth = iconWidth;
        cachedIconHeight = iconHeight;
    }
    
    /**
     * Scales about the origin, adding 0.5 before the int cast: 10 times 1.25 is 12.5, stored as
     * 13. A scale of 1 leaves the rect untouched.
     */
    public static void scaleRect(Rect rect, float scale) {
        if (scale != 1.0f) {
            rect.left = (int) (rect.left * scale + 0.5f);
            rect.top = (int) (rect.top * scale + 0.5f);
            rect.right = (int) (rect.right * scale + 0.5f);
            rect.bottom = (int) (rect.bottom * scale + 0.5f);
        }
    }
    
    /**
     * Moves the centre to the origin first so it stays put: 0,0,100,100 at 0.5 becomes
     * -50,-50,50,50, then -24,-24,25,25 after rounding, and 26,26,75,75 once moved back.
     */
    public static void scaleRectAroundCenter(Rect rect, float scale) {
        int centerX = rect.centerX();
        int centerY = rect.centerY();
        rect.offset(-centerX, -centerY);
        scaleRect(rect, scale);
        rect.offset(centerX, centerY);
    }
}
