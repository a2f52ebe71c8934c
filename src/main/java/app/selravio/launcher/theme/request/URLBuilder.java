/*
 * Builds the request and image URLs for theme, icon pack, widget and wallpaper downloads from a
 * set of base hosts and relative paths. Integer POST_ ids select a path in buildPostURL and a
 * size-specific directory in buildImgSuffix. buildURL and buildImgURL then join that path with a
 * base host. IS_CN_VERSION fixes the base host and the JSON variants once at class load, but
 * REQ_URL_BASE stays writable. Search and recommendation URLs URL-encode their inputs and fill
 * format patterns from AppConstants, while buildWallpaperURL and buildImgSuffix pick sizes from
 * the current screen width.
 */
package app.selravio.launcher.theme.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.selravio.launcher.LauncherApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.AppConstants;
import unnamed.DebugFlags;
import unnamed.Logger;
import unnamed.ScreenUtils;
import unnamed.UrlBuilder;

public class URLBuilder {

	public static final String TAG = "URLBuilder";

	/**
	 * Chooses between each paired _cn and plain JSON path below and between the CDN and OP bases,
	 * so every value that reads it is fixed once when the class loads.
	 */
	public static final boolean IS_CN_VERSION = DebugFlags.DEBUG;

	public static final String CN_REQ_URL_BASE = "http://203.0.113.11/";
	public static final String EN_REQ_URL_BASE = "http://www.theme-server.example/";
	public static final String OP_COBO_REQ_URL_BASE = "http://op.home-screen.example/";

	public static final String MGR_COBO_REQ_URL_BASE = "http://mgr.home-screen.example/";
	public static final String CN_COBO_REQ_URL_BASE = "http://203.0.113.10/";

        public static final String U_PAI_YUN_CDN = "http://cdn.home-screen.example/";
        
	/**
	 * Not final, so code can repoint it; buildURL for non-wallpaper ids, buildImgURL and
	 * buildCategoryURL read it on every call.
	 */
	public static String REQ_URL_BASE = IS_CN_VERSION ? U_PAI_YUN_CDN : OP_COBO_REQ_URL_BASE;
	

	/**
	 * Request ids passed to buildURL, buildPostURL and buildImgSuffix; an id only yields a path
	 * where one of those switches lists it.
	 */
	public static final int POST_THEME_FEATURE = 100;
	public static final int POST_THEME_HOT = 101;
	public static final int POST_THEME_NEW = 102;
	public static final int POST_THEME_CATEGORY = 103;
	public static final int POST_THEME_PAID = 104;
	public static final int POST_THEME_SEARCH = 105;
	public static final int POST_THEME_RECOMMEND = 106;

	public static final int POST_WIDGET_ALL = 301;
	public static final int POST_ICONPACK_ALL = 201;
	public static final int POST_ICONPACK_HOT = 202;
	public static final int POST_THEME_CATEGORY_LIST = 99;
	public static final int POST_TOOLKIT_ICON = 601;

	public static final int POST_WALLPAPER_CATEGORY_LIST = 401;
	public static final int POST_WALLPAPER_ALBUM = 402;
	public static final int POST_WALLPAPER_NEW = 403;

	/**
	 * These two ids only steer buildWallpaperURL: POST_WALLPAPER_LIST selects a third of the
	 * screen width, and any other value selects the full width.
	 */
	public static final int POST_WALLPAPER_LIST = 501;
	public static final int POST_WALLPAPER_IMAGE = 502;

	
	private static final String URL_THEME_FEATURE2 = IS_CN_VERSION ? "hitheme/data/feature2_cn.json"
			: "hitheme/data/feature2.json";

	private static final String URL_THEME_HOT = IS_CN_VERSION ? "hitheme/data/hot_cn.json"
			: "hitheme/data/hot.json";
	private static final String URL_THEME_NEW = IS_CN_VERSION ? "hitheme/data/new_cn.json"
			: "hitheme/data/new.json";
	private static final String URL_THEME_PAID = IS_CN_VERSION ? "hitheme/data/paid_cn.json"
			: "hitheme/data/paid.json";
	private static final String URL_THEME_CATEGORY_BASE = "hitheme/category/";
	private static final String URL_THEME_RECOMMEND = "launcher/themeRec.php";
	private static final String URL_THEME_SEARCH = "launcher/search.php";

	private static final String URL_THEME_CATEGORY_LIST = "launcher/category.php";
	private static final String URL_THEME_ALBUM_LIST = "launcher/themeAlbum.php";

	private static final String URL_WIDGET_JSON_BASE = "diywidget/json/";
	private static final String URL_WIDGET_JSON_480 = "diywidget/json/diy_themes_w480.json";
	private static final String URL_WIDGET_JSON_720 = "diywidget/json/diy_themes_w720.json";
	private static final String URL_WIDGET_JSON_1080 = "diywidget/json/diy_themes_w1080.json";
	private static final String URL_WIDGET_JSON_540 = "diywidget/json/diy_themes_w540.json";

    private static final String URL_PIC_480_BASE = "hitheme/preview/3x3_w480/";
	private static final String URL_PIC_720_BASE = "hitheme/preview/3x3_w720/";
	private static final String URL_PIC_1080_BASE = "hitheme/preview/3x3_w1080/";
	private static final String URL_PIC_540_BASE = "hitheme/preview/3x3_w540/";

	private static final String URL_ICONPACK_ALL = "iconpack/icon_feature.json";
	private static final String URL_ICONPACK_HOT = "iconpack/icon_hot.json";
	private static final String URL_TOOLKIT_ICON_LIST = "diyicon/tools_icon.json";
	private static final String URL_ICON_PIC_BASE = "iconpack/cover/";
	private static final String URL_ICON_PIC_480_BASE = "iconpack/cover/w480/";
	private static final String URL_ICON_PIC_720_BASE = "iconpack/cover/w720/";
	private static final String URL_ICON_PIC_1080_BASE = "iconpack/cover/w1080/";
	private static final String URL_ICON_PIC_540_BASE = "iconpack/cover/w540/";
	
	public static final String URL_POPULAR_SEARCHES_KEY = "ob3RzZWFyY2hwaXRheWE";
	public static final String URL_POPULAR_SEARCHES_TEXT_BASE = "http://www.search-api.example/api/api_hs.php";
	/**
	 * Concatenated once at class load from the management base, so it does not follow
	 * REQ_URL_BASE.
	 */
	public static final String URL_LOCKER_GAME_LIST = MGR_COBO_REQ_URL_BASE + "launcher/gameList.php";
	
	private static final String URL_WALLPAPER_CATEGORY_LIST = "wp/wp_category.php";
	private static final String URL_WALLPAPER_ALBUM = "wp/wp_album.php";
	private static final String URL_WALLPAPER_NEW = "wp/getNewList.php";
	
	/**
	 * Format pattern taking, in order, a pixel width, a two-character directory and the file name;
	 * see buildWallpaperURL.
	 */
	public static final String URL_WALLPAPER_REQUEST = "http://images.example/wp/w%1$s/%2$s/%3$s";
	
	public static void resetBaseUrl() {
	}

	/**
	 * Wallpaper ids resolve against the management base and every other id against REQ_URL_BASE.
	 * buildPostURL supplies the path and throws IllegalArgumentException for ids it does not list,
	 * such as POST_THEME_SEARCH or POST_WIDGET_ALL, so this method never returns null.
	 */
	public static String buildURL(int postid) {
		String url = null;
		switch (postid) {
		case POST_WALLPAPER_CATEGORY_LIST:
		case POST_WALLPAPER_ALBUM:
		case POST_WALLPAPER_NEW:
			url = MGR_COBO_REQ_URL_BASE + buildPostURL(postid);
			break;
		default:
			url = REQ_URL_BASE + buildPostURL(postid);

		}
		return url;
	}
        
        public static String buildWallpaperURL(int listType, String title) {
        	// Values that already carry one of these four schemes are returned unchanged, so
        	// callers can pass either a full URL or a bare file name.
        	if (title.startsWith("http://") || title.startsWith("https://") || title.startsWith("file://") || title.startsWith("res://")) {
        		return title;
        	}
                int w = ScreenUtils.getScreenWidth(LauncherApp.getInstance());
                // Thumbnails use a third of the screen width, rounded down by integer division, so
                // 1080 becomes 360.
                if (listType == POST_WALLPAPER_LIST) {
                    w = w / 3;
                }

        		// For title "ab12.jpg" at width 360 the pattern's three slots become 360, "ab" and
        		// "ab12.jpg"; a title shorter than two characters makes substring throw
        		// StringIndexOutOfBoundsException.
        		Logger.logTagged(TAG, "wallpaper:" + String.format(URLBuilder.URL_WALLPAPER_REQUEST, w, title.substring(0, 2), title));
        		return String.format(URLBuilder.URL_WALLPAPER_REQUEST, w, title.substring(0, 2), title);
        }

	public static String buildCategoryURL(String categoryurl) {
		if (!categoryurl.startsWith("http://")) {
			categoryurl = REQ_URL_BASE + URL_THEME_CATEGORY_BASE
					+ categoryurl;
		}
        // encode unicode, leaving these characters unescaped: @#&=*+-_.,:!?()/~'%
		return Uri.encode(categoryurl, "@#&=*+-_.,:!?()/~'%");
	}

	/**
	 * Uses the CN host when IS_CN_VERSION is set and the management host otherwise, with the
	 * common query from UrlBuilder appended straight after the path.
	 */
	public static String buildCategoryListURL(Context ctx) {
		return (IS_CN_VERSION ? CN_COBO_REQ_URL_BASE : MGR_COBO_REQ_URL_BASE)
				+ URL_THEME_CATEGORY_LIST
				+ UrlBuilder.getCommonQuery(ctx);
	}

	public static String buildAlbumListURL(Context ctx) {
		return (IS_CN_VERSION ? CN_COBO_REQ_URL_BASE : MGR_COBO_REQ_URL_BASE)
				+ URL_THEME_ALBUM_LIST
				+ UrlBuilder.getCommonQuery(ctx);
	}

	public static String buildSearchURL(Context ctx, String word) {
        try {
            // URLEncoder turns spaces into '+' and non-ASCII bytes into %XX escapes, so "blue sky"
            // becomes "blue+sky"; UTF-8 is always supported, so the catch is not reached.
            word = URLEncoder.encode(word, "utf-8");
        } catch (UnsupportedEncodingException ex) {
        }
		String url = MGR_COBO_REQ_URL_BASE + URL_THEME_SEARCH
				+ UrlBuilder.getCommonQuery(ctx) + AppConstants.searchQueryFormat;
		// The whole concatenation is the format pattern and the encoded word fills its
		// placeholder; escapes inside the word are an argument and are not reparsed, but any '%'
		// in the common query would be read as a specifier.
		return String.format(url, word);
	}

	public static String buildThemeRecommendURL(Context ctx, String name,
			String pkg) {
        try {
            // A null or empty name is sent as an empty value rather than the text "null", while
            // pkg is encoded unconditionally.
            if (!TextUtils.isEmpty(name)) {
                name = URLEncoder.encode(name, "utf-8");
            } else {
                name = "";
            }
            pkg = URLEncoder.encode(pkg, "utf-8");
        } catch (UnsupportedEncodingException ex) {
        }
		String url = MGR_COBO_REQ_URL_BASE
				+ URL_THEME_RECOMMEND
				+ UrlBuilder.getCommonQuery(ctx)
				+ AppConstants.tagNameFormat;
		// name and pkg are the first and second format arguments for the placeholders in
		// AppConstants.tagNameFormat.
		return String.format(url, name, pkg);
	}

	/**
	 * Maps an id to a path relative to a base host; ids missing from the switch, including
	 * POST_THEME_CATEGORY, POST_THEME_SEARCH, POST_THEME_RECOMMEND and POST_WIDGET_ALL, throw
	 * instead of returning null.
	 */
	public static String buildPostURL(int postid) {
		String str = null;
		switch (postid) {
		case POST_THEME_FEATURE:
			str = URL_THEME_FEATURE2;
			break;
		case POST_THEME_HOT:
			str = URL_THEME_HOT;
			break;
		case POST_THEME_NEW:
			str = URL_THEME_NEW;
			break;
		case POST_THEME_PAID:
			str = URL_THEME_PAID;
			break;
		case POST_THEME_CATEGORY_LIST:
			str = URL_THEME_CATEGORY_LIST;
			break;
		case POST_ICONPACK_ALL:
			str = URL_ICONPACK_ALL;
			break;
		case POST_ICONPACK_HOT:
			str = URL_ICONPACK_HOT;
			break;
		case POST_TOOLKIT_ICON:
			str = URL_TOOLKIT_ICON_LIST;
			break;
		case POST_WALLPAPER_CATEGORY_LIST:
			str = URL_WALLPAPER_CATEGORY_LIST;
			break;
		case POST_WALLPAPER_ALBUM:
			str = URL_WALLPAPER_ALBUM;
			break;
		case POST_WALLPAPER_NEW:
			str = URL_WALLPAPER_NEW;
			break;
		default:
			throw new IllegalArgumentException("wrong postid:" + postid);
		}
		return str;
	}

	/**
	 * For POST_WIDGET_ALL the suffix is a JSON file rather than an image directory, so the result
	 * is a data URL.
	 */
	public static String buildImgURL(int postid) {
		String str = REQ_URL_BASE + buildImgSuffix(postid);
		return str;
	}

        public static String buildImgSuffix(int postid) {
            String str = URL_PIC_720_BASE;
            // The width must equal 480, 720 or 1080 exactly to get that size; every other width,
            // such as 1440 or 600, falls to the 540 variant.
            int width = ScreenUtils.getScreenWidth(LauncherApp.getInstance());
            switch (postid) {
            case POST_WIDGET_ALL:
                str = URL_WIDGET_JSON_720;
                if (width == 480) {
                    str = URL_WIDGET_JSON_480;
                } else if (width == 720) {
                    str = URL_WIDGET_JSON_720;
                } else if (width == 1080) {
                    str = URL_WIDGET_JSON_1080;
                } else {
                    str = URL_WIDGET_JSON_540;
                }
                break;
            case POST_THEME_FEATURE:
            case POST_THEME_HOT:
            case POST_THEME_NEW:
            case POST_THEME_PAID:
            case POST_THEME_SEARCH:
                str = URL_PIC_720_BASE;
                if (width == 480) {
                    str = URL_PIC_480_BASE;
                } else if (width == 720) {
                    str = URL_PIC_720_BASE;
                } else if (width == 1080) {
                    str = URL_PIC_1080_BASE;
                } else {
                    str = URL_PIC_540_BASE;
                }

                break;
            case POST_THEME_CATEGORY_LIST:
            case POST_THEME_CATEGORY:
            {
                str = URL_PIC_720_BASE;
                if (width == 480) {
                    str = URL_PIC_480_BASE;
                } else if (width == 720) {
                    str = URL_PIC_720_BASE;
                } else if (width == 1080) {
                    str = URL_PIC_1080_BASE;
                } else {
                    str = URL_PIC_540_BASE;
                }
                break;
            }
            // Recommendation previews always use the 1080 directory whatever the screen width.
            case POST_THEME_RECOMMEND:
                str = URL_PIC_1080_BASE;
                break;
            case POST_ICONPACK_ALL:
            case POST_ICONPACK_HOT:
                str = URL_ICON_PIC_720_BASE;
                if (width == 480) {
                    str = URL_ICON_PIC_480_BASE;
                } else if (width == 720) {
                    str = URL_ICON_PIC_720_BASE;
                } else if (width == 1080) {
                    str = URL_ICON_PIC_1080_BASE;
                } else {
                    str = URL_ICON_PIC_540_BASE;
                }
                break;
            // Unlisted ids, including the wallpaper ones, get the 540 theme preview directory
            // instead of throwing as buildPostURL does.
            default:
                str = URL_PIC_540_BASE;
                break;
            }
            return str;
        }

}
