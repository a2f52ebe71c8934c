package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of the DIY wallpaper list (getDiyWallpaperList.php): the page asked for (from 0), the
 * number of pages and the wallpapers, each named as URLBuilder.buildWallpaperURL takes it.
 */
public class WallpaperResponse {

    @SerializedName("now_page")
    public int page;

    @SerializedName("total_page")
    public int pageCount;

    @SerializedName("data")
    public ArrayList<Item> items;

    public static class Item {
        @SerializedName("img")
        public String url;
    }
}
