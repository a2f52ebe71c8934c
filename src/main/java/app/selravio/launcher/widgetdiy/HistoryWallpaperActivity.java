/*
 * Lets the user pick one previously saved wallpaper from a grid and returns it to the caller.
 * onCreate sets up a memory-bounded bitmap cache, then setContentView triggers onContentChanged,
 * which wires the grid to an adapter, and finally the files in the saved-wallpaper directory are
 * listed into the shared wallpapers list. The adapter reads that list directly rather than copying
 * it. A tap ends the activity with RESULT_OK and the chosen file URI as the result data.
 */
package app.selravio.launcher.widgetdiy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import app.selravio.launcher.R;
import app.selravio.launcher.widgetdiy.layout.TitleLayout;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppConstants;

public class HistoryWallpaperActivity extends Activity implements AdapterView.OnItemClickListener {
	private static final String SAVE_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/saveWallpaper";
	private TitleLayout titleLayout;
	private GridView wallpaperGrid;
	private WallpaperAdapter adapter;
	private LruCache<String, Bitmap> bitmapCache;
	private ArrayList<Uri> wallpapers = new ArrayList<Uri>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView only in the sense that getView relies on bitmapCache being
		// non-null once the grid starts drawing.
		initCache();
		setContentView(R.layout.activity_history_wallpaper);
		loadWallpapers();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		titleLayout = (TitleLayout) findViewById(R.id.title_history);
		wallpaperGrid = (GridView) findViewById(R.id.grid_wallpaper);
		wallpaperGrid.setOnItemClickListener(this);
		adapter = new WallpaperAdapter();
		wallpaperGrid.setAdapter(adapter);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		titleLayout.setTitleText(title);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setData(wallpapers.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}

	public void initCache() {
		long maxMemory = Runtime.getRuntime().maxMemory();
		// Budget is in bytes and matches sizeOf; with a 256 MB heap limit the cache holds up to 32
		// MB of thumbnails.
		int cacheSize = (int) (maxMemory / 8);
		bitmapCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return measureBitmap(key, value);
			}

			protected int measureBitmap(String key, Bitmap value) {
				// Row bytes times height gives the decoded pixel memory of the bitmap.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/** 获取图片 */
	private ArrayList<Uri> loadWallpapers() {
		File[] files = new File(AppConstants.saveWallpaperDir).listFiles();
		if (files != null) {
			for(File file:files) {
				wallpapers.add(Uri.fromFile(file));
			}
		}

		return wallpapers;
	}

	class WallpaperAdapter extends BaseAdapter {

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
			ItemHolder holder;
			if (convertView == null) {
				Context ctx = getApplicationContext();
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.item_history_grd, parent, false);
				holder = new ItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			// The URI part after the scheme serves both as cache key and as the path handed to the
			// decoder.
			String key = wallpapers.get(position).getSchemeSpecificPart();
			Bitmap bitmap = bitmapCache.get(key);
			if (bitmap == null) {
				// 先读取尺寸，再按高度缩小采样解码
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				options.inPurgeable = true;
				options.inInputShareable = true;
				BitmapFactory.decodeFile(key, options);

				// Scales images down to roughly 150 px tall; a 1500 px image gives 10. Heights
				// under 150, or an unreadable file whose bounds pass yields a non-positive height,
				// give 0 and fall back to 5.
				options.inSampleSize = options.outHeight / 150;
				if (options.inSampleSize <= 0) {
					options.inSampleSize = 5;
				}
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(key, options);

				// A failed decode isn't cached, so it is retried on the next bind and the cell
				// shows no image meanwhile.
				if (bitmap != null) {
					bitmapCache.put(key, bitmap);
				}
			}
			holder.pictureView.setImageBitmap(bitmap);
			return convertView;
		}

	}

	static class ItemHolder {
		final ImageView pictureView;

		ItemHolder(View view) {
			pictureView = (ImageView) view.findViewById(R.id.img_picfile);
		}
	}
}
