/*
 * Fetches per-album lists of zip theme entries, checking an in-memory SparseArray first, then a
 * cached JSON file in the hidden theme directory, then the network through RequestBase.
 * getCatoryIdUrl records each url against its album id, because the overridden hooks
 * (loadJsonFromLocal, getJsonPath, handleResponse) receive only the url and must map it back to
 * the id. Parsed entries are stored per id in mThemeInfoArrays and read back with getThemeInfos.
 * getInstance hands out one shared instance, whose constructor fills the static URL bases from
 * REQ_URL_BASE.
 */
package app.selravio.launcher.theme.request;

import android.content.Context;
import android.util.SparseArray;

import app.selravio.launcher.theme.zip.ZipThemes;

import java.io.File;
import java.util.HashMap;

import unnamed.FileCacheUtils;
import unnamed.FileUtils;
import unnamed.Logger;
import com.google.gson.Gson;

public class ZipThemeRequest extends RequestBase<ZipThemes> {

	private static final String JSON_SUFFIX = ".json";
	private static final String JSON_FILE_PREFIX = "li-";
	/**
	 * Static but assigned in the constructor, so it stays null until getInstance has created the
	 * first instance.
	 */
	public static String THEME_ZIP_URL_BASE;
	private static String THEME_URL_BASE;
	private SparseArray<ZipThemes.ZipThemeInfo[]> mThemeInfoArrays = new SparseArray<ZipThemes.ZipThemeInfo[]>();
	private static ZipThemeRequest sSelf;
	private static final boolean DEG = false;
	private static final String TAG = "IconRequest";
	private Context mCt;
	/**
	 * Maps a url to its album id. Every url reaching the hooks below must have been registered
	 * here first, or the unboxing lookup in them throws.
	 */
	private HashMap<String, Integer> mUrlIdMaps = new HashMap<String, Integer>();

	public static synchronized ZipThemeRequest getInstance(Context context) {
		if (sSelf == null) {
			sSelf = new ZipThemeRequest(context);
		}
		return sSelf;
	}

	/**
	 * Rebuilds both static bases from REQ_URL_BASE, so album 7 is fetched from REQ_URL_BASE +
	 * "lc/li-7.json".
	 */
	ZipThemeRequest(Context context) {
		super(context);
		mCt = context;
		THEME_ZIP_URL_BASE = REQ_URL_BASE + "lc/zip/";
		THEME_URL_BASE = REQ_URL_BASE + "lc/li-";
	}

	private String getCatoryIdUrl(int album_id) {
		String url = THEME_URL_BASE + album_id + JSON_SUFFIX;
		mUrlIdMaps.put(url, album_id);
		return url;
	}

	/**
	 * Returns true when the list is already in memory, the cached file parses, or request returns
	 * true. When request returns false, the url is handed to waitingNetworkRequest and false is
	 * returned.
	 */
	public boolean fetchThemes(int albumId) {
		// A list already in memory only re-notifies listeners; nothing is read or requested again.
		if (mThemeInfoArrays.get(albumId) != null) {
			notifyListener();
			return true;
		}
		String url = getCatoryIdUrl(albumId);
		boolean success = loadJsonFromLocal(url);
		if (!success)
			success = request(url, ZipThemes.class);
		if (!success) {
			waitingNetworkRequest(url, ZipThemes.class);
		}
		return success;
	}

	@Override
	protected boolean loadJsonFromLocal(String url) {
		int id = mUrlIdMaps.get(url);
		// For album 7 this reads hidden dir + "li-7.json", the same name getJsonPath gives the
		// network layer.
		String jsonPath = FileCacheUtils.getHiddenThemeDir() + JSON_FILE_PREFIX + id
				+ JSON_SUFFIX;
		// A missing file or bad JSON is logged and gives false, so fetchThemes moves on to the
		// network.
		try {
			String json = FileUtils.readFileToString(new File(jsonPath));
			ZipThemes themes = new Gson().fromJson(json, ZipThemes.class);
			mThemeInfoArrays.put(id, themes.data);
			loadThemesSampleIcon(themes.data);
			notifyListener();
			return true;
		} catch (Exception e) {
			Logger.logTagged(TAG, e.toString());
		}
		return false;
	}

	public ZipThemes.ZipThemeInfo[] getThemeInfos(int id) {
		return mThemeInfoArrays.get(id);
	}

	@Override
	protected String getJsonPath(String url) {
		// Must build the same path as loadJsonFromLocal, or downloaded JSON would never be found
		// on the next local load.
		int id = mUrlIdMaps.get(url);
		return FileCacheUtils.getHiddenThemeDir() + JSON_FILE_PREFIX + id
				+ JSON_SUFFIX;
	}

	@Override
	protected void handleResponse(ZipThemes themes, String url) {
		// Stores the list like the local path does, but calls no notifyListener here itself.
		int id = mUrlIdMaps.get(url);
		mThemeInfoArrays.put(id, themes.data);
		loadThemesSampleIcon(themes.data);
	}

	private void loadThemesSampleIcon(ZipThemes.ZipThemeInfo[] datas) {
		for (ZipThemes.ZipThemeInfo info : datas) {
		}
	}

}
