/*
 * Plain holder of six public string fields, with no behaviour.
 */
package app.selravio.launcher.theme.bean;

public class WallpaperAlbum {
    public String t;
    public String d;
    public String url;
    public String img_ic;
    public String img_br;
    public String img_ri;
}
