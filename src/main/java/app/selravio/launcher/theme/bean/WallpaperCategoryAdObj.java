/*
 * Holds one entry that is either a WallpaperCategory or an AdData, picked by the constructor's
 * type code, and is itself a CategoryAsymmetricItem. The data object is cast to the class the code
 * names, so a mismatch throws ClassCastException. TYPE_BATMOBI_AD or any other code sets neither
 * payload field, leaving both null.
 */
package app.selravio.launcher.theme.bean;

import app.selravio.launcher.theme.CategoryAsymmetricItem;

import unnamed.AdData;

public class WallpaperCategoryAdObj extends CategoryAsymmetricItem {
    public static final int TYPE_WALLPAPER_CATEGORY = 0;
    public static final int TYPE_FACE_BOOK_AD = 1;
    public static final int TYPE_BATMOBI_AD = 2;

    public int mType = 0;
    public WallpaperCategory mWallpaperCategory;
    public AdData mFaceBookAd;

    public WallpaperCategoryAdObj(int type, Object data) {
        mType = type;
        switch (mType) {
            case TYPE_WALLPAPER_CATEGORY:
                mWallpaperCategory = (WallpaperCategory) data;
                break;

            case TYPE_FACE_BOOK_AD:
                mFaceBookAd = (AdData) data;
                break;

            default:
                break;
        }
    }
}
