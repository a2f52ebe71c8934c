/*
 * Gathers device, network and app details through static getters, most of which cache their first
 * non-empty result in a static field. The cache check uses TextUtils.isEmpty, so a null or empty
 * result is never reused and the system is queried again on the next call. Failures usually come
 * back as an empty string, but the MCC, MNC and screen-size getters can return null. Reporter
 * reads these values to build its query string.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DeviceInfo {
    private static String language;
    private static String country;
    private static String deviceId;
    private static String macAddress;
    private static String screenWidth;
    private static String screenHeight;
    private static String versionCode;
    private static String androidId;
    private static String mnc;
    private static String mcc;
    private static String packageName;

    /**
     * The locale is read only once. Later configuration changes are not seen, because the cached
     * value is returned; getCountry behaves the same way.
     */
    public static String getLanguage(Context context){
        if (!TextUtils.isEmpty(language)) {
            return language;
        }
        Resources local = context.getResources();
        Configuration config = local.getConfiguration();
        String lang = config.locale.getLanguage();
        language = lang;
        return language;
    }

    public static String getCountry(Context context){
        if (!TextUtils.isEmpty(country)) {
            return country;
        }
        Resources local = context.getResources();
        Configuration config = local.getConfiguration();
        country = config.locale.getCountry();
        return country;
    }

    /**
     * An exception returns "" and caches nothing. A null ID from TelephonyManager is stored, but
     * because it counts as empty it is fetched again on the next call.
     */
    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
            return deviceId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Takes the first three characters of the SIM operator, so "31026" gives "310". A null
     * context, or an operator shorter than 3 characters, returns null.
     */
    public static String getMcc(Context mContext) {
        if (!TextUtils.isEmpty(mcc)) {
            return mcc;
        }
        if(mContext ==null)
            return null;

        String mNetworkOperator = null;
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mNetworkOperator = tm.getSimOperator();
        if (mNetworkOperator != null && mNetworkOperator.length() >= 3) {
            mcc = mNetworkOperator.substring(0, 3);
            return mcc;
        }
        return null;
    }

    /**
     * Takes characters 3 and 4 of the SIM operator, so "31026" gives "26". An operator shorter
     * than 5 characters, or a null context, returns null.
     */
    public static String getMnc(Context mContext){
        if (!TextUtils.isEmpty(mnc)) {
            return mnc;
        }
        if(mContext ==null)
            return null;
        String mNetworkOperator = null;
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mNetworkOperator = tm.getSimOperator();
        if (mNetworkOperator != null && mNetworkOperator.length() >= 5) {
            mnc = mNetworkOperator.substring(3, 5);
            return mnc;
        }

        return null;
    }

    /***
     * 获取网络类型
     * @param context
     * @return 0=not connected, 1=unknown, 2=wifi, 4=2G, 8=3G, 16=4G, 32=error
     */
    public static int getNetworkType(Context context) {
        if (context == null){
            return 1;
        }

        // Stays 1 for a connection that is neither Wi-Fi nor mobile, and for any mobile subtype
        // not listed in the switch.
        int netType = 1;
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) {
                return 0;
            }
            int nType = networkInfo.getType();
            int nSubType = networkInfo.getSubtype();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                // An active Wi-Fi NetworkInfo still counts as not connected unless isWifiConnected
                // confirms that Wi-Fi is enabled with a non-zero IP.
                if (!isWifiConnected(context)) {
                    return 0;
                }
                netType = 2;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                switch (nSubType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = 4;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = 8;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = 16;
                } // end switch
            }
        } catch (NullPointerException e) {
            // A null system service or null field that surfaces as a NullPointerException is
            // reported as 32.
            netType = 32;
        }

        return netType;
    }

    /**
     * Needs both Wi-Fi enabled and a non-zero IP address. If getConnectionInfo throws, the IP is
     * taken as 0, so the result is false.
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null)
            return false;

        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        WifiInfo mWifiInfo;
        try {
            mWifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {
            mWifiInfo = null;
        }

        int ipAddress = mWifiInfo == null ? 0 : mWifiInfo.getIpAddress();
        return wifiManager.isWifiEnabled() && ipAddress != 0;
    }

    public static String getPackageName(Context context) {
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getApplicationContext().getPackageName();
        }
        return packageName;
    }

    /**
     * A null WifiInfo or an exception returns "" and caches nothing, so the lookup runs again next
     * time.
     */
    public static String getMacAddress(Context context) {
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }
        String mac = "";
        try {
            WifiManager wifiman = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifiman.getConnectionInfo();
            if (null != wifiinfo){
                mac = wifiinfo.getMacAddress();
                macAddress = mac;
            }
        } catch (Exception e) {
        }
        return mac;
    }

    /**
     * Returns null on any exception. The screen-size getters treat null as unavailable.
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        try {
            DisplayMetrics metrics= new DisplayMetrics();
            WindowManager wManager = (WindowManager) context.getSystemService(
                    Context.WINDOW_SERVICE);
            Display display = wManager.getDefaultDisplay();
            display.getMetrics(metrics);
            return metrics;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * When metrics are null and nothing is cached, this returns the field's null rather than "".
     * It returns "" only when an exception is caught.
     */
    public static String getScreenHeight(Context context) {
        if (!TextUtils.isEmpty(screenHeight)) {
            return screenHeight;
        }
        try {
            DisplayMetrics metrics = getDisplayMetrics(context);
            if (null != metrics){
                screenHeight = String.valueOf(metrics.heightPixels);
            }
            return screenHeight;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same flow as getScreenHeight, but reads widthPixels.
     */
    public static String getScreenWidth(Context context) {
        if (!TextUtils.isEmpty(screenWidth)) {
            return screenWidth;
        }
        try {
            DisplayMetrics metrics = getDisplayMetrics(context);
            if (null != metrics){
                screenWidth = String.valueOf(metrics.widthPixels);
            }
            return screenWidth;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return "";
    }

    /**
     * Queried on each call and never cached.
     */
    public static String getAppVersionName(Context context) {
        try {
            String pkName = context.getPackageName();
            PackageInfo pkInfo = context.getPackageManager().getPackageInfo(
                    pkName, 0);
            if (null != pkInfo){
                return pkInfo.versionName;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Caches the version code as a string, so 42 becomes "42". Failures return "" and cache
     * nothing.
     */
    public static String getAppVersionCode(Context context) {
        if (!TextUtils.isEmpty(versionCode)) {
            return versionCode;
        }
        try {
            String pkName = context.getPackageName();
            PackageInfo pkInfo = context.getPackageManager().getPackageInfo(
                    pkName, 0);
            if (null != pkInfo){
                versionCode = String.valueOf(pkInfo.versionCode);
                return versionCode;
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getManufacturer(Context context) {
        String phonemode = "";
        try {
            phonemode = Build.MANUFACTURER;
        } catch (Exception e) {
            phonemode = "";
        }
        return phonemode;
    }

    public static String getModel(Context context) {
        String phonemode = "";
        try {
            phonemode = Build.MODEL;
        } catch (Exception e) {
            phonemode = "";
        }
        return phonemode;
    }

    /**
     * Falls back to the telephony device ID when ANDROID_ID is empty or equals the one listed
     * value, and a null device ID becomes "". The result is cached, but an empty one is looked up
     * again on the next call.
     */
    public static String getAndroidId(Context context) {
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        String ID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(ID) || "9774d56d682e549c".equals(ID)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            ID = tm.getDeviceId();
            if (ID == null) {
                ID = "";
            }
        }
        androidId = ID;
        return androidId;
    }

    public static String getSdkVersion(Context context) {
        String sdkVersion = "";
        try {
            sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            sdkVersion = "";
        }

        return sdkVersion;
    }
}
