package unnamed;

import java.util.ArrayList;

public class DiyThemePage {

    @dvp(a = "total_page")
    public int totalPage;

    @dvp(a = "now_page")
    public int nowPage;

    @dvp(a = "data")
    public ArrayList<DiyThemeItem> data;


    /**
     * This is a non-static inner class, so an instance needs an enclosing DiyThemePage.
     */
    public class DiyThemeItem {
        @dvp(a = "theme")
        public String theme;
        @dvp(a = "themeurl")
        public String themeUrl;
        @dvp(a = "thb")
        public String thumb;
        @dvp(a = "md5")
        public String md5;
        @dvp(a = "previews")
        public String[] previews;
    }
}
