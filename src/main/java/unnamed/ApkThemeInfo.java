package unnamed;

import java.util.Arrays;

/**
 * The names in toString ("dn", "pkg") follow the annotation keys, not the field names.
 */
public class ApkThemeInfo {

    @dvp(a = "name")
    public String name;
    @dvp(a = "dn")
    public int downloads;
    @dvp(a = "pkg")
    public String packageName;
    @dvp(a = "apkurl")
    public String apkUrl;
    @dvp(a = "previews")
    public String[] previews;

    @Override
    public String toString() {
        return "ApkThemeInfo{"
                + "name='" + name + '\'' + ", dn=" + downloads + ", pkg='" + packageName + '\''
                + ", apkUrl='" + apkUrl + '\'' + ", previews=" + Arrays.toString(previews) + '}';
    }
}
