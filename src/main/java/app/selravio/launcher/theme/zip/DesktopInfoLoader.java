/*
 * Loads the launcher's first-screen desktop apps and shortcuts from the favorites provider into
 * AppInfo2 records, ordered row by row and left to right within a row. A single shared instance
 * caches the list. A call rebuilds the list only when asked to reload or when nothing has been
 * loaded yet.
 */
package app.selravio.launcher.theme.zip;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.net.URISyntaxException;
import java.util.ArrayList;

import unnamed.AppInfo2;
import unnamed.LauncherContract;

public class DesktopInfoLoader {
	private static final String TAG = "IconInfoLoader";
	private static final boolean DEG = false;
	private static final String LOAD_TABLE = "favorites";
	private ContentResolver contentResolver = null;
	private Context mCt;
	private ArrayList<AppInfo2> mLoadedDesktopItems = null;
	private static DesktopInfoLoader sSelf;
	
	private DesktopInfoLoader(Context ct){
		mCt = ct;
		contentResolver = mCt.getContentResolver();
	}

	/**
	 * The instance keeps the context from the first call, and contexts passed later are ignored.
	 */
	public static synchronized DesktopInfoLoader getIns(Context c){
		if(sSelf == null){
			sSelf = new DesktopInfoLoader(c);
		}
		return sSelf;
	}
	public synchronized ArrayList<AppInfo2> getLoadedDesktopItems(boolean reload){
		if(reload || mLoadedDesktopItems == null){
			load();
		}
		return mLoadedDesktopItems;
	}
	
	/**
	 * The list is replaced before the query runs. When the query returns null the cache holds an
	 * empty list, so callers still get a non-null result.
	 */
	private boolean  load(){

		mLoadedDesktopItems = new ArrayList<AppInfo2>();
		// desktop items on the first screen
		String selection = "container = -100 and screen = 0";

		String sortOrder = "cellY asc, cellX asc ";
		Cursor c = contentResolver.query(
				LauncherContract.Favorites.getFavoritesUri(true), null,
				selection, null, sortOrder);
		if (c == null) {
			return false;
		}
		while (c.moveToNext()) {
			// Apps and shortcuts (item types 0 and 1) only: folders and widgets have no intent.
			int itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
			String intentUri = c.getString(c.getColumnIndexOrThrow("intent"));
			if ((itemType != 0 && itemType != 1) || intentUri == null) {
				continue;
			}
			AppInfo2 info = new AppInfo2();
			// Rows whose intent URI cannot be parsed are skipped, and the rest of the load
			// continues.
			try {
				info.intent = Intent.parseUri(intentUri, 0);
			} catch (URISyntaxException e) {
				continue;
			}
			info.itemType = itemType;
			info.id = c.getLong(c.getColumnIndexOrThrow("_id"));
			info.title = c.getString(c.getColumnIndexOrThrow("title"));
			info.container = c.getLong(c.getColumnIndexOrThrow("container"));
			info.screenId = c.getLong(c.getColumnIndexOrThrow("screen"));
			info.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
			info.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
			mLoadedDesktopItems.add(info);
		}
		c.close();
		return true;
	}
}
