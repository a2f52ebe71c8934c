/*
 * Keeps theme request timestamps in a private SharedPreferences file behind one lazily created
 * instance per process. The theme request time is only stored and read back. needRequestIconPack
 * both checks and records its time, so after it answers true it answers false until daysSince
 * again reports a full day.
 */
package app.selravio.launcher.theme.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import unnamed.DateUtils;

/**
 * Theme Config about requesting theme data
 * Icon Packs Helper
 */
public class ThemeConfig {
    private static final String MY_PREF = "theme_ui_pref";
    private static final String KEY_PAGE = "page";
    private static final String KEY_REQUEST_THEME_TIME = "request_theme_time";
    private static final String KEY_REQ_ICONPACK_TIME = "req_icon_pack_time";
    
    /**
     * Where a theme screen was opened from (the "from" extra of ActivityStartUtils.openThemeApply).
     */
    public static class Entry {
        public static final String DEFAULT = "default";
    }

    private static ThemeConfig sSelf = null;
    SharedPreferences mPref = null;
    
    private long mRequestIconPackTime = 0;
    
    private ThemeConfig(Context ctx){
    	mPref = ctx.getSharedPreferences(MY_PREF, Context.MODE_PRIVATE);
    }
    
    /**
     * Created on the first call with that call's context; later calls ignore their argument.
     */
    public static ThemeConfig getIns(Context ctx){
    	if(sSelf == null){
    		sSelf = new ThemeConfig(ctx);
    	}
    	return sSelf;
    }
    
    /**
     * Returns 0 when no time was ever saved.
     */
    public long getRequestThemeTime(){
    	return mPref.getLong(KEY_REQUEST_THEME_TIME, 0);
    }
    
    public void saveRequestThemeTime(){
    	SharedPreferences.Editor edit = mPref.edit();
    	edit.putLong(KEY_REQUEST_THEME_TIME, Calendar.getInstance().getTimeInMillis());
    	edit.apply();
    }
    
    /**
     * The stored time is loaded only while the cached value is 0. When daysSince reports at least
     * one day, now is written to memory and preferences, so an immediate second call returns
     * false.
     */
    public boolean needRequestIconPack(){
    	Calendar now = Calendar.getInstance();
		// check time now and lately request time at first
		if(mRequestIconPackTime == 0)
			mRequestIconPackTime = mPref.getLong(KEY_REQ_ICONPACK_TIME, 0);
		Calendar last = Calendar.getInstance();
		last.setTimeInMillis(mRequestIconPackTime);
		long elapsedDays = DateUtils.daysSince(mRequestIconPackTime);
		boolean needRequest = elapsedDays >=1;
		if(needRequest){

            SharedPreferences.Editor edit = mPref.edit();
			mRequestIconPackTime = now.getTimeInMillis();
			edit.putLong(KEY_REQ_ICONPACK_TIME, mRequestIconPackTime);
			edit.apply();
		}
		return needRequest;
    }
}
