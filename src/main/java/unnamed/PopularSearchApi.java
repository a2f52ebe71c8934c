/*
 * Talks to the popular-search service. loadPopularSearches queues a Volley GsonRequest on the
 * app's shared queue. The response is parsed into StateListData, and success or error is passed to
 * the caller's SearchCallback. openPopularSearch builds a search URL from AdConfig's prefix and
 * the keyword, then opens it with Utils.openUrl.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.selravio.launcher.LauncherApp;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PopularSearchApi {

    public interface SearchCallback {
        void onSuccess(StateListData ret);

        void onError(VolleyError error);
    }

    public static void loadPopularSearches(final SearchCallback callback, int page, int size) {
        String urlStr = buildSearchUrl("http://www.search-api.example/api/api_hs.php", page, size);

        GsonRequest<StateListData> request = new GsonRequest<StateListData>(urlStr, StateListData.class,
                null, new Response.Listener<StateListData>() {
            @Override
            public void onResponse(StateListData data) {
                callback.onSuccess(data);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
        // The request only runs once it is on the queue; the callbacks fire from the listeners
        // above.
        LauncherApp.getRequestQueue().add(request);
    }

    public static void openPopularSearch(String keyword, Context context) {
        // A null or empty keyword does nothing.
        if (!TextUtils.isEmpty(keyword)) {
            String urlStr = AdConfig.getPopularSearchUrl(context);
            String netString = null;
            try {
                // The keyword is form-encoded, so "hot news" becomes "hot+news". UTF-8 is always
                // supported in Java, so the catch is not expected to run.
                netString = urlStr + URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            if (netString != null) {
                // context must be an Activity, because of this cast.
                Utils.openUrl((Activity)context, netString);
            }
        }
    }

    public static String buildSearchUrl(String url, int page, int size) {
        // Example: page 2 and size 10 add "&page=2&size=10" after the key parameter on the given
        // base URL.
        String urlStr = url + "?key=YOUR_API_KEY&page=" + page + "&size=" + size;
        return urlStr;
    }
}
