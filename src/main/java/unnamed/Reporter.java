/*
 * Builds report URLs from app, device and channel details gathered by DeviceInfo, then hands a
 * task to a single background handler thread. The send overloads fill in empty strings for missing
 * ev and extra values. sendReport stops early when NetworkUtils reports no network. The channel
 * values set by setChannel are static and shared by every later report.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class Reporter {

    public static String baseUrl = "http://reports.example/data_report/senddata.php?";
    public static RequestQueue requestQueue;

    public static String channel = "";
    public static String channelExtra = "";

    /**
     * Call this before sending, or ch and ch1 go out as empty strings.
     */
    public static void setChannel(String channel, String channelExtra) {
        Reporter.channel = channel;
        Reporter.channelExtra = channelExtra;
    }

    /**
     * Parameters keep their insertion order in the query, starting "pkg=" then "&appn=" then
     * "&vc=". URLEncodedUtils.format joins the pairs with & and percent-encodes them as UTF-8.
     */
    public static String buildQuery(Context context
            , String ea, String ev, String extra) {
        ArrayList<NameValuePair> params = new ArrayList<>();

        // param of app
        addParam("pkg", DeviceInfo.getPackageName(context), params);
        addParam("appn", DeviceInfo.getAppName(context), params);
        addParam("vc", DeviceInfo.getAppVersionCode(context), params);
        addParam("vn", DeviceInfo.getAppVersionName(context), params);
        addParam("ea", ea, params);
        addParam("ev", ev, params);
        addParam("extra", extra, params);

        // param of OS
        addParam("a_v", DeviceInfo.getSdkVersion(context), params);

        // param of device
        addParam("w", DeviceInfo.getScreenWidth(context), params);
        addParam("h", DeviceInfo.getScreenHeight(context), params);
        addParam("net", String.valueOf(DeviceInfo.getNetworkType(context)), params);
        addParam("aid", DeviceInfo.getAndroidId(context), params);
        addParam("imei", DeviceInfo.getDeviceId(context), params);
        addParam("gid", "", params);

        // param of channel
        addParam("ch", channel, params);
        addParam("ch1", channelExtra, params);

        // param of devicedetail
        addParam("lan", DeviceInfo.getLanguage(context), params);
        addParam("lc", DeviceInfo.getCountry(context), params);
        addParam("dm", DeviceInfo.getModel(context), params);
        addParam("db", DeviceInfo.getManufacturer(context), params);
        addParam("mac", DeviceInfo.getMacAddress(context), params);
        addParam("mnc", DeviceInfo.getMnc(context), params);
        addParam("mcc", DeviceInfo.getMcc(context), params);

        return URLEncodedUtils.format(params, "UTF-8");
    }

    private static void addParam(
            String key, String value, List<NameValuePair> params) {
        params.add(new BasicNameValuePair(key, value));
    }

    public static void send(Context context, String ea) {
        sendReport(context, ea, "", "");
    }

    public static void send(Context context, String ea, String ev) {
        sendReport(context, ea, ev, "");
    }

    public static void sendReport(final Context context
            , String ea, String ev, String extra) {
        // Returns before the queue is created or any DeviceInfo lookup runs when no network is
        // available.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        // Created lazily on the first report that passes the network check, then kept in the
        // static field.
        if (null == requestQueue) {
            requestQueue = Volley.newRequestQueue(context);
        }
        String query = buildQuery(context, ea, ev, extra);
        String url = baseUrl + query;

        // The built URL is not sent; the posted task does nothing.
        ReportExecutor.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Owns one background-priority HandlerThread, started when the class is first used. Posted
     * tasks run one at a time in posting order, and nothing here stops the thread.
     */
    public static class ReportExecutor {
        private static final ReportExecutor instance = new ReportExecutor();
        private HandlerThread thread;
        private Handler handler;

        private ReportExecutor() {
            this.thread = new HandlerThread("ReporterThread"
                    , Process.THREAD_PRIORITY_BACKGROUND);
            this.thread.start();
            handler = new Handler(this.thread.getLooper());
        }

        /**
         * Returns the result of Handler.post, which is false when the looper is exiting.
         */
        public synchronized static boolean post(Runnable run) {
            return instance.handler.post(run);
        }

    }

}
