/*
 * Wraps one list entry that is either an AlbumData or an AdData, chosen by the type code passed to
 * the constructor. TYPE_BATMOBI_AD or any other code leaves both payload fields null, with mType
 * still set.
 */
package app.selravio.launcher.theme.bean;

import app.selravio.launcher.theme.AlbumObj.AlbumData;

import unnamed.AdData;

public class AlbumAdObj {
    public static final int TYPE_ALBUM = 0;
    public static final int TYPE_FACE_BOOK_AD = 1;
    public static final int TYPE_BATMOBI_AD = 2;

    public int mType = 0;
    public AlbumData mAlbum;
    public AdData mFaceBookAd;

    public AlbumAdObj(int type, Object data) {
        mType = type;
        switch (mType) {
            case TYPE_ALBUM:
                mAlbum = (AlbumData) data;
                break;

            case TYPE_FACE_BOOK_AD:
                mFaceBookAd = (AdData) data;
                break;

            default:
                break;
        }
    }
}
