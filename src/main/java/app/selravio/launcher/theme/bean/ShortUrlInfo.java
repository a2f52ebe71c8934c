package app.selravio.launcher.theme.bean;

import unnamed.dvp;

/**
 * Each field's dvp value repeats the field's own name.
 */
public class ShortUrlInfo {
    @dvp(a = "kind")
    public String kind;

    @dvp(a = "id")
    public String id;

    @dvp(a = "longUrl")
    public String longUrl;
}
