package unnamed;

import java.util.ArrayList;
import com.google.gson.annotations.SerializedName;

/**
 * JSON model. Each field is filled from the key named in its SerializedName annotation.
 */
public class BannerResponse {
    @SerializedName("data")
    public ArrayList<BannerItem> items;

    /**
     * Non-static inner class, so each instance belongs to an enclosing BannerResponse.
     */
    public class BannerItem {
        @SerializedName("t")
        public String title;
        @SerializedName("d")
        public String description;
        @SerializedName("img_ic")
        public String iconImageUrl;
        @SerializedName("img_br")
        public String brightImageUrl;
        @SerializedName("url")
        public String linkUrl;
    }
}
