/*
 * Builds device-tagged, time-stamped names for a DIY theme's share, wallpaper and preview, and
 * posts a theme's names and files to an upload endpoint as one multipart request. The three static
 * name builders need no instance. An instance keeps the names and local paths given to its
 * constructor, and upload() reads them. It adds each non-empty name as a text field and each
 * existing file as a file part, then sends them through a synchronous client with a 20-second
 * timeout. Any exception while building or sending is caught and logged.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import cz.msebera.android.httpclient.Header;

public class DiyThemeUploader {
	private SyncHttpClient httpClient = null;
	private String theme;
	private String themeZipPath;
	private String wallpaper;
	private String wallpaperPath;
	private String preview;
	private String previewPath;
	
	/**
	 * Builds "diy_share_" + device id + current millis with no separator. The Android ID is used
	 * first, falling back to getDeviceId when empty. For example, id "abc" at 1700 ms gives
	 * "diy_share_abc1700".
	 */
	public static String createShareName(Context context) {
		String id = DeviceInfo.getAndroidId(context);
		if(TextUtils.isEmpty(id)) {
			id = DeviceInfo.getDeviceId(context);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("diy_share_");
		sb.append(id);
		sb.append(System.currentTimeMillis());
		return sb.toString();
	}
	
	/**
	 * Uses the same scheme as createShareName with the "wallpaper_" prefix and no extension, so id
	 * "abc" at 1700 ms gives "wallpaper_abc1700".
	 */
	public static String createWallpaperName(Context context) {
		String id = DeviceInfo.getAndroidId(context);
		if(TextUtils.isEmpty(id)) {
			id = DeviceInfo.getDeviceId(context);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("wallpaper_");
		sb.append(id);
		sb.append(System.currentTimeMillis());
		return sb.toString();
	}
	/**
	 * Uses the same scheme with the "preview_" prefix and a ".jpg" suffix, so id "abc" at 1700 ms
	 * gives "preview_abc1700.jpg".
	 */
	public static String createPreviewName(Context context) {
		String id = DeviceInfo.getAndroidId(context);
		if(TextUtils.isEmpty(id)) {
			id = DeviceInfo.getDeviceId(context);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("preview_");
		sb.append(id);
		sb.append(System.currentTimeMillis());
		sb.append(".jpg");
		return sb.toString();
	}
	public DiyThemeUploader(String theme, String zipPath,String wallpaper,String wallpaperPath,String preview,String previewPath) {
		this.httpClient = ServerRedirect.newSyncHttpClient();
		// The timeout is in milliseconds, so 20*1000 means 20 seconds.
		httpClient.setTimeout(20*1000);
		this.theme = theme;
		this.themeZipPath = zipPath;
		this.wallpaper = wallpaper;
		this.wallpaperPath = wallpaperPath;
		this.preview = preview;
		this.previewPath = previewPath;
	}
	
	public void upload() {
		try {
			RequestParams params = new RequestParams();
			if(!TextUtils.isEmpty(theme)) {
				params.put("theme", theme);
			}
			if(!TextUtils.isEmpty(wallpaper)) {
				params.put("wallpaper", wallpaper);
			}
			if(!TextUtils.isEmpty(preview)) {
				params.put("preview", preview);
			}
				
			// A file part is added only when its path is non-empty and the file exists. A missing
			// file is skipped silently, so the request can go out with text fields only.
			if(!TextUtils.isEmpty(themeZipPath)) {
				File themeZip = new File(themeZipPath);
				if(themeZip.exists()) {
					// The uploaded file name is the theme name plus ".zip" whatever the local file
					// is called, so theme "blue" gives "blue.zip". The preview and wallpaper parts
					// use their name fields unchanged.
					params.put("theme_zip", themeZip, "application/octet-stream", theme+".zip");
				}
			}
			if(!TextUtils.isEmpty(previewPath)) {
				File previewFile = new File(previewPath);
				if(previewFile.exists()) {
					params.put("theme_preview", previewFile, "application/octet-stream", preview);
				}
			}
			if(!TextUtils.isEmpty(wallpaperPath)) {
				File wall = new File(wallpaperPath);
				if(wall.exists()) {
					params.put("theme_wallpaper", wall, "application/octet-stream", wallpaper);
				}
			}
			
			// SyncHttpClient runs the request on the calling thread, so upload() blocks until a
			// response arrives or the timeout passes and belongs off the main thread.
			httpClient.post("http://upload.example/diytheme_upload/diyThemeUpload.php", params, new AsyncHttpResponseHandler() {

				@Override
				public void onProgress(long bytesWritten, long totalSize) {
					super.onProgress(bytesWritten, totalSize);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				}
				
			});
		}catch(Exception e) {
			// Only the message is logged and nothing is rethrown, so the caller gets no sign that
			// the upload failed.
			Logger.logVerbose("DiyThemeUploader", e.getMessage());
		}
	}
}
