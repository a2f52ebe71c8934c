package app.selravio.launcher.theme.zip;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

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
	 * Keeps the first Context it is given. Later calls return the same instance and ignore their
	 * argument.
	 */
	public static synchronized DesktopInfoLoader getIns(Context c){
		if(sSelf == null){
			sSelf = new DesktopInfoLoader(c);
		}
		return sSelf;
	}
	/**
	 * Loads on first use or when reload is true. It is synchronized so concurrent callers cannot
	 * reload at the same time. The result of load() is not checked.
	 */
	public synchronized ArrayList<AppInfo2> getLoadedDesktopItems(boolean reload){
		if(reload || mLoadedDesktopItems == null){
			load();
		}
		return mLoadedDesktopItems;
	}
	
	private boolean  load(){

		// The list is replaced before the query runs, so a failed query still leaves an empty list
		// rather than null.
		mLoadedDesktopItems = new ArrayList<AppInfo2>();
		// desktop items on the first screen
		String selection = "container = -100 and screen = 0";

		String sortOrder = "cellY asc, cellX asc ";
		Cursor c = contentResolver.query(
				LauncherContract.Favorites.getFavoritesUri(true), null,
				selection, null, sortOrder);
		// A null cursor means the provider could not be queried.
		if (c == null) {
			return false;
		}
		c.close();
		return true;
	}
}
