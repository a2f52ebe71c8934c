/*
 * Holds process-wide badge counts for feature and icon pack entries, keyed by the TYPE_ strings,
 * behind a lazily created singleton. Setters overwrite a count, getters return 0 for a type never
 * set, and getDeskTopDotsNum sums all five. Parcelable support writes the map and rebuilds it into
 * a new instance, so a received copy is separate from the singleton.
 */
package app.selravio.launcher.theme.apk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class RedDot implements Parcelable {
    public static final String TYPE_DESKTOP = "desktop";

    public static final String TYPE_FEATURE = "feature";
    public static final String TYPE_FEATURE_HOT = "feature_hot";
    public static final String TYPE_FEATURE_NEW = "feature_new";

    public static final String TYPE_ICONPACK_HOT = "iconpack_hot";
    public static final String TYPE_ICONPACK_ALL = "iconpack_all";
    private static RedDot mIns;
    private static Object mLock = new Object();

    private RedDot() {
    }

    public static RedDot getIns() {
        // Double-checked creation: the lock is taken only while no instance exists, and the second
        // check stops two threads from each creating one.
        if (mIns == null) {
            synchronized (mLock) {
                if (mIns == null) {
                    mIns = new RedDot();
                }
            }
        }
        return mIns;
    }

    /**
     * Keys are TYPE_ constants. TYPE_DESKTOP is never stored, because its value is computed as a
     * sum.
     */
    HashMap<String, Integer> dots = new HashMap<String, Integer>();

    public void setFeatureDotsNum(int num) {
        dots.put(TYPE_FEATURE, num);
    }

    public int getFeatureDotsNum() {
        Integer i = dots.get(TYPE_FEATURE);
        // The null check avoids unboxing a missing entry.
        return i == null ? 0 : i.intValue();
    }

    public void setFeatureHotDotsNum(int num) {
        dots.put(TYPE_FEATURE_HOT, num);
    }

    public int getFeatureHotDotsNum() {
        Integer i = dots.get(TYPE_FEATURE_HOT);
        return i == null ? 0 : i.intValue();
    }

    public void setFeatureNewDotsNum(int num) {
        dots.put(TYPE_FEATURE_NEW, num);
    }

    public int getFeatureNewDotsNum() {
        Integer i = dots.get(TYPE_FEATURE_NEW);
        return i == null ? 0 : i.intValue();
    }

    public void setIconPackAllDotsNum(int num) {
        dots.put(TYPE_ICONPACK_ALL, num);
    }

    public int getIconPackAllDotsNum() {
        Integer i = dots.get(TYPE_ICONPACK_ALL);
        return i == null ? 0 : i.intValue();
    }

    public void setIconPackHotDotsNum(int num) {
        dots.put(TYPE_ICONPACK_HOT, num);
    }

    public int getIconPackHotDotsNum() {
        Integer i = dots.get(TYPE_ICONPACK_HOT);
        return i == null ? 0 : i.intValue();
    }

    /**
     * For example, feature 2, feature_hot 0, feature_new 1, iconpack_all 3 and iconpack_hot unset
     * give 2+0+1+3+0 = 6.
     */
    public int getDeskTopDotsNum() {
        return getFeatureDotsNum() + getFeatureHotDotsNum() + getFeatureNewDotsNum()
                + getIconPackAllDotsNum() + getIconPackHotDotsNum();
    }

    public static final Parcelable.Creator<RedDot> CREATOR = new Creator<RedDot>() {

        @Override
        public RedDot createFromParcel(Parcel source) {
            // Uses the private constructor directly, so the map read back fills an instance
            // independent of getIns().
            RedDot redDot = new RedDot();
            redDot.dots = (HashMap<String, Integer>) source.readHashMap(HashMap.class
                    .getClassLoader());
            return redDot;
        }

        @Override
        public RedDot[] newArray(int size) {
            return new RedDot[size];
        }

    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(dots);
    }

    @Override
    public String toString() {
        return "RedDot:" + dots;
    }
}
