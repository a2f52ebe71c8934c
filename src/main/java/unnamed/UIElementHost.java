/*
 * Services an element draws on: named bitmap and typeface loading, lookup by id, redraw and layout
 * requests. The inflater passes it as the first constructor argument.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;

public interface UIElementHost {
    Bitmap loadBitmap(String name);
    Typeface loadTypeface(String name);
    BaseDrawable findElement(String uiID);
    void registerListener(BaseDrawable drawable);

    Context getContext();
    void requestLayout();
    void invalidate(int l, int t, int r, int b);
    void invalidate();

    int[] getDrawableState();
    Resources getResources();
}
