/*
 * Wraps one entry that is either a WallpaperAlbum or an AdData, picked by the constructor's type
 * code. A mismatched object throws ClassCastException on the cast, and TYPE_BATMOBI_AD or any
 * other code leaves both fields null.
 */
package app.selravio.launcher.theme.bean;

import unnamed.AdData;

public class WallpaperAlbumAdObj {
    public static final int TYPE_ALBUM = 0;
    public static final int TYPE_FACE_BOOK_AD = 1;
    public static final int TYPE_BATMOBI_AD = 2;

    public int mType = 0;
    public WallpaperAlbum mAlbum;
    public AdData mFaceBookAd;

    public WallpaperAlbumAdObj(int type, Object data) {
        mType = type;
        switch (mType) {
            case TYPE_ALBUM:
                mAlbum = (WallpaperAlbum) data;
                break;

            case TYPE_FACE_BOOK_AD:
                mFaceBookAd = (AdData) data;
                break;

            default:
                break;
        }
    }
}
