/*
 * Gson model for one page of images: paging position plus items. Item width and height stay
 * strings exactly as the JSON gives them.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class ImagePage {

    @SerializedName("total_page")
    public int pageCount;

    @SerializedName("now_page")
    public int page;

    @SerializedName("data")
    public ArrayList<ImageItem> items;

    public static class ImageItem {
        @SerializedName("w")
        public String width;

        @SerializedName("h")
        public String height;

        @SerializedName("thb")
        public String previewUrl;

        @SerializedName("link")
        public String downloadUrl;

        @SerializedName("md5")
        public String md5;
    }
}
