/*
 * Holds one process-wide instance that lazily creates three Volley request queues, for theme, icon
 * pack and wallpaper images, each with its own disk cache directory and size. getIns builds the
 * instance on first call under a lock and keeps the application context, so later calls ignore
 * their argument. Each getter creates its queue on first use through getImagesRequestQueue, which
 * also starts it, and afterwards returns the same queue.
 */
package app.selravio.launcher.theme.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

import unnamed.ServerRedirect;

/**
 * 管理缓存的请求对象队列(分为theme、iconpack和wallpaper图片缓存对象)
 * 
 */
public class VolleyRequestQueue {

	private static final String IMGS_CACHE_DIR = "images" + File.separator; // 该目录存放图片的缓存
	private RequestQueue mImagesThemeRequestQueue; // 主题图片使用的缓存
	private RequestQueue mImagesIconpackRequestQueue; // 图标图片使用的缓存
        private RequestQueue mImagesWallpaperRequestQueue;

	private static VolleyRequestQueue mIns;
	private static final Object mLock = new byte[0];

	private Context mCt;

	private VolleyRequestQueue(Context ct) {
		// Keeping the application context rather than the caller's avoids holding an Activity for
		// the life of the singleton.
		mCt = ct.getApplicationContext();
	}

	public static VolleyRequestQueue getIns(Context ct) {
		if (mIns == null) {
			synchronized (mLock) {
				if (mIns == null) {
					mIns = new VolleyRequestQueue(ct);
				}
			}
		}

		return mIns;
	}

	public RequestQueue getImagesThemeRequestQueue() {
		if (mImagesThemeRequestQueue == null) {
			mImagesThemeRequestQueue = getImagesRequestQueue("theme",
					DEFAULT_IMAGES_THEME_DISK_SIZE);
		}
		return mImagesThemeRequestQueue;
	}

	public RequestQueue getImagesIconRequestQueue() {
		if (mImagesIconpackRequestQueue == null) {
			mImagesIconpackRequestQueue = getImagesRequestQueue("iconpack",
					DEFAULT_IMAGES_ICONPACK_DISK_SIZE);
		}
		return mImagesIconpackRequestQueue;
	}

        public RequestQueue getImagesWallpaperRequestQueue() {
            if (mImagesWallpaperRequestQueue == null) {
                mImagesWallpaperRequestQueue = getImagesRequestQueue("wallpaper",
                        DEFAULT_IMAGES_WALLPAPER_DISK_SIZE);
            }
            return mImagesWallpaperRequestQueue;
        }

	/**
	 * 创建并启动图片请求队列，网络线程池大小为 {@value DEFAULT_REQUEST_QUEUE}
	 * 
	 * @param dir
	 *            图片类别目录
	 * @param cacheSizeMB
	 *            磁盘缓存大小(MB)
	 * @return RequestQueue缓存队列
	 */
	private RequestQueue getImagesRequestQueue(final String dir,
			int cacheSizeMB) {
		// Each kind gets cacheDir/images/<dir>, so the three caches keep their files apart and do
		// not evict each other's entries.
		String subdir = IMGS_CACHE_DIR + dir;
		File cdir = new File(mCt.getCacheDir(), subdir);
		HttpStack stack;
		String packageName = "volley/0";
		try {
			String name = mCt.getPackageName();
			PackageInfo info = mCt.getPackageManager().getPackageInfo(name, 0);
			// Builds a user agent of the form package/versionCode, falling back to "volley/0" when
			// the package lookup fails; only the HttpClientStack branch uses it.
			packageName = name + "/" + info.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
		}

		// API 9 and up use HurlStack with a ServerRedirect, and older releases use the
		// Apache-based HttpClientStack.
		if (Build.VERSION.SDK_INT >= 9) {
			stack = new HurlStack(new ServerRedirect());
		} else {
			stack = new HttpClientStack(
					AndroidHttpClient.newInstance(packageName));
		}

		Network network = new BasicNetwork(stack);

		// Converts megabytes to bytes in the reused parameter, so 24 becomes 25,165,824.
		cacheSizeMB = cacheSizeMB * 1024 * 1024;
		RequestQueue queue = new RequestQueue(new DiskBasedCache(cdir,
				cacheSizeMB), network,
		  DEFAULT_REQUEST_QUEUE);
		// start() launches the cache and network dispatcher threads; without it, requests added to
		// the queue would never run.
		queue.start();

		return queue;
	}
           
        /**
         * Disk cache sizes in megabytes for the three queues.
         */
        private static final int DEFAULT_IMAGES_THEME_DISK_SIZE = 24;
        private static final int DEFAULT_IMAGES_ICONPACK_DISK_SIZE = 16;
        private static final int DEFAULT_IMAGES_WALLPAPER_DISK_SIZE = 16;

	private static final int DEFAULT_REQUEST_QUEUE = 3;
}
