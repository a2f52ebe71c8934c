/*
 * Gson model for one page of themes: paging fields plus a list of entries holding a name, URLs, a
 * checksum, previews and optional wallpaper links.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class ThemePage {

    @SerializedName("total_page")
    public int totalPage;

    @SerializedName("now_page")
    public int nowPage;

    @SerializedName("data")
    public ArrayList<ThemeEntry> data;

    public static class ThemeEntry {

        @SerializedName("theme")
        public String theme;

        @SerializedName("themeurl")
        public String themeUrl;

        @SerializedName("md5")
        public String md5;

        /**
         * This is the only field here with an alternate JSON name.
         */
        @SerializedName(value = "thb", alternate = "preview_thb")
        public String thumb;

        @SerializedName("previews")
        public String[] previews;

        /**
         * Both wallpaper fields default to empty strings, so an entry whose JSON lacks these keys
         * keeps "" rather than null.
         */
        @SerializedName("wallpaper")
        public String wallpaper = "";

        @SerializedName("wallpaper_thb")
        public String wallpaperThumb = "";

    }
}
