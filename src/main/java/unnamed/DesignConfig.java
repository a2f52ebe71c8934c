/*
 * Holds design settings (wallpaper path, font color, alpha color) in a private preferences file
 * named design_config, behind one lazily created shared instance. Each setter compares the new
 * value with the stored one and records in a public flag whether it changed. Only setWallpaperPath
 * ever sets its flag back to false, so fontColorChanged and alphaColorChanged stay true once set.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class DesignConfig {
	/**
	 * Volatile so that the double-checked creation in getInstance publishes a fully built instance
	 * to other threads.
	 */
	private static volatile DesignConfig instance;
	private SharedPreferences prefs;
	public boolean wallpaperChanged = false;
	public boolean iconChanged = false;
	public boolean fontColorChanged = false;
	public boolean alphaColorChanged = false;

	private static byte[] LOCK = new byte[0];
	
	private DesignConfig(Context context) {
		prefs = context.getSharedPreferences("design_config", Context.MODE_PRIVATE);
	}
	
	/**
	 * Only the first call's context is used to open the preferences; once the instance exists,
	 * later contexts are ignored.
	 */
	public static DesignConfig getInstance(Context context) {
		if(instance == null) {
			synchronized(LOCK) {
				if(instance == null) {
					instance = new DesignConfig(context);
				}
			}
		}
		return instance;
	}
	
	private void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.apply();
	}
	
	private void putInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public String getWallpaperPath() {
		return prefs.getString("wallpaper_path", null);
	}
	
	/**
	 * Treats null and empty as the same path, so clearing an already empty path leaves
	 * wallpaperChanged false, while any other difference sets it true. The new path is stored
	 * either way.
	 */
	public void setWallpaperPath(String wallpaperPath) {
		String oldPath = prefs.getString("wallpaper_path", null);
		if(TextUtils.isEmpty(wallpaperPath) && TextUtils.isEmpty(oldPath)) {
			wallpaperChanged = false;
		} else if(wallpaperPath!=null && wallpaperPath.equals(oldPath)) {
			wallpaperChanged = false;
		} else {
			wallpaperChanged = true;
		}
		
		putString("wallpaper_path", wallpaperPath);
	}
	
	public int getFontColor() {
		return prefs.getInt("font_color", -2);
	}
	
	/**
	 * Compares against the stored value, read as -2 when unset; a different value sets
	 * fontColorChanged, and an equal one leaves the flag as it was.
	 */
	public void setFontColor(int fontColor) {
		if(fontColor != prefs.getInt("font_color", -2)) {
			fontColorChanged = true;
		}
		putInt("font_color", fontColor);
	}
	
	public int getAlphaColor(int defaultColor) {
		return prefs.getInt("alpha_color", defaultColor);
	}
	
	public void setAlphaColor(int alphaColor) {
		// The comparison reads an unset key as 0, whatever default getAlphaColor is given.
		if(alphaColor != prefs.getInt("alpha_color", 0)) {
			alphaColorChanged = true;
		}
		putInt("alpha_color", alphaColor);
	}
}
