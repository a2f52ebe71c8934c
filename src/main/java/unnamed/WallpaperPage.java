package unnamed;

import java.util.ArrayList;

public class WallpaperPage {

    @dvp(a = "total_page")
    public int totalPage;

    @dvp(a = "now_page")
    public int nowPage;

    @dvp(a = "data")
    public ArrayList<WallpaperItem> data;

    /**
     * Each item carries a thumbnail, a link and an md5 string.
     */
    public static class WallpaperItem {
        @dvp(a = "thb")
        public String thumb;
        @dvp(a = "link")
        public String link;
        @dvp(a = "md5")
        public String md5;
    }

}
