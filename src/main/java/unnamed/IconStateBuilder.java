/*
 * Turns an ImageView's current drawable into a state list. It holds a plain copy for the default
 * state, a blue-tinted copy for pressed or focused, and a green-tinted copy for the hotword state.
 * The colours are read once in the constructor. apply renders all three bitmaps through one shared
 * canvas and installs the result.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import app.selravio.launcher.R;

public class IconStateBuilder {

    private final Canvas canvas = new Canvas();
    /**
     * Set on the first apply with a non-null view; later calls do nothing, even for a different
     * ImageView.
     */
    private boolean applied;
    private int activeColor;
    private int hotwordColor;

    public IconStateBuilder(Context context) {
        Resources resources = context.getResources();
        activeColor = resources.getColor(android.R.color.holo_blue_light);
        hotwordColor = resources.getColor(android.R.color.holo_green_light);
    }

    public void apply(ImageView imageView) {
        if (!applied && imageView != null) {
            applied = true;

            // All three renders read getDrawable() before it is replaced below, so each one starts
            // from the same source.
            Bitmap normal = renderToBitmap(imageView, this.canvas);
            Bitmap active = renderTintedBitmap(imageView, this.canvas, this.activeColor);
            Bitmap hotword = renderTintedBitmap(imageView, this.canvas, this.hotwordColor);


            CachedBitmapDrawable normalDrawable = new CachedBitmapDrawable(normal);
            CachedBitmapDrawable activeDrawable = new CachedBitmapDrawable(active);
            CachedBitmapDrawable hotwordDrawable = new CachedBitmapDrawable(hotword);

            // StateListDrawable uses the first entry that matches, so the empty state set must
            // stay last as the catch-all.
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, activeDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, activeDrawable);
            stateListDrawable.addState(new int[]{R.attr.stateHotwordOn}, hotwordDrawable);
            stateListDrawable.addState(new int[0], normalDrawable);
            imageView.setImageDrawable(stateListDrawable);
        }
    }

    private Bitmap renderToBitmap(ImageView imageView, Canvas canvas) {
        Drawable drawable = imageView.getDrawable();
        // Sized to the drawable's intrinsic size, which createBitmap needs to be positive; drawing
        // uses the drawable's existing bounds.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        canvas.save();
        drawable.draw(canvas);
        canvas.restore();
        // Detaching the bitmap stops the shared canvas from holding it between calls.
        canvas.setBitmap(null);
        return bitmap;
    }

    private Bitmap renderTintedBitmap(ImageView imageView, Canvas canvas, int activeColor) {
        Drawable drawable = imageView.getDrawable();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        canvas.save();
        drawable.draw(canvas);
        canvas.restore();
        // SRC_IN keeps each pixel's alpha and replaces its colour, giving a solid silhouette in
        // that colour.
        canvas.drawColor(activeColor, PorterDuff.Mode.SRC_IN);
        canvas.setBitmap(null);
        return bitmap;
    }
}
