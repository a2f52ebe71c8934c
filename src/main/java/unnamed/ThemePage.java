package unnamed;

import java.util.ArrayList;

public class ThemePage {

    @dvp(a = "total_page")
    public int totalPage;

    @dvp(a = "now_page")
    public int nowPage;

    @dvp(a = "data")
    public ArrayList<ThemeEntry> data;

    public static class ThemeEntry {

        @dvp(a = "theme")
        public String theme;

        @dvp(a = "themeurl")
        public String themeUrl;

        @dvp(a = "md5")
        public String md5;

        /**
         * This is the only field here whose annotation also sets b.
         */
        @dvp(a = "thb", b = "preview_thb")
        public String thumb;

        @dvp(a = "previews")
        public String[] previews;

        /**
         * Both wallpaper fields start as empty strings rather than null.
         */
        @dvp(a = "wallpaper")
        public String wallpaper = "";

        @dvp(a = "wallpaper_thb")
        public String wallpaperThumb = "";

    }
}
