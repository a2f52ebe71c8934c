/*
 * Requests one page of wallpaper images from a URL the caller supplies and turns each JSON entry
 * into a WallpaperImage holding a thumbnail URL, a full-size URL and the owner.
 * URLBuilder.buildWallpaperURL builds both image URLs from the same "img" value and reads the
 * screen width on each call. The class is abstract and leaves delivery of the list to subclasses.
 */
package app.selravio.launcher.theme.request;

import android.util.Log;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.theme.bean.WallpaperImage;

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

public abstract class WallpaperListRequest extends Request<List<WallpaperImage>> {

	private final static String TAG = "WallpaperList";

	public WallpaperListRequest(String url, int page) {
		// The first '?' of the common query becomes '&', so its parameters extend the query of
		// url; the page then fills %1$d, and any '%' in url is also read by String.format.
		super(Method.GET, String.format(url + UrlBuilder.getCommonQuery(LauncherApp.getInstance()).replaceFirst("\\?", "&")
                        + "&page=%1$d&thb=3", page), null);
                Logger.logVerbose(TAG, String.format(url + UrlBuilder.getCommonQuery(LauncherApp.getInstance()).replaceFirst("\\?", "&")
                        + "&page=%1$d&thb=3", page));
	}

	@Override
	public Response<List<WallpaperImage>> parseNetworkResponse(
			NetworkResponse response) {
		try {
                    String json = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                    List<WallpaperImage> objs = new ArrayList<WallpaperImage>();
                    objs = getCateImages(json);

                    return Response.success(objs,
                            HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
	}

	public void enqueue(RequestQueue imagesRequestQueue) {
		imagesRequestQueue.add(this);
	}

	public List<WallpaperImage> getCateImages(String json) {
		List<WallpaperImage> wallpaperImageList = new ArrayList<WallpaperImage>();
		try {
                    JSONObject reader = new JSONObject(json);
                    JSONArray data = reader.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject themeJOData = data.getJSONObject(i);
                        WallpaperImage wallpaperImage = new WallpaperImage();
                        // The list id gives the thumbnail a third of the screen width and the
                        // image id gives the full width; an "img" value that is already a full URL
                        // is kept as is for both.
                        wallpaperImage.thb = URLBuilder.buildWallpaperURL(URLBuilder.POST_WALLPAPER_LIST, themeJOData.getString("img"));
                        wallpaperImage.img = URLBuilder.buildWallpaperURL(URLBuilder.POST_WALLPAPER_IMAGE, themeJOData.getString("img"));
                        wallpaperImage.owner = themeJOData.getString("owner");
                        wallpaperImageList.add(wallpaperImage);
                    }
		} catch (Exception e) {
			// An "img" value shorter than two characters makes substring throw inside
			// buildWallpaperURL; like a JSON error it lands here, ending the loop with earlier
			// images kept.
			Log.e(TAG, null, e);
		}
		// Null rather than an empty list when nothing was parsed.
		return wallpaperImageList.size() == 0 ? null : wallpaperImageList;
	}

}
