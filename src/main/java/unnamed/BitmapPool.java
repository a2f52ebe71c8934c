/*
 * Per-thread Bitmap pool; createBitmap returns null, so obtain returns only what set stored.
 */
package unnamed;

import android.graphics.Bitmap;

public class BitmapPool extends SoftThreadLocalPool<Bitmap> {

    @Override
    protected Bitmap createInstance() {
        return createBitmap();
    }

    protected Bitmap createBitmap() {
        return null;
    }

}
