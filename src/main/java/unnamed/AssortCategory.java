package unnamed;

import java.util.ArrayList;

/**
 * datas holds the entries listed under the "data" key. Each entry pairs a title with a tag.
 */
public class AssortCategory {

    @dvp(a = "data")
    public ArrayList<CategoryData> datas;


    @Override
    public String toString() {
        return "AssortCategory{" +
                "datas=" + datas +
                '}';
    }

    public static class CategoryData {
        @dvp(a = "title")
        public String title;
        @dvp(a = "tag")
        public String tag;

        /**
         * The no-argument constructor leaves title and tag null.
         */
        public CategoryData() {
        }

        public CategoryData(String title, String tag) {
            this.title = title;
            this.tag = tag;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "title='" + title + '\'' +
                    ", tag='" + tag + '\'' +
                    '}';
        }
    }
}
