package unnamed;

public class ConfigResponse{
    private static duv gson;
    static {
        gson = new duv();
    }

    /**
     * Returns null when parsing throws dvj, so callers must handle a null result.
     */
    public static ConfigResponse parse(String content) {
        try {
            return gson.a(content, ConfigResponse.class);
        } catch (dvj je) {
            return null;
        }
    }

    @dvp(a = "configs")
    public ConfigItem[] configs;

    /**
     * Each item holds a country, a type and a count read from the content.
     */
    public static class ConfigItem {
        public ConfigItem(String c, int t, int cnt) {
            country = c;
            type = t;
            count = cnt;
        }
        @dvp(a = "country")
        public String country;
        @dvp(a = "type")
        public int type;
        @dvp(a = "count")
        public int count;
    }
}
