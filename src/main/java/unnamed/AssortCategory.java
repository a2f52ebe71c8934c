/*
 * Gson maps a JSON object whose data array holds title and tag pairs into a list of CategoryData;
 * toString prints that list through each item's own toString.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class AssortCategory {

    @SerializedName("data")
    public ArrayList<CategoryData> datas;


    @Override
    public String toString() {
        return "AssortCategory{" +
                "datas=" + datas +
                '}';
    }

    public static class CategoryData {
        @SerializedName("title")
        public String title;
        @SerializedName("tag")
        public String tag;

        /**
         * Gives Gson a no-argument constructor for building items while parsing; the two-argument
         * constructor builds them in code.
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
