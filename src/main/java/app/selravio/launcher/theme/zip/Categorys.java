/*
 * Holds a category list response with a count, an error code and CategoryInfo entries.
 * CategoryInfo is Parcelable, so a single entry can be passed in an Intent.
 */
package app.selravio.launcher.theme.zip;

import android.os.Parcel;
import android.os.Parcelable;

public class Categorys {
    int len;
    int err;
    public CategoryInfo[] data;

    @Override
    public String toString() {
        return "Categorys: len" + len;
    }

    public static class CategoryInfo implements Parcelable {
        public int id;
        public String n;// name
        public String cin;// icon name

        @Override
        public String toString() {
            return "id:" + id + ", name" + n
                    + ", cin:" + cin;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes id, n and cin in this order, and the Parcel constructor reads them in the same
         * order, so the two must change together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(n);
            dest.writeString(cin);

        }

        /**
         * Parcelable requires this static CREATOR; newArray returns an array of the given size
         * filled with nulls.
         */
        public static final Parcelable.Creator<CategoryInfo> CREATOR = new Creator<CategoryInfo>() {

            @Override
            public CategoryInfo createFromParcel(Parcel source) {
                return new CategoryInfo(source);
            }

            @Override
            public CategoryInfo[] newArray(int size) {
                return new CategoryInfo[size];
            }
        };

        /**
         * Leaves id at 0 and both strings null, for code that sets the fields directly.
         */
        public CategoryInfo() {
        }

        CategoryInfo(Parcel from) {
            id = from.readInt();
            n = from.readString();
            cin = from.readString();
        }
    }
}
