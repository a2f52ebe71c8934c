package unnamed;

import java.util.ArrayList;

public class ImagePage {

    @dvp(a = "total_page")
    public int totalPage;

    @dvp(a = "now_page")
    public int nowPage;

    @dvp(a = "data")
    public ArrayList<ImageItem> data;

    public static class ImageItem {
        /**
         * Width and height are strings, so numeric use needs parsing.
         */
        @dvp(a = "w")
        public String width;

        @dvp(a = "h")
        public String height;

        @dvp(a = "thb")
        public String thumb;

        @dvp(a = "link")
        public String link;

        @dvp(a = "md5")
        public String md5;
    }
}
