package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps kept in memory up to a size in kilobytes; the least recently used go first.
 */
public class BitmapMemoryCache<K, V extends Bitmap> extends LruCache<K, V> {

    public BitmapMemoryCache(int maxSizeKb) {
        super(maxSizeKb);
    }

    @Override
    protected int sizeOf(K key, V bitmap) {
        return Math.max(1, bitmap.getByteCount() / 1024);
    }
}
