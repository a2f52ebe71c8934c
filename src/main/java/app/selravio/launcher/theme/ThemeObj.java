/*
 * Holds an array of ThemeData records plus the int fields err and len. ThemeData is a Parcelable
 * record with helpers for its new, download and paid states. writeToParcel and the private Parcel
 * constructor form one serialisation pair whose field order must stay identical, so a field added
 * to one needs the same position in the other.
 */
package app.selravio.launcher.theme;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.selravio.launcher.theme.bean.IThemeAdInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.DateUtils;
import unnamed.Logger;

/**
 * theme object
 * 
 */
public class ThemeObj {
    public ThemeData[] data;

    protected int err;
    protected int len;

    public static class ThemeData implements Parcelable, IThemeAdInfo {

        public String tag;
        public String id;
        public String n;
        public String d;
        public String t;
        public String k;
        public String cin;
        public String zip;
        public String baseUrl;
        public String[] pres;
        public int dn;
        public int newFlag;
        public String p;
        public boolean installed;

        public ThemeData() {
        }

        public int getNewFlag() {
            // Values above 1 are final, while 0 and 1 are recomputed from t on every call, with t
            // read as a yyyy-MM-dd date in GMT+8. Example: if getDaysSince gives 0, the flag
            // becomes 1 and isNew is true; if it gives 3, the flag becomes 2 and stays 2.
            if (newFlag > 1) {
                return newFlag;
            }

            int compare = (int) DateUtils.getDaysSince(t, "yyyy-MM-dd", "GMT+8");
            if (compare <= 0) {
                newFlag = 1;
            } else {
                newFlag = 2;
            }

            return newFlag;
        }

        public void cancelFlag() {
            // Setting 2 makes getNewFlag skip the date check from then on, so isNew stays false.
            newFlag = 2;
        }

        public boolean isNew() {
            return getNewFlag() == 1;
        }

        public boolean isDownLoad() {
            // Only dn equal to 1 counts; any other value, 0 included, gives false.
            return dn == 1;
        }

        public boolean isPaid() {
            // TextUtils.equals accepts null, so a null p simply reads as not paid.
            return TextUtils.equals("1", p);
        }

        @Override
        public String toString() {
            return "n:" + n + " d:" + d + " k:" + k + " t:" + t + " cin:"
                    + cin + " p: " + p;
        }

        // implement Parcelable
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write order must match the Parcel constructor field for field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(n);
            dest.writeString(d);
            dest.writeString(t);
            dest.writeString(k);
            dest.writeString(cin);
            dest.writeString(zip);
            dest.writeInt(dn);
            dest.writeString(p);
            // The boolean is written as one byte, 1 or 0; the reader treats any nonzero byte as
            // true.
            dest.writeByte((byte) (installed ? 1 : 0));
            dest.writeInt(newFlag);
            dest.writeString(baseUrl);
            dest.writeStringArray(pres);
            dest.writeString(tag);
        }

        /**
         * CREATOR is the static field the Parcelable mechanism looks up to rebuild ThemeData
         * objects and arrays of them.
         */
        public static final Parcelable.Creator<ThemeData> CREATOR
                = new Parcelable.Creator<ThemeData>() {
            public ThemeData createFromParcel(Parcel in) {
                return new ThemeData(in);
            }

            public ThemeData[] newArray(int size) {
                return new ThemeData[size];
            }
        };

        /**
         * Reads in exactly the write order, ending with pres and then tag.
         */
        private ThemeData(Parcel in) {
            id = in.readString();
            n = in.readString();
            d = in.readString();
            t = in.readString();
            k = in.readString ();
            cin = in.readString ();
            zip = in.readString ();
            dn = in.readInt();
            p = in.readString();
            installed = in.readByte() != 0;
            newFlag = in.readInt();
            baseUrl = in.readString();

            // pres is read through reflection. If the lookup is refused, createStringArray reads it
            // instead; if the call itself fails, the error is only logged and pres stays null.
            try {
                Method line = Parcel.class.getDeclaredMethod("readStringArray", new Class<?>[]{});
                pres = (String[]) line.invoke(in, new Object[]{});
            } catch (NoSuchMethodException e) {
                Logger.logTaggedError("ThemeObj", "ThemeData", e);
                pres = in.createStringArray();
            } catch (InvocationTargetException e) {
                Logger.logTaggedError("ThemeObj", "ThemeData", e);
            } catch (IllegalAccessException e) {
                Logger.logTaggedError("ThemeObj", "ThemeData", e);
                pres = in.createStringArray();
            }
            tag = in.readString();
        }
    }
}
