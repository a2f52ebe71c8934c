/*
 * Plain holder of three public string fields, with no methods.
 */
package app.selravio.launcher.theme.bean;

public class WallpaperImage {
    public String img;
    public String thb;
    public String owner;
}
