/*
 * Started service that counts featured themes for red-dot badges. Creating it binds to the remote
 * theme service, and the binding starts loading installed theme data; a REQUEST_REDDOT start fires
 * three theme list requests. Each response is filtered on a worker thread once installed themes
 * are loaded, or after 8 seconds, and the count returns to the main thread through MyHandler.
 * mAtomicInteger counts outstanding requests. When the last one ends, the service either stops or,
 * if six hours have passed since the last notification, first fetches a message and broadcasts it
 * with the dots.
 */
package app.selravio.launcher.theme.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.theme.ThemeObj;
import app.selravio.launcher.theme.apk.RedDot;
import app.selravio.launcher.theme.apk.ThemeSettings;
import app.selravio.launcher.theme.bean.IThemeAdInfo;
import app.selravio.launcher.theme.request.URLBuilder;
import app.selravio.launcher.theme.ui.ThemeConfig;
import app.selravio.launcher.theme.ui.ThemeHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DebugFlags;
import unnamed.Logger;
import unnamed.UrlBuilder;

public class ThemeService extends Service implements ApkThemeLoader.ApkThemeLoaderListener,
        ServiceConnector.BindCallback {

    public static final int REQUEST_REDDOT = 0;

    public static final String REQUEST_TYPE = "type";

    private static final boolean DEG = false;

    private static final String TAG = "ThemeService";

    /**
     * 6 × 60 × 60 × 1000 = 21,600,000 ms between notification broadcasts.
     */
    private static final long RED_DOTS_UPDATE_TIME = 6 * 60 * 60 * 1000L; // 6小时

    private static final String NEW_THEME_MESSAGE_URL = DebugFlags.DEBUG ?
            "http://203.0.113.10/launcher/get_theme_notification.php?"
            : "http://mgr.themes.example/launcher/get_theme_notification.php?";

    /**
     * Guards isLoadFinished; onLoadFinish notifies on it and the worker threads in filterResult
     * wait on it.
     */
    private Object mLock = new Object();

    private boolean isLoadFinished;

    private final static int MSG_LOADAPK_FINISH = 0;

    /**
     * Built with the no-argument Handler constructor while the service is constructed on the main
     * thread, so messages are handled there.
     */
    private MyHandler myHandler = new MyHandler();

    /**
     * Number of theme list requests still outstanding; each request ends with one decrement,
     * either in its error listener or in onLoadApkFinished.
     */
    private AtomicInteger mAtomicInteger;

    @Override
    public void onCreate() {
        Logger.logTagged(TAG, "onCreate");
        super.onCreate();
        mAtomicInteger = new AtomicInteger();
        // Binding is asynchronous; onBindSuccess later starts the theme data load that ends in
        // onLoadFinish.
        ServiceConnector.getIns(this).bind(this);

        ApkThemeLoader.getIns(LauncherApp.getInstance()).setApkThemeListener(this);
    }

    @Override
    public void onLoadFinish() {
        // The flag is set under the lock before notifyAll, so a worker that checks it later skips
        // waiting and any worker already waiting is woken.
        synchronized (mLock) {
            isLoadFinished = true;
            mLock.notifyAll();
        }
    }

    @Override
    public void onLoadUpdate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            Logger.logTagged(TAG, "onStartCommand: intent==null");
            return super.onStartCommand(intent, flags, startId);
        }
        if (!intent.hasExtra(REQUEST_TYPE)) {
            Logger.logTagged(TAG, "onStartCommand: has no Extra");
            return super.onStartCommand(intent, flags, startId);
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Logger.logTagged(TAG, "onStartCommand: extra no");
            return super.onStartCommand(intent, flags, startId);
        }
        int type = extras.getInt(REQUEST_TYPE);
        Logger.logTagged(TAG, "onStartCommand: type=" + type);
        switch (type) {
            case REQUEST_REDDOT:
                requestThemeNum();
                break;

            default:
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void requestThemeNum() {
        // The counter is reset and then raised once before each request, reaching 3; postids 100,
        // 101 and 102 are later mapped to the featured, hot and new dot counts.
        mAtomicInteger.set(0);
        mAtomicInteger.incrementAndGet();
        requestTheme(100);
        mAtomicInteger.incrementAndGet();
        requestTheme(101);
        mAtomicInteger.incrementAndGet();
        requestTheme(102);
    }

    private void requestTheme(final int postid) {
        GsonRequest<ThemeObj> request = new GsonRequest<ThemeObj>(URLBuilder.buildURL(postid), ThemeObj.class,
                null, new Response.Listener<ThemeObj>() {
                    @Override
                    public void onResponse(ThemeObj response) {
                        // The request time is recorded on any successful response, even one with
                        // no data, which yields an empty list to filter.
                        ThemeConfig.getIns(LauncherApp.getInstance()).saveRequestThemeTime();
                        ArrayList<IThemeAdInfo> apps = new ArrayList<IThemeAdInfo>();
                        if (response != null && response.data != null) {
                            for (int i = 0; i < response.data.length; i++) {
                                apps.add(response.data[i]);
                            }
                        }
                        filterResult(postid, apps);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logTagged(TAG, "onErrorResponse:" + error);
                        // If a failed request is the last to end, the service stops without
                        // fetching the notification message.
                        if (mAtomicInteger.decrementAndGet() == 0) {
                            stopSelf();
                        }
                    }

                });
        // Volley starts with a 2500 ms timeout and allows two retries; with multiplier 1.0 it
        // doubles the timeout on each retry: 2500, 5000, 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1.0f));
        LauncherApp.getInstance();
        LauncherApp.getRequestQueue().add(request);
    }

    private void onLoadApkFinished(final int postId, int count) {
        final RedDot dots = RedDot.getIns();
        if (postId == 100) {
            dots.setFeatureDotsNum(count);
        } else if (postId == 101) {
            dots.setFeatureHotDotsNum(count);
        } else if (postId == 102) {
            dots.setFeatureNewDotsNum(count);
        }
        // Icon pack counts are zeroed on every result, whatever its postid.
        dots.setIconPackAllDotsNum(0);
        dots.setIconPackHotDotsNum(0);

        long lastUpdateTime = ThemeSettings.getIns().getRedDotsUpdateTime();
        long difTime = System.currentTimeMillis() - lastUpdateTime;
        Logger.logTagged(TAG, "time:" + difTime + " " + mAtomicInteger.get());
        // Only the result that brings the count to zero decides what follows; earlier results just
        // update their own dot count.
        if (mAtomicInteger.decrementAndGet() == 0) {
            // Example: a last update 7 hours ago gives difTime of about 25,200,000 ms, which is at
            // least 21,600,000, so the message is fetched; after 3 hours the service just stops.
            if (difTime >= RED_DOTS_UPDATE_TIME) {
                requestNewThemeMessage(new Callback() {
                    @Override
                    public void onGetMessageSuccess(JSONObject response) {
                        try {
                            String title = response.getString("title");
                            String des = response.getString("des");
                            sendNewThemeNotifyMessage(dots, title, des);
                        } catch (JSONException e) {
                            // A missing title or des still sends the broadcast, with both texts
                            // empty.
                            sendNewThemeNotifyMessage(dots, "", "");
                        }
                        stopSelf();
                    }

                    @Override
                    public void onGetMessageFailed() {
                        // Failure leaves the stored update time unchanged, so the next run passes
                        // the six-hour check again and retries.
                        stopSelf();
                    }
                });
            } else {
                stopSelf();
            }
        }

    }

    private void requestNewThemeMessage(final Callback callback) {
        // The common query is appended directly, because the base URL already ends with a question
        // mark.
        String url = NEW_THEME_MESSAGE_URL + UrlBuilder.getCommonQuery(this);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    callback.onGetMessageSuccess(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onGetMessageFailed();
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1.0f));
        LauncherApp.getInstance();
        LauncherApp.getRequestQueue().add(request);
    }

    interface Callback {
        public void onGetMessageSuccess(JSONObject response);

        public void onGetMessageFailed();
    }

    private void sendNewThemeNotifyMessage(RedDot dots, String title, String message) {
        Intent intent = new Intent("app.selravio.launcher.action.theme.featured.NEW");
        intent.putExtra("dots", dots);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("requestCode", 1);
        sendBroadcast(intent);
        // The six-hour window restarts only after a broadcast has been sent.
        ThemeSettings.getIns().setRedDotsUpdateTime();

    }

    /**
     * Filtering runs on a new thread because it may block for up to 8000 ms waiting for the
     * installed theme data.
     */
    private void filterResult(final int postid, final ArrayList<IThemeAdInfo> apps) {
        new Thread() {
            public void run() {
                // wait at most 8 seconds for the installed themes to be loaded
                synchronized (mLock) {
                    if (!isLoadFinished) {
                        try {
                            mLock.wait(8000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                int count = ThemeHelper.filterApps(postid, apps);
                // The postid rides in arg1 and the count in arg2, so MyHandler can pass both to
                // onLoadApkFinished on the main thread.
                Message.obtain(myHandler, MSG_LOADAPK_FINISH, postid, count).sendToTarget();
            }

        }.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients can start this service but cannot bind to it.
        return null;
    }

    @Override
    public void onBindSuccess() {
        // Hands the connected remote service to the loader; completion is reported back through
        // onLoadFinish.
        ApkThemeLoader.getIns(LauncherApp.getInstance()).loadThemeData(
                ServiceConnector.getIns(this).getService());
    }

    @Override
    public void onDestroy() {
        // Unbinds and removes the listener so the loader stops calling back into a destroyed
        // service.
        ServiceConnector.getIns(this).unbind();
        ApkThemeLoader.getIns(LauncherApp.getInstance()).removeApkThemeLoaderListener(this);
        super.onDestroy();
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOADAPK_FINISH:
                    onLoadApkFinished(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }

    }

}
