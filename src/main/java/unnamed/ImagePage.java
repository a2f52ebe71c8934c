package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class ImagePage {

    @SerializedName("total_page")
    public int totalPage;

    @SerializedName("now_page")
    public int nowPage;

    @SerializedName("data")
    public ArrayList<ImageItem> data;

    public static class ImageItem {
        /**
         * Width and height are strings, so numeric use needs parsing.
         */
        @SerializedName("w")
        public String width;

        @SerializedName("h")
        public String height;

        @SerializedName("thb")
        public String thumb;

        @SerializedName("link")
        public String link;

        @SerializedName("md5")
        public String md5;
    }
}
