/*
 * Shows a grid of picture thumbnails for one template page. When the fragment is created, the page
 * number chooses the source: page 1 lists the files in a "wallpaper" folder on external storage,
 * and other pages show nothing. The adapter decodes each thumbnail at a reduced sample size on
 * first display and keeps it in a memory cache sized to a share of the heap, keyed by file path.
 * Clicking an item has no effect.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import app.selravio.launcher.R;

import java.io.File;
import java.util.ArrayList;

public class PictureTemplateFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Page 0 shows no pictures; page 1 lists the external storage wallpaper folder.
     */
    int pageId;
    private GridView gridView;
    private PictureAdapter adapter;

    private ArrayList<Uri> wallpapers = new ArrayList<Uri>();
    private LruCache<String, Bitmap> bitmapCache;

    /**
     * The adapter is created here so it already exists when onCreate's loadWallpapers notifies it,
     * before the grid view has been built.
     */
    public PictureTemplateFragment() {
        adapter = new PictureAdapter();
    }

    public static PictureTemplateFragment newInstance(int pageId) {
        PictureTemplateFragment fragment = new PictureTemplateFragment();
        Bundle bdl = new Bundle();
        bdl.putInt("page_id", pageId);
        fragment.setArguments(bdl);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCache();
        if (getArguments() != null) {
            pageId = getArguments().getInt("page_id");
            loadWallpapers();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pager_template, container, false);
        gridView = (GridView) root.findViewById(R.id.grid_template);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        return root;
    }

    /**
     * The cache capacity is an eighth of the maximum heap, counted in bytes, and sizeOf also
     * returns bytes so the units match. Example: a 256 MB heap gives a 32 MB cache.
     */
    public void initCache() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        int cacheSize = (int) (maxMemory / 8);
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return sizeOfBitmap(key, bitmap);
            }

            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * Page 0 returns null and leaves the list untouched. Page 1 appends every entry in the folder;
     * listFiles returns null when the folder is missing or unreadable, which leaves the list
     * empty. Other page numbers also leave it empty.
     */
    private ArrayList<Uri> loadWallpapers() {
        if (pageId == 0) {
            return null;
        } else if (pageId == 1) {
            String extRoot = Environment.getExternalStorageDirectory().getPath();
            String realPath = extRoot + "/wallpaper";
            File[] files = new File(realPath).listFiles();
            if (files != null) {
                for (File file : files) {
                    Uri uri = Uri.fromFile(file);
                    wallpapers.add(uri);
                }
            }
        }
        adapter.notifyDataSetChanged();
        return wallpapers;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return wallpapers.size();
        }

        @Override
        public Object getItem(int position) {
            return wallpapers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused together with the holder stored in its tag.
            ViewHolder holder;
            View result;
            if (convertView == null) {
                result = LayoutInflater.from(getActivity()).inflate(R.layout.item_pic_template,
                        parent, false);
                holder = new ViewHolder(result);
                result.setTag(holder);
            } else {
                result = convertView;
                holder = (ViewHolder) result.getTag();
            }
            Uri imgUri = wallpapers.get(position);
            // The same string serves as both the cache key and the path that is decoded.
            String imgPath = imgUri.getSchemeSpecificPart();
            Bitmap bitmap = bitmapCache.get(imgPath);
            if (bitmap == null) {
                BitmapFactory.Options params = new BitmapFactory.Options();
                // The first pass reads only the image size, without allocating pixels.
                params.inJustDecodeBounds = true;
                params.inPurgeable = true;
                params.inInputShareable = true;
                BitmapFactory.decodeFile(imgPath, params);
                // Subsamples so thumbnails come out roughly 150 pixels tall; a 1920-pixel-tall
                // image gives a sample size of 12. Images under 150 pixels, or files whose size
                // could not be read, give 0 or less and fall back to 5.
                params.inSampleSize = params.outHeight / 150;
                if (params.inSampleSize <= 0) {
                    params.inSampleSize = 5;
                }
                params.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(imgPath, params);
                // Failed decodes are not cached, so they are tried again each time the row is
                // shown.
                if (bitmap != null) {
                    bitmapCache.put(imgPath, bitmap);
                }
            }
            holder.imageView.setImageBitmap(bitmap);
            return result;
        }
    }

    /**
     * Keeps the row's image view so recycled rows avoid looking it up again.
     */
    static class ViewHolder {
        final ImageView imageView;

        ViewHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.img_pictemplate);
        }
    }
}
