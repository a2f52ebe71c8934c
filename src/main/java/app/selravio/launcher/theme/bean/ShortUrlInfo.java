package app.selravio.launcher.theme.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Each field's SerializedName value repeats the field's own name.
 */
public class ShortUrlInfo {
    @SerializedName("kind")
    public String kind;

    @SerializedName("id")
    public String id;

    @SerializedName("longUrl")
    public String longUrl;
}
