/*
 * Gson model for one page of image URLs, along with the current page number and the total number
 * of pages.
 */
package unnamed;

import java.util.ArrayList;
import com.google.gson.annotations.SerializedName;

public class PagedImageResponse {
    @SerializedName("data")
    public ArrayList<PagedImageItem> items;
    @SerializedName("total_page")
    public int totalPage;
    @SerializedName("now_page")
    public int nowPage;

    public class PagedImageItem {
        @SerializedName("img")
        public String imageUrl;
    }
}
