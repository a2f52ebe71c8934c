/*
 * Fetches wallpaper categories with a Volley GET, either one page or without a page parameter, and
 * parses the JSON data array into WallpaperCategoryAdObj items, each wrapping a WallpaperCategory.
 * The class is abstract, so subclasses deliver the parsed list, and enqueue adds the request to
 * the queue it is given. Both constructors log the request URL at error level.
 */
package app.selravio.launcher.theme.request;

import android.util.Log;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.theme.bean.WallpaperCategory;
import app.selravio.launcher.theme.bean.WallpaperCategoryAdObj;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Logger;
import unnamed.UrlBuilder;

public abstract class WallpaperCategoryRequest extends
		Request<List<WallpaperCategoryAdObj>> {

	private static final String TAG = "WallpaperCategory";

	public WallpaperCategoryRequest(int page) {
		// The host literal duplicates URLBuilder's management base; %1$d takes the page and thb=3
		// is always sent, and the whole concatenation, common query included, is read as a format
		// pattern.
		super(Method.GET, String.format("http://mgr.home-screen.example/" + URLBuilder.buildPostURL(URLBuilder.POST_WALLPAPER_CATEGORY_LIST) + UrlBuilder.getCommonQuery(LauncherApp.getInstance())
                        + "&page=%1$d&thb=3", page), null);
                Log.e(TAG, String.format("http://mgr.home-screen.example/" + URLBuilder.buildPostURL(URLBuilder.POST_WALLPAPER_CATEGORY_LIST) + UrlBuilder.getCommonQuery(LauncherApp.getInstance())
                    + "&page=%1$d&thb=3", page));
	}
        
        public WallpaperCategoryRequest() {
            // Same URL without the page and thb parameters and without String.format, so no page
            // number is sent.
            super(Method.GET, "http://mgr.home-screen.example/" + URLBuilder.buildPostURL(URLBuilder.POST_WALLPAPER_CATEGORY_LIST) + UrlBuilder.getCommonQuery(LauncherApp.getInstance()), null);
            Log.e(TAG, "http://mgr.home-screen.example/" + URLBuilder.buildPostURL(URLBuilder.POST_WALLPAPER_CATEGORY_LIST) + UrlBuilder.getCommonQuery(LauncherApp.getInstance()));
        }

	@Override
	public Response<List<WallpaperCategoryAdObj>> parseNetworkResponse(
			NetworkResponse response) {
		try {
			// Decodes with the charset named in the response headers, falling back to UTF-8.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "utf-8"));

			List<WallpaperCategoryAdObj> objs = new ArrayList<WallpaperCategoryAdObj>();
			objs = getAlbumCategory(json);
			return Response.success(objs,
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}

	public void enqueue(RequestQueue imagesRequestQueue) {
		imagesRequestQueue.add(this);
	}

	private ArrayList<WallpaperCategoryAdObj> getAlbumCategory(String json) {
		ArrayList<WallpaperCategoryAdObj> mListAd = new ArrayList<WallpaperCategoryAdObj>();
		try {
			JSONObject reader = new JSONObject(json);
			JSONArray data = reader.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject themeJOData = data.getJSONObject(i);
                WallpaperCategory wallpaperCategory = new WallpaperCategory();
				// The name is read twice, once for the bean and once for the debug log under the
				// tag "logw"; a missing key throws on the first read.
				wallpaperCategory.n = themeJOData.getString("n");
                Logger.logTagged("logw", themeJOData.getString("n"));
				wallpaperCategory.thb_s = themeJOData.getString("thb_s");
				wallpaperCategory.thb_l = themeJOData.getString("thb_l");
				wallpaperCategory.url = themeJOData.getString("url");
				WallpaperCategoryAdObj ad = new WallpaperCategoryAdObj(0, wallpaperCategory);
				mListAd.add(ad);
			}
		} catch (Exception e) {
			// Any JSON error ends the loop but keeps the categories added before it.
			Log.e(TAG, null, e);
		}
		// No categories means a null list, which parseNetworkResponse still wraps in
		// Response.success.
		return mListAd.size() == 0 ? null : mListAd;
	}

}
