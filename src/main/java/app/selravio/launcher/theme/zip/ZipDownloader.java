/*
 * Fetches a zip archive to a local path and unzips it, reporting one outcome to an optional
 * listener. It calls onDownloadDone on success, or onDownloadFail with ERROR_NET when the request
 * fails and ERROR_SDCARD when unzipping fails. The unzipper calls back into this object through
 * onUnzipFinished, which maps its flag to those codes.
 */
package app.selravio.launcher.theme.zip;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.CommonRequest;

import java.io.File;

import unnamed.Logger;
import unnamed.Unzipper;

public class ZipDownloader implements Unzipper.UnzipListener {

	private static final String TAG = "ZipDownloader";
	private static final boolean DEG = false;
	DownloadListener mDownloadListener;

	public static final int ERROR_OK = 0;
	public static final int ERROR_NET = 1;
	public static final int ERROR_SDCARD = 2;

	public interface DownloadListener {
		void onDownloadDone();

		void onDownloadFail(int err);
	}

	public void setDownloadListener(DownloadListener l) {
		mDownloadListener = l;
	}

	/**
	 * With no listener set, results are dropped silently.
	 */
	public void notifyListener(int err) {
		if (mDownloadListener != null) {
			if (err == ERROR_OK) {
				mDownloadListener.onDownloadDone();
			} else
				mDownloadListener.onDownloadFail(err);
		}
	}

	/**
	 * download zip
	 * 
	 * @param url
	 *            address
	 * @param path
	 *            save path
	 * @param unzipPath
	 *            unzip path
	 */
	public void requestZip(String url, final String path, final String unzipPath) {
		// An existing file at the save path is treated as a finished download, so the network step
		// is skipped and only unzipping runs.
		File file = new File(path);
		if (file.exists()) {
			Logger.logTagged(TAG,
					path + " aleady downloaded unzip direct .");
			Unzipper unzip = new Unzipper(path, unzipPath);
			unzip.startUnzip(this);
			return;
		}

		new CommonRequest(url, path, new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						// The response string is used as the path of the downloaded file.
						Unzipper unzip = new Unzipper(arg0, unzipPath);
						unzip.startUnzip(ZipDownloader.this);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Logger.logTagged(TAG, "error:"
								+ arg0.toString());
						notifyListener(ERROR_NET);
					}
				});
	}
	

	@Override
	public void onUnzipFinished(String unzipPath, boolean ok) {
		if (ok) {
			notifyListener(ERROR_OK);
		} else {
			notifyListener(ERROR_SDCARD);
		}
	}
}
