/*
 * Gson model for one page of DIY themes: total_page and now_page give the paging position, and
 * data holds items carrying theme, themeurl, thb, md5 and previews.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class DiyThemePage {

    @SerializedName("total_page")
    public int totalPage;

    @SerializedName("now_page")
    public int nowPage;

    @SerializedName("data")
    public ArrayList<DiyThemeItem> data;


    /**
     * A non-static inner class, so every item instance belongs to an enclosing DiyThemePage.
     */
    public class DiyThemeItem {
        @SerializedName("theme")
        public String theme;
        @SerializedName("themeurl")
        public String themeUrl;
        @SerializedName("thb")
        public String thumb;
        @SerializedName("md5")
        public String md5;
        @SerializedName("previews")
        public String[] previews;
    }
}
