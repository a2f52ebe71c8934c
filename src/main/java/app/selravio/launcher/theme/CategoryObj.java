/*
 * Holds a category listing: err and len strings plus a data array of CategoryData entries. Each
 * entry's toString gives its n field, and the outer toString prints all three fields.
 */
package app.selravio.launcher.theme;

import java.util.Arrays;

public class CategoryObj {
    protected String err;
    protected String len;
    
    public CategoryData[] data;
    
    public static class CategoryData extends CategoryAsymmetricItem {
        public String n;
        public String img_l;
        public String img_s;
        public String k;
        public String d;
        public String t;
        public String v;
        public String data;
        public String id;
        public String cin;

        @Override
        public String toString() {
            return n;
        }
        
    }

    @Override
    public String toString() {
        // Arrays.toString prints null when data was never set.
        return "CategoryObj{" +
                "err=" + err +
                ", len=" + len +
                ", data=" + Arrays.toString(data) +
                '}';
    }
}
