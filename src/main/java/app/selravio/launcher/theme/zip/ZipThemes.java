/*
 * Holds a list of zip theme entries together with a length and an error code. Each entry can be
 * passed through a Parcel.
 */
package app.selravio.launcher.theme.zip;

import android.os.Parcel;
import android.os.Parcelable;

public class ZipThemes {
	int len;
	int err;
	public ZipThemeInfo[] data;

	public static class  ZipThemeInfo implements Parcelable {
		int id;
		String zip;
		String n;
		String cin;
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(id);
			dest.writeString(n);
			dest.writeString(cin);
			dest.writeString(zip);
		}
		public static final Parcelable.Creator<ZipThemeInfo> CREATOR = new Parcelable.Creator<ZipThemeInfo>() {
			@Override
			public ZipThemeInfo createFromParcel(Parcel in) {
				return new ZipThemeInfo(in);
			}

			@Override
			public ZipThemeInfo[] newArray(int size) {
				return new ZipThemeInfo[size];
			}
		};

		private ZipThemeInfo(Parcel in){
			id = in.readInt();
			n = in.readString();
			cin = in.readString();
			zip = in.readString();
		}
		public ZipThemeInfo(){
			
		}
	}

}
