package unnamed;

import java.util.ArrayList;

/**
 * List of thumbnails read from the JSON "data" array, with large and small image URLs.
 */
public class ThumbnailResponse {
    @JsonKey(name = "data")
    public ArrayList<ThumbnailItem> items;

    public static class ThumbnailItem {
        @JsonKey(name = "thb_l")
        public String largeThumbUrl;
        @JsonKey(name = "thb_s")
        public String smallThumbUrl;
        @JsonKey(name = "url")
        public String url;
        @JsonKey(name = "n")
        public String name;
    }
}
