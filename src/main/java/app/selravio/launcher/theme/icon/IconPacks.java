/*
 * Holds an icon pack list with len and err fields, an IconPack array, and an installed flag per
 * pack set by IconPackFrag.
 */
package app.selravio.launcher.theme.icon;

public class IconPacks {
    int len;
    int err;
    public IconPack[] data;

    public static class IconPack {
        public String n;
        public String d;
        public String cin;
        public String t;
        public String k;
        public String id;

        boolean installed;

        @Override
        public String toString() {
            return "n:" + n + ", cin:" + cin + ", d:" + d;
        }
    }
}
