package unnamed;

import android.graphics.Bitmap;

/**
 * Takes back the bitmap a LoadRequest loaded for one of its params (LoadRequest.releaseBitmaps).
 */
public interface ImageLoader3 {

    public void returnBitmap(Object param, Bitmap bitmap);

}
