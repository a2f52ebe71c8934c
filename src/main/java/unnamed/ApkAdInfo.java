package unnamed;

public class ApkAdInfo {
    @dvp(a = "d")
    public String description;

    @dvp(a = "t")
    public String title;

    @dvp(a = "icon")
    public String iconUrl;
    @dvp(a = "url")
    public String downloadUrl;
    @dvp(a = "pkg")
    public String packageName;
    @dvp(a = "vn")
    public String versionName;
    @dvp(a = "vc")
    public int versionCode;
    @dvp(a = "md5")
    public String md5;
    @dvp(a = "size")
    public String size;

    @Override
    public String toString() {
        return "ApkAdInfo{" + "description='" + description + '\'' + ", title='" + title + '\'' + ", iconUrl='" + iconUrl + '\'' + ", downUrl='"
                + downloadUrl + '\'' + ", packageName='" + packageName + '\'' + ", versionName='" + versionName + '\'' + ", versionCode=" + versionCode + ", md5='"
                + md5 + '\'' + ", size='" + size + '\'' + '}';
    }

}
