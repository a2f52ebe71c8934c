/*
 * Gson model for one page of wallpapers: a paging position plus items, each with a thumbnail URL,
 * a link and an md5 value.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class WallpaperPage {

    @SerializedName("total_page")
    public int totalPage;

    @SerializedName("now_page")
    public int nowPage;

    @SerializedName("data")
    public ArrayList<WallpaperItem> data;

    public static class WallpaperItem {
        @SerializedName("thb")
        public String thumb;
        @SerializedName("link")
        public String link;
        @SerializedName("md5")
        public String md5;
    }

}
