/*
 * Fetches one page of wallpaper albums with a Volley GET and turns the JSON reply into a list of
 * WallpaperAlbumAdObj items, each wrapping a WallpaperAlbum with the constant 0 as its first
 * argument. The class is abstract and leaves delivering the result to subclasses; callers create
 * one with a page number and pass a queue to enqueue.
 */
package app.selravio.launcher.theme.request;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.theme.bean.WallpaperAlbum;
import app.selravio.launcher.theme.bean.WallpaperAlbumAdObj;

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

public abstract class WallpaperAlbumRequest extends
		Request<List<WallpaperAlbumAdObj>> {

	private final static String TAG = "WallpaperAlbumRequest";

	public WallpaperAlbumRequest(int page) {
		// The host literal repeats URLBuilder's management base instead of reading it, so the two
		// must change together; the page fills %1$d, so page 2 adds page=2, and thb=3 always
		// follows the common query.
		super(Method.GET, String.format("http://mgr.home-screen.example/" + URLBuilder.buildPostURL(URLBuilder.POST_WALLPAPER_ALBUM) + UrlBuilder.getCommonQuery(LauncherApp.getInstance())
                        + "&page=%1$d&thb=3", page), null);
                Logger.logVerbose(TAG, String.format("http://mgr.home-screen.example/" + URLBuilder.buildPostURL(URLBuilder.POST_WALLPAPER_ALBUM) + UrlBuilder.getCommonQuery(LauncherApp.getInstance())
                        + "&page=%1$d&thb=3", page));
	}

	@Override
	public Response<List<WallpaperAlbumAdObj>> parseNetworkResponse(
			NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header and defaults to UTF-8 when none is
			// given.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			List<WallpaperAlbumAdObj> objs = new ArrayList<WallpaperAlbumAdObj>();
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

	/**
	 * Every field is read with getString, so a missing key or a non-object entry throws; the catch
	 * logs it and keeps the albums parsed before that entry.
	 */
	public List<WallpaperAlbumAdObj> getCateImages(String json) {
		List<WallpaperAlbumAdObj> adObjList = new ArrayList<WallpaperAlbumAdObj>();
		try {
			JSONObject jsonObj = new JSONObject(json);
			JSONArray dataJA = jsonObj.getJSONArray("data");
			for (int i = 0; i < dataJA.length(); i++) {
				JSONObject data = dataJA.getJSONObject(i);
				WallpaperAlbum wallpaperAlbum = new WallpaperAlbum();
				wallpaperAlbum.t = data.getString("t");
				wallpaperAlbum.d = data.getString("d");
				wallpaperAlbum.url = data.getString("url");
				wallpaperAlbum.img_br = data.getString("img_br");
				wallpaperAlbum.img_ic = data.getString("img_ic");
				wallpaperAlbum.img_ri = data.getString("img_ri");
				adObjList.add(new WallpaperAlbumAdObj(0, wallpaperAlbum));
			}
		} catch (Exception e) {
			Logger.logError(TAG, null, e);
		}
		// An empty list is returned as null, so a reply with no data array or no valid entries
		// reaches the listener as a successful null result.
		return adObjList.size() == 0 ? null : adObjList;
	}

}
