/*
 * Holds a wallpaper listing: int fields err and len, plus an array of entries with img and owner
 * strings.
 */
package app.selravio.launcher.theme;

import app.selravio.launcher.theme.bean.IThemeAdInfo;

public class WallpaperObj {
    protected int err;
    protected int len;
    public WallpaperData[] data;

    public static class WallpaperData implements IThemeAdInfo {
        public String img;
        public String owner;
    }

}
