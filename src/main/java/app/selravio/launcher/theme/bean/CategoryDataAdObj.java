/*
 * Holds one entry that is either a CategoryData or an AdData, chosen by the constructor's type
 * code; as a CategoryAsymmetricItem it fits wherever that base type is expected. The data object
 * is cast to the class the code names, so a mismatched object throws ClassCastException.
 * TYPE_BATMOBI_AD or any unknown code leaves both payload fields null.
 */
package app.selravio.launcher.theme.bean;

import app.selravio.launcher.theme.CategoryAsymmetricItem;
import app.selravio.launcher.theme.CategoryObj.CategoryData;

import unnamed.AdData;

public class CategoryDataAdObj extends CategoryAsymmetricItem {
    public static final int TYPE_CATEGORY_DATA = 0;
    public static final int TYPE_FACE_BOOK_AD = 1;
    public static final int TYPE_BATMOBI_AD = 2;

    public int mType = 0;
    public CategoryData mCategoryData;
    public AdData mFaceBookAd;

    public CategoryDataAdObj(int type, Object data) {
        this.mType = type;
        switch (mType) {
            case TYPE_CATEGORY_DATA:
                mCategoryData = (CategoryData) data;
                break;

            case TYPE_FACE_BOOK_AD:
                mFaceBookAd = (AdData) data;
                break;

            default:
                break;
        }
    }
}
