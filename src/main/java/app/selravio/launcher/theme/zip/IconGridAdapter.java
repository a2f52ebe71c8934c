/*
 * Supplies one ImageView per theme in the grid, showing the theme's icon. getBitmap looks in three
 * places in turn: the shared memory LRU cache keyed by icon URL, then a file named cin in the disk
 * cache directory, then a network request through the pm loader. A network result is put into the
 * LRU cache and written to disk on LauncherApp.c. The adapter then calls notifyDataSetChanged, so
 * getView runs again and now finds the bitmap in memory.
 */
package app.selravio.launcher.theme.zip;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.request.RequestBase;
import app.selravio.launcher.theme.service.ThemeService;
import app.selravio.launcher.theme.zip.ZipThemes.ZipThemeInfo;

import java.util.HashMap;

import unnamed.fM;
import unnamed.kP;
import unnamed.kU;
import unnamed.oS;
import unnamed.pm;
import unnamed.ps;
import unnamed.pt;

public class IconGridAdapter extends BaseAdapter {
    private static final String TAG = "IconGridAdapter";
    private static final boolean DEG = false;
    
    LayoutInflater mInflater;
    ZipThemeInfo[] mThemeInfos;
    pm mImageLoader;
    fM mBitmapLruCache;
    // key: url, value: name, for disk cache
    HashMap<String, String> mImageUrlNameMap = new HashMap<String, String>();
    /**
     * Static, so the directory is computed once when the class loads and shared by all adapters.
     */
    static String sCacheDir = kU.e();
    private pt mImageLister;
    public IconGridAdapter(Context context, ZipThemeInfo[] themeInfos, pm imageLoader) {
        mInflater = LayoutInflater.from(context);
        mThemeInfos = themeInfos;
        mImageLoader = imageLoader;
        mBitmapLruCache = ThemeService.getBitmapLruCache();
        initImageListener();
    }
    
    private void initImageListener() {
        if (mImageLister == null) {
            // One listener serves every request. Errors are ignored, so the cell simply stays
            // blank.
            mImageLister = new pt() {
                @Override
                public void onErrorResponse(oS error) {
                }

                @Override
                public void onResponse(ps response, boolean isInCache) {
                    final Bitmap bmp = response.b();
                    if (bmp != null) {
                        String url = response.c();
                        final String name = mImageUrlNameMap.get(url);
                        mBitmapLruCache.b(url, bmp);
                        // The disk write is posted to LauncherApp.c instead of running in this
                        // callback. The memory cache is filled first so the redraw below already
                        // finds the bitmap.
                        LauncherApp.c.post(new Runnable() {
                            @Override
                            public void run() {
                                kU.a(name, sCacheDir, bmp);
                            }
                        });
                        notifyDataSetChanged();
                    }
                }
            };
        }        
    }

    private Bitmap getBitmap(int position) {
        ZipThemeInfo themeInfo = mThemeInfos[position];
        String url = RequestBase.ICON_URL_BASE + themeInfo.cin;
        Bitmap bmp = mBitmapLruCache.a(url);
        // When kP.b rejects the cached value, the disk file is tried, and a bitmap read from disk
        // is put into the LRU cache for later calls.
        if(!kP.b(bmp)) {
            bmp = kP.a(sCacheDir + themeInfo.cin, true);
            if (bmp == null) {
                mImageUrlNameMap.put(url, themeInfo.cin);
                mImageLoader.a(url, mImageLister);
                // Null is returned while the network request is pending; onResponse triggers the
                // redraw that fills the cell.
                bmp = null;
            } else {
                mBitmapLruCache.b(url, bmp);
            }
        }
        return bmp;
    }

    @Override
    public int getCount() {
        return mThemeInfos.length;
    }

    @Override
    public Object getItem(int position) {
        return mThemeInfos[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = null;
        // Recycled views are reused as they are, so the image must be set on every call, including
        // being cleared when no bitmap is available.
        if(convertView == null) {
            imageView = (ImageView) mInflater.inflate(R.layout.grid_item_image_view, parent, false);
            convertView = imageView;
        } else {
            imageView = (ImageView) convertView;
        }
        Bitmap bitmap = getBitmap(position);
        // The bitmap is shown when present; otherwise the image is cleared.
        if(kP.b(bitmap)) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(null);
        }
        return convertView;
    }
}
