package unnamed;

import java.util.ArrayList;

/**
 * One page of image URLs. nowPage and totalPage give the paging position.
 */
public class PagedImageResponse {
    @JsonKey(name = "data")
    public ArrayList<PagedImageItem> items;
    @JsonKey(name = "total_page")
    public int totalPage;
    @JsonKey(name = "now_page")
    public int nowPage;

    public class PagedImageItem {
        @JsonKey(name = "img")
        public String imageUrl;
    }
}
