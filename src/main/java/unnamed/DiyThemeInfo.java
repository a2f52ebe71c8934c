package unnamed;

import java.util.Arrays;

public class DiyThemeInfo {

    private final static duv gson = new duv();

    @dvp(a = "theme")
    public String theme;

    @dvp(a = "themeurl")
    public String themeUrl;

    @dvp(a = "md5")
    public String md5;

    @dvp(a = "wallpaper")
    public String wallpaper;

    @dvp(a = "previews")
    public String[] previews;


    /**
     * Returns null when gson.a throws dvj, so callers must check for null. toJson has no such
     * catch.
     */
    public static DiyThemeInfo fromJson(String json) {
        try {
            return gson.a(json, DiyThemeInfo.class);
        } catch (dvj e) {
            return null;
        }
    }

    public static String toJson(DiyThemeInfo info) {
        return gson.a(info);
    }

    @Override
    public String toString() {
        return "DiyThemeInfo{" + "themeName='"
                + theme + '\'' + ", themeUrl='" + themeUrl + '\'' + ", md5='" + md5 + '\''
                + ", wallpaper='" + wallpaper + '\'' + ", previews=" + Arrays.toString(previews)
                + '}';
    }
}
