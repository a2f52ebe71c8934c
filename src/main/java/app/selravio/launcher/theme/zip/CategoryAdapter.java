/*
 * Grid adapter that shows each category's name and icon. Icons are looked up in ThemeService's
 * shared bitmap LRU cache, keyed by CATE_ICON_BASE plus cin. On a miss getView shows no image, and
 * a posted task tries the disk file named by cin; only when that fails does a message ask the
 * image loader to download the URL. Either source puts the bitmap in the LRU cache and calls
 * notifyDataSetChanged, so getView runs again and finds it there. mImageUrlNameMap links each
 * requested URL to the file name used to save the download.
 */
package app.selravio.launcher.theme.zip;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.request.CategoryRequest;
import app.selravio.launcher.theme.service.ThemeService;

import java.util.HashMap;

import unnamed.BitmapLruCache;
import unnamed.BitmapUtils;
import unnamed.ImageError;
import unnamed.ImageFileUtils;
import unnamed.ImageListener;
import unnamed.ImageLoader;
import unnamed.ImageResponse;

public class CategoryAdapter extends BaseAdapter {
    private static final boolean DEG = false;
    private static final String TAG = "CategoryAdapter";

    /**
     * Read once when the class loads and shared by every instance; disk paths are this prefix plus
     * cin.
     */
    static String sCacheDir = ImageFileUtils.getCacheDir();

    private static final int MSG_REFRESH_IMAGE = 2;
    private static final int MSG_LOAD_IMAGE = 3;

    LayoutInflater mInflater;
    Categorys.CategoryInfo[] mCategorys;
    ImageLoader mImageLoader;
    ImageListener mImageLister;
    BitmapLruCache mBitmapLruCache;

    public CategoryAdapter(Context ctx,
            Categorys.CategoryInfo[] categorys,
            ImageLoader imageLoader) {
        mInflater = LayoutInflater.from(ctx);
        mCategorys = categorys;
        mImageLoader = imageLoader;
        mBitmapLruCache = ThemeService.getBitmapLruCache();

        initImageListener();
    }

    /**
     * Filled by MSG_LOAD_IMAGE before each request, so onResponse can find the file name for a
     * URL; entries are never removed.
     */
    HashMap<String, String> mImageUrlNameMap = new HashMap<String, String>();

    private void initImageListener() {
        if (mImageLister == null) {
            mImageLister = new ImageListener() {
                @Override
                public void onErrorResponse(ImageError error) {
                }

                @Override
                public void onResponse(ImageResponse response, boolean arg1) {
                    // Errors and null bitmaps change nothing, so the icon stays blank; since
                    // getBitmap runs on every getView, a later redraw tries again.
                    final Bitmap bitmap = response.getBitmap();
                    if (bitmap != null) {
                        final String url = response.getUrl();
                        final String iconName = mImageUrlNameMap.get(url);
                        mBitmapLruCache.put(url, bitmap);
                        // Writing the file is posted to LauncherApp.sHandler and is not done
                        // inside the callback.
                        LauncherApp.sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ImageFileUtils.saveBitmap(iconName, sCacheDir, bitmap);
                            }
                        });
                        // Redraws the grid, so getView now gets the bitmap from the LRU cache.
                        notifyDataSetChanged();
                    }
                }
            };
        }
    }

    /**
     * Returns a valid cached bitmap or null, and on null schedules a load. For cin "a" the cache
     * key is CATE_ICON_BASE + "a" and the disk path is sCacheDir + "a". A miss on each getView
     * posts another load task.
     */
    private Bitmap getBitmap(final int position) {
        Bitmap bitmap = null;

        final Categorys.CategoryInfo info = mCategorys[position];
        final String url = CategoryRequest.CATE_ICON_BASE + info.cin;
        bitmap = mBitmapLruCache.get(url);
        if (!BitmapUtils.isValid(bitmap)) {
            // Try the disk cache first, fall back to the network if it misses
            LauncherApp.sHandler.post(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = BitmapUtils.load(sCacheDir + info.cin, true);
                    if (bitmap == null) {
                        // Only the position travels in arg1; the handler reads
                        // mCategorys[position] again when the message runs.
                        Message msg = Message.obtain(mMyHandler, MSG_LOAD_IMAGE);
                        msg.arg1 = position;
                        mMyHandler.sendMessage(msg);
                    } else {
                        mBitmapLruCache.put(url, bitmap);
                        // Several disk hits within 50 ms lead to one redraw instead of one for
                        // each icon.
                        if (!mMyHandler.hasMessages(MSG_REFRESH_IMAGE)) {
                            mMyHandler.sendEmptyMessageDelayed(MSG_REFRESH_IMAGE, 50);
                        }
                    }
                }
            });
            // Callers get either a valid bitmap or null, never an invalid cached one.
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * A Handler built without a Looper uses the Looper of the thread that constructs the adapter,
     * so downloads start and redraws happen on that thread.
     */
    Handler mMyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_IMAGE:
                    notifyDataSetChanged();
                    break;
                case MSG_LOAD_IMAGE:
                    final int position = msg.arg1;
                    final Categorys.CategoryInfo info = mCategorys[position];
                    final String url = CategoryRequest.CATE_ICON_BASE + info.cin;

                    mImageUrlNameMap.put(url, info.cin);
                    mImageLoader.loadImage(url, mImageLister);
                    break;
            }
        }
    };

    @Override
    public int getCount() {
        return mCategorys.length;
    }

    @Override
    public Object getItem(int position) {
        return mCategorys[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cate_item, container, false);
            holder = new ViewHolder();
            holder.preview = (ImageView) convertView.findViewById(R.id.cate_item_preview);
            holder.sign = (ImageView) convertView.findViewById(R.id.cate_item_typesign);
            holder.name = (TextView) convertView.findViewById(R.id.cate_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Categorys.CategoryInfo info = mCategorys[position];
        holder.name.setText(info.n);

        Bitmap bitmap = getBitmap(position);
        if (BitmapUtils.isValid(bitmap)) {
            holder.preview.setImageBitmap(bitmap);
        } else {
            // Clearing the image keeps a recycled row from showing the icon of the category it
            // showed before.
            holder.preview.setImageBitmap(null);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView preview;
        ImageView sign;
        TextView name;
    }
}
