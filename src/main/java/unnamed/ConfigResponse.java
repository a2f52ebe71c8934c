/*
 * Holds a JSON config of per-country entries parsed with one shared Gson instance. parse maps the
 * "configs" array into ConfigItem objects, each with country, type and count fields.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;

public class ConfigResponse{
    private static Gson gson;
    static {
        gson = new Gson();
    }

    /**
     * Returns null when parsing throws JsonSyntaxException, so callers must handle a null result.
     */
    public static ConfigResponse parse(String content) {
        try {
            return gson.fromJson(content, ConfigResponse.class);
        } catch (JsonSyntaxException je) {
            return null;
        }
    }

    /**
     * Stays null when the JSON has no "configs" key, because Gson leaves missing fields unset.
     */
    @SerializedName("configs")
    public ConfigItem[] configs;

    public static class ConfigItem {
        public ConfigItem(String c, int t, int cnt) {
            country = c;
            type = t;
            count = cnt;
        }
        @SerializedName("country")
        public String country;
        @SerializedName("type")
        public int type;
        @SerializedName("count")
        public int count;
    }
}
