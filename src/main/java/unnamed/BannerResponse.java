package unnamed;

import java.util.ArrayList;

/**
 * JSON model. Each field is filled from the key named in its JsonKey annotation.
 */
public class BannerResponse {
    @JsonKey(name = "data")
    public ArrayList<BannerItem> items;

    /**
     * Non-static inner class, so each instance belongs to an enclosing BannerResponse.
     */
    public class BannerItem {
        @JsonKey(name = "t")
        public String title;
        @JsonKey(name = "d")
        public String description;
        @JsonKey(name = "img_ic")
        public String iconImageUrl;
        @JsonKey(name = "img_br")
        public String brightImageUrl;
        @JsonKey(name = "url")
        public String linkUrl;
    }
}
