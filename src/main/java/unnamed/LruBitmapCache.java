/*
 * Volley image cache keyed by URL, backed by an LRU whose capacity and entry sizes are both
 * counted in kilobytes.
 */
package unnamed;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class LruBitmapCache extends android.util.LruCache<String, Bitmap> implements ImageLoader.ImageCache
{
    public static int getDefaultCacheSize() {
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
        // One eighth of the maximum heap; for example, a 64 MB heap gives 65536 KB / 8 = 8192 KB.
        final int cacheSize = maxMemory / 8;
        return cacheSize;
    }

    public LruBitmapCache() {
        this(getDefaultCacheSize());
    }

    public LruBitmapCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }


    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Size in whole kilobytes, rounded down, to match the capacity's unit.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap chart) {
        put(url, chart);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }
}
