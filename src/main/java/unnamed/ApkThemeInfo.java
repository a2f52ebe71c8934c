/*
 * Holds one downloadable theme package as Gson reads it from JSON. The short key dn maps to
 * downloads and pkg maps to packageName. toString lists every field and prints a null previews
 * array as null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.Arrays;

public class ApkThemeInfo {

    @SerializedName("name")
    public String name;
    @SerializedName("dn")
    public int downloads;
    @SerializedName("pkg")
    public String packageName;
    @SerializedName("apkurl")
    public String apkUrl;
    @SerializedName("previews")
    public String[] previews;

    @Override
    public String toString() {
        return "ApkThemeInfo{"
                + "name='" + name + '\'' + ", dn=" + downloads + ", pkg='" + packageName + '\''
                + ", apkUrl='" + apkUrl + '\'' + ", previews=" + Arrays.toString(previews) + '}';
    }
}
