/*
 * Issues Volley requests for two fixed JSON ad feeds, parsing them with GsonRequest into an
 * ApkAdInfo array or a SearchApkAdInfos object, and queues them on the app-wide request queue.
 * Results and errors go only to the caller's listeners; the Context parameter is not used.
 */
package unnamed;

import android.content.Context;

import app.selravio.launcher.LauncherApp;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.mytoolbox.GsonRequest;

public class ApkAdRequester {
    private static final String TAG = "pp";

    public static void requestApkAds(Context context, Response.Listener<ApkAdInfo[]> Listener, Response.ErrorListener ErrorListener) {
        String requestLink = "http://assets.example/app_ads/json/drawer_ads.json";
        GsonRequest<ApkAdInfo[]> gsonRequest = new GsonRequest<ApkAdInfo[]>(requestLink, ApkAdInfo[].class, null, Listener,
                ErrorListener);
        // Volley retry policy: 6000 ms initial timeout, up to 3 retries, and backoff multiplier 1
        // so the timeout does not grow.
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 3, 1));
        LauncherApp.getRequestQueue().add(gsonRequest);
    }
    
    public static void requestSearchAds(Context context, Response.Listener<SearchApkAdInfos> Listener, Response.ErrorListener ErrorListener) {
        String requestLink = "http://assets.example/app_ads/json/search_ads.json";
        GsonRequest<SearchApkAdInfos> gsonRequest = new GsonRequest<SearchApkAdInfos>(requestLink, SearchApkAdInfos.class, null, Listener,
        		ErrorListener);
        // Same timeout and retry settings as the drawer feed.
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 3, 1));
        LauncherApp.getRequestQueue().add(gsonRequest);
    }
}
