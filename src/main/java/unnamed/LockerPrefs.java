/*
 * Reads and writes locker settings in one private SharedPreferences file: the guide flag, locker
 * type, password, pattern and two game-guide times. Each getter returns a fixed default when its
 * key is absent. Each setter writes one key with apply, which updates memory at once and writes to
 * disk in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class LockerPrefs {
	private static final String TAG = "tr";

	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("locker_prefs", Context.MODE_PRIVATE);
	}

	public static boolean isGuideShown(Context context) {
		// False until setGuideShown stores a value.
		return getPrefs(context).getBoolean("locker_guide_showed", false);
	}

	public static void setGuideShown(Context context, boolean value) {
		SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putBoolean("locker_guide_showed", value);
		edit.apply();
	}
	
	public static int getLockerType(Context context){
		// Gives type 1 when no type has been stored.
		return getPrefs(context).getInt("locker_type", 1);
	}
	
	public static void setLockerType(Context context,int type){
		SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putInt("locker_type", type);
		edit.apply();
	}
	
	public static String getPassword(Context context){
		return getPrefs(context).getString("locker_password", "");
	}
	
	public static void setPassword(Context context,String pwd){
		SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putString("locker_password", pwd);
		edit.apply();
	}
	
	public static String getPattern(Context context){
		return getPrefs(context).getString("locker_pattern", "");
	}
	
	/**
	 * Stores the pattern under its own key, apart from the password.
	 */
	public static void setPattern(Context context,String pwd){
		SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putString("locker_pattern", pwd);
		edit.apply();
	}
	
	public static long getGameGuideTime(Context context){
		// Gives 0 when no time has been stored.
		return getPrefs(context).getLong("game_guide_time", 0l);
	}
	public static void setGameGuideTime(Context context,long time){
		SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putLong("game_guide_time", time);
		edit.apply();
	}
	
	public static long getGameGuideEndTime(Context context){
		// Gives 0 when no end time has been stored.
		return getPrefs(context).getLong("game_guide_end_time", 0l);
	}
	public static void setGameGuideEndTime(Context context,long time){
		SharedPreferences.Editor edit = getPrefs(context).edit();
		edit.putLong("game_guide_end_time", time);
		edit.apply();
	}
}
