/*
 * Gson model for a list of entries, each with a name, a link URL, and large and small thumbnail
 * URLs.
 */
package unnamed;

import java.util.ArrayList;
import com.google.gson.annotations.SerializedName;

public class ThumbnailResponse {
    @SerializedName("data")
    public ArrayList<ThumbnailItem> items;

    public static class ThumbnailItem {
        @SerializedName("thb_l")
        public String largeThumbUrl;
        @SerializedName("thb_s")
        public String smallThumbUrl;
        @SerializedName("url")
        public String url;
        @SerializedName("n")
        public String name;
    }
}
