/*
 * Gson model of one APK ad, mapping short JSON keys such as "t", "d" and "pkg" onto descriptive
 * fields. ApkAdRequester fills arrays of it, and ApkAdAdapter reads the icon, download URL,
 * package name and title. size stays a string as received, and toString lists every field for
 * logging.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class ApkAdInfo {
    @SerializedName("d")
    public String description;

    @SerializedName("t")
    public String title;

    @SerializedName("icon")
    public String iconUrl;
    @SerializedName("url")
    public String downloadUrl;
    @SerializedName("pkg")
    public String packageName;
    @SerializedName("vn")
    public String versionName;
    @SerializedName("vc")
    public int versionCode;
    @SerializedName("md5")
    public String md5;
    @SerializedName("size")
    public String size;

    @Override
    public String toString() {
        return "ApkAdInfo{" + "description='" + description + '\'' + ", title='" + title + '\'' + ", iconUrl='" + iconUrl + '\'' + ", downUrl='"
                + downloadUrl + '\'' + ", packageName='" + packageName + '\'' + ", versionName='" + versionName + '\'' + ", versionCode=" + versionCode + ", md5='"
                + md5 + '\'' + ", size='" + size + '\'' + '}';
    }

}
