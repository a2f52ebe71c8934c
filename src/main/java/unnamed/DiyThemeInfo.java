/*
 * Parses and serializes one DIY theme description through a single shared Gson instance, mapping
 * JSON keys such as themeurl onto camel-case fields. fromJson yields null on a JSON syntax error
 * instead of throwing.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import java.util.Arrays;

public class DiyThemeInfo {

    /**
     * Gson instances keep no per-call state and can be shared across threads, so one static
     * instance serves every call.
     */
    private final static Gson gson = new Gson();

    @SerializedName("theme")
    public String theme;

    @SerializedName("themeurl")
    public String themeUrl;

    @SerializedName("md5")
    public String md5;

    @SerializedName("wallpaper")
    public String wallpaper;

    @SerializedName("previews")
    public String[] previews;


    /**
     * Returns null when gson.a throws JsonSyntaxException, so callers must check for null. toJson has no such
     * catch.
     */
    public static DiyThemeInfo fromJson(String json) {
        try {
            return gson.fromJson(json, DiyThemeInfo.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Uses Gson defaults, so null fields are left out of the output.
     */
    public static String toJson(DiyThemeInfo info) {
        return gson.toJson(info);
    }

    @Override
    public String toString() {
        return "DiyThemeInfo{" + "themeName='"
                + theme + '\'' + ", themeUrl='" + themeUrl + '\'' + ", md5='" + md5 + '\''
                + ", wallpaper='" + wallpaper + '\'' + ", previews=" + Arrays.toString(previews)
                + '}';
    }
}
