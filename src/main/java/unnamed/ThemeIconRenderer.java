package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Set;

/**
 * Renders an app icon with the back, mask and upon layers of a named icon pack (the one the
 * shared IconPackageLoader loaded last), where IconRenderer uses the icon pack of the prefs.
 */
public final class ThemeIconRenderer {

    private static final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private static final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    static {
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /**
     * index picks one of the pack's icon backs. With disable set the icon is drawn unscaled and
     * without layers, as IconRenderer does.
     */
    public static Bitmap renderThemedIcon(Drawable drawable, Context context, String packageName,
            boolean disable, int index) {
        IconPackageLoader loader = IconPackageLoader.getInstance(context);
        Drawable back = null;
        Drawable mask = null;
        Drawable upon = null;
        float scale = 1.0f;
        if (!disable) {
            Set<String> backs = loader.getIconBacks();
            if (backs != null && backs.size() > index) {
                back = load(context, packageName, new ArrayList<String>(backs).get(index));
            }
            mask = load(context, packageName, loader.getIconMask());
            upon = load(context, packageName, loader.getIconUpon());
            if (!TextUtils.isEmpty(loader.getIconScale())) {
                try {
                    scale = Float.parseFloat(loader.getIconScale());
                } catch (NumberFormatException e) {
                    scale = 1.0f;
                }
            }
        }

        int size = (int) context.getResources().getDimension(app.selravio.launcher.R.dimen.app_icon_size);
        Rect full = new Rect(0, 0, size, size);
        int inset = (int) (size * (1.0f - scale) / 2);
        Rect iconRect = new Rect(inset, inset, size - inset, size - inset);

        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        draw(canvas, drawable, iconRect);
        Bitmap maskBitmap = IconRenderer.asBitmap(mask);
        if (maskBitmap != null) {
            // Cuts the icon away wherever the mask is opaque.
            canvas.drawBitmap(maskBitmap, null, full, maskPaint);
        }

        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(result);
        draw(canvas, back, full);
        canvas.drawBitmap(icon, 0, 0, bitmapPaint);
        draw(canvas, upon, full);
        canvas.setBitmap(null);
        icon.recycle();
        return result;
    }

    private static Drawable load(Context context, String packageName, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // The pack's files when it was extracted, else the installed package's drawable.
        Drawable d = IconPackDrawables.loadExternalDrawable(context.getResources(), packageName, name);
        return d != null ? d : IconPackDrawables.loadDrawable(context.getResources(), packageName, name);
    }

    private static void draw(Canvas canvas, Drawable drawable, Rect bounds) {
        if (drawable != null) {
            Rect saved = new Rect(drawable.getBounds());
            drawable.setBounds(bounds);
            drawable.draw(canvas);
            drawable.setBounds(saved);
        }
    }
}
