/*
 * Holds integer constants that name resources by fixed identifiers, together with attribute
 * identifier arrays and the index constants used to read positions within them.
 */
package unnamed;

public final class Resources2 {
    /**
     * Each field is a resource identifier that code elsewhere can pass wherever a view or resource
     * id is expected, such as a findViewById-style lookup.
     */
    public static final class Id {
        public static final int action_container = 2131361807;
        public static final int action_divider = 2131361809;
        public static final int action_image = 2131361810;
        public static final int action_text = 2131361816;
        public static final int actions = 2131361817;
        public static final int async = 2131361853;
        public static final int blocking = 2131361862;
        public static final int chronometer = 2131361909;
        public static final int forever = 2131362027;
        public static final int icon = 2131362073;
        public static final int icon_group = 2131362074;
        public static final int info = 2131362153;
        public static final int italic = 2131362159;
        public static final int line1 = 2131362204;
        public static final int line3 = 2131362205;
        public static final int normal = 2131362346;
        public static final int notification_background = 2131362347;
        public static final int notification_main_column = 2131362351;
        public static final int notification_main_column_container = 2131362352;
        public static final int right_icon = 2131362432;
        public static final int right_side = 2131362433;
        public static final int tag_transition_group = 2131362549;
        public static final int text = 2131362552;
        public static final int text2 = 2131362553;
        public static final int time = 2131362568;
        public static final int title = 2131362570;
    }

    /**
     * The int[] fields list attribute identifiers in a fixed order. The FontFamily_ and
     * FontFamilyFont_ constants are positions in FontFamily and FontFamilyFont respectively.
     */
    public static final class FontFamilyStyleable {
        public static final int FontFamilyFont_android_font = 0;
        /**
         * The indexes are not in declaration order: android_fontStyle is 2 while
         * android_fontWeight is 1. Each index must equal its attribute's position in the array,
         * and both must change together.
         */
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        /**
         * There are six entries here. FontFamily_fontProviderQuery, which is 5, reads the last
         * one, and FontFamily_fontProviderAuthority, which is 0, reads the first.
         */
        public static final int[] FontFamily = {
                2130968801,
                2130968802,
                2130968803,
                2130968804,
                2130968805,
                2130968806
        };
        public static final int[] FontFamilyFont = {
                16844082,
                16844083,
                16844095,
                2130968799,
                2130968807,
                2130968808
        };
    }
}
