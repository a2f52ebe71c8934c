/*
 * CategoryAsymmetricItem subclass adding four public string fields and no methods.
 */
package app.selravio.launcher.theme.bean;

import app.selravio.launcher.theme.CategoryAsymmetricItem;

public class WallpaperCategory extends CategoryAsymmetricItem {
    public String n;
    public String url;
    public String thb_s;
    public String thb_l;
}
