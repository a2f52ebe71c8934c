/*
 * Reads named string values from LifecycleTracker and turns them into ad and feature settings:
 * flags that hold only when the value is exactly "1", URLs and counts with built-in fallbacks,
 * per-country ad type items, and a JSON object of locker options. Every public getter calls
 * LifecycleTracker.init before its lookup, either directly or through getNativeAdType or
 * getLockerConfigs. Flag, URL, count and ad-type lookups fall back to fixed defaults when the
 * value is empty or cannot be parsed. getLockerConfigs falls back to an empty object when the JSON
 * cannot be parsed, and getToolkitAds returns the raw value.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {

	/**
	 * Shared fallback item returned by getNativeAdType when the key is empty, the content does not
	 * parse, or no entry matches the device country or "all".
	 */
	public static final ConfigResponse.ConfigItem DEFAULT_AD_TYPE =
			new ConfigResponse.ConfigItem("all", 0, 1);

	/**
	 * Only runs init; each getter below also calls init itself before reading its key.
	 */
	public static void refreshConfig(Context context) {
		LifecycleTracker.init(context);
	}

	/**
	 * Only the exact string "1" enables the flag; null, empty, "0" or "true" all give false. The
	 * other is...Enabled and ...Ads flags use the same rule.
	 */
	public static boolean isUsAdEnabled(Context context) {
		LifecycleTracker.init(context);
		String config = LifecycleTracker.getConfig(context, "us_ad_batmobi");
		return TextUtils.equals(config, "1");
	}

	public static boolean isInAdEnabled(Context context) {
		LifecycleTracker.init(context);
		String config = LifecycleTracker.getConfig(context, "in_ad_batmobi");
		return TextUtils.equals(config, "1");
	}

	public static boolean isAllAdEnabled(Context context) {
		LifecycleTracker.init(context);
		String config = LifecycleTracker.getConfig(context, "all_ad_batmobi");
		return TextUtils.equals(config, "1");
	}

	/**
	 * Unlike the other flags, a missing or empty value counts as enabled; any non-empty value
	 * other than "1" disables it.
	 */
	public static boolean isCreateGpAccount(Context context) {
		LifecycleTracker.init(context);
		String config = LifecycleTracker.getConfig(context, "create_gp_account");
		if (TextUtils.isEmpty(config)) {
			return true;
		}
		return TextUtils.equals(config, "1");
	}

	public static boolean isPrimeSettingsRemoveAds(Context context) {
		LifecycleTracker.init(context);
		String config = LifecycleTracker.getConfig(context, "prime_settings_remove_ads");
		return TextUtils.equals(config, "1");
	}

	public static boolean isDrawerRemoveAds(Context context) {
		LifecycleTracker.init(context);
		String config = LifecycleTracker.getConfig(context, "drawer_remove_ads");
		return TextUtils.equals(config, "1");
	}

	public static boolean isShuffleRemoveAds(Context context) {
		LifecycleTracker.init(context);
		String config = LifecycleTracker.getConfig(context, "shuffle_remove_ads");
		return TextUtils.equals(config, "1");
	}

	public static boolean isRamBoostRemoveAds(Context context) {
		LifecycleTracker.init(context);
		String config = LifecycleTracker.getConfig(context, "ramboost_remove_ads");
		return TextUtils.equals(config, "1");
	}

	public static boolean isSwipeLockerShowAds(Context context) {
		LifecycleTracker.init(context);
		String config = LifecycleTracker.getConfig(context, "swipe_locker_show_ads");
		return TextUtils.equals(config, "1");
	}

	/**
	 * Returned as stored, with no default, so callers must handle a null or empty result
	 * themselves.
	 */
	public static String getToolkitAds(Context context) {
		LifecycleTracker.init(context);
		return LifecycleTracker.getConfig(context, "toolkit_ads");
	}

	public static boolean isVerticalDrawerIconAds(Context context) {
		LifecycleTracker.init(context);
		String config = LifecycleTracker.getConfig(context, "vertical_drawer_icon_ads");
		return TextUtils.equals(config, "1");
	}

	/**
	 * An empty or missing value is replaced by a built-in fallback URL. getSearchUrl applies the
	 * same rule to its own key.
	 */
	public static String getPopularSearchUrl(Context context) {
		LifecycleTracker.init(context);
		String url = LifecycleTracker.getConfig(context, "popular_search_url");
		if (TextUtils.isEmpty(url)) {
			url = "http://www.my1search.com/?pubid=YOUR_PUBLISHER_ID&q=";
		}
		return url;
	}

	public static String getSearchUrl(Context context) {
		LifecycleTracker.init(context);
		String url = LifecycleTracker.getConfig(context, "search_url");
		if (TextUtils.isEmpty(url)) {
			url = "http://m.v9.com/web?from=YOUR_PARTNER_ID&q=";
		}
		return url;
	}

	/**
	 * Parsed as a decimal int; empty or non-numeric content gives 0. For example "3" gives 3 and
	 * "abc" gives 0. LauncherPrefs.shouldPromptSetDefault treats the result as a number of days.
	 */
	public static int getBatmobiAdNotShow(Context context) {
		LifecycleTracker.init(context);
		String content = LifecycleTracker.getConfig(context, "batmobi_ad_not_show");
		if (TextUtils.isEmpty(content)) {
			return 0;
		}
		try {
			return Integer.valueOf(content);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Same parsing as above but with 3 as the fallback, so "5" gives 5 while "" or "x" gives 3.
	 */
	public static int getToolkitAdsCount(Context context) {
		LifecycleTracker.init(context);
		String content = LifecycleTracker.getConfig(context, "toolkit_ads_count");
		if (TextUtils.isEmpty(content)) {
			return 3;
		}
		try {
			return Integer.valueOf(content);
		} catch (NumberFormatException e) {
			return 3;
		}
	}

	/**
	 * Parses the value with ConfigResponse.parse, then makes two passes over its items. The first
	 * pass returns the first item whose country matches the device country, ignoring case. The
	 * second returns the first item whose country is "all". If neither matches, the shared default
	 * is returned.
	 */
	private static ConfigResponse.ConfigItem getNativeAdType(Context context, String configKey) {
		LifecycleTracker.init(context);
		String content = LifecycleTracker.getConfig(context, configKey);
		if (TextUtils.isEmpty(content)) {
			return DEFAULT_AD_TYPE;
		}
		ConfigResponse response = ConfigResponse.parse(content);
		if (response == null) {
			return DEFAULT_AD_TYPE;
		}
		// Example: items [all, IN] with device country "in" return the IN item, because the
		// country pass runs before the "all" pass. A null country code matches nothing, so it
		// falls through to the "all" item.
		String country = RegionUtils.getCountryCode();
		for (ConfigResponse.ConfigItem config: response.configs) {
			if (config.country.equalsIgnoreCase(country)) {
				return config;
			}
		}
		for (ConfigResponse.ConfigItem config: response.configs) {
			if (config.country.equalsIgnoreCase("all")) {
				return config;
			}
		}
		return DEFAULT_AD_TYPE;
	}

	public static ConfigResponse.ConfigItem getSearchNativeAdType(Context context) {
		return getNativeAdType(context, "search_native_ads");
	}

	public static ConfigResponse.ConfigItem getLockerNativeAdType(Context context) {
		return getNativeAdType(context, "locker_native_ads");
	}

	public static ConfigResponse.ConfigItem getRamBoostNativeAdType(Context context) {
		return getNativeAdType(context, "ramboost_native_ads");
	}

	public static ConfigResponse.ConfigItem getShuffleNativeAdType(Context context) {
		return getNativeAdType(context, "shuffle_native_ads");
	}

	public static ConfigResponse.ConfigItem getAppLockNativeAdType(Context context) {
		return getNativeAdType(context, "applock_native_ads");
	}

	public static ConfigResponse.ConfigItem getShareNativeAdType(Context context) {
		return getNativeAdType(context, "share_native_ads");
	}

	/**
	 * Unparsable content, including an empty string, yields a new empty JSONObject, so callers can
	 * use opt lookups without catching.
	 */
	public static JSONObject getLockerConfigs(Context context) {
		LifecycleTracker.init(context);
		String content = LifecycleTracker.getConfig(context, "locker_configs");
		try {
			return new JSONObject(content);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/**
	 * Reads locker_configs.game.enabled and gives false when the game object is absent or the
	 * field is missing.
	 */
	public static boolean isGameEnabled(Context context) {
		JSONObject entry = getLockerConfigs(context).optJSONObject("game");
		if (entry == null) {
			return false;
		}
		return entry.optBoolean("enabled", false);
	}

}
