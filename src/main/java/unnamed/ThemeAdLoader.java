/*
 * Singleton cache of theme ads fetched from one URL built for ad type 102. requestAds queues a
 * callback and either serves ads from the cache or starts a network load. After a load, the list
 * is parsed and passed through ThemeHelper.filterApps, and a random run of ads is removed from the
 * cache and delivered. Every queued callback receives the same list and the queue is then cleared,
 * so callbacks added while a load is in flight are answered by that load.
 */
package unnamed;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.theme.ThemeObj;
import app.selravio.launcher.theme.bean.IThemeAdInfo;
import app.selravio.launcher.theme.request.URLBuilder;
import app.selravio.launcher.theme.ui.ThemeHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ThemeAdLoader {
    private long lastLoadTime = 0;
    private ArrayList<IThemeAdInfo> ads;
    private int adType = 102;
    private GsonRequest<ThemeObj> request;
    private static volatile ThemeAdLoader instance;
    /**
     * Field initializers run in textual order, so adType is already 102 when the URL is built.
     */
    private String url = URLBuilder.buildURL(adType);
    private ArrayList<AdLoadCallback> callbacks = new ArrayList<AdLoadCallback>();
    /**
     * True while a network request is outstanding; extra loadAds calls return early, and their
     * callbacks wait on the pending request.
     */
    protected boolean loading;

    public static interface AdLoadCallback {
        void onLoaded(List<IThemeAdInfo> ads);

        void onError();
    }

    private ThemeAdLoader() {

    }

    public static ThemeAdLoader getInstance() {
        if (instance == null) {
            synchronized (ThemeAdLoader.class) {
                if (instance == null)
                    instance = new ThemeAdLoader();
            }
        }
        return instance;
    }

    public void requestAds(final int count, final AdLoadCallback cb) {
        callbacks.add(cb);
        // cached ads are reused for 10 minutes
        if (ads == null || ads.size() <= count || System.currentTimeMillis() - lastLoadTime >= 600000L) {
            loadAds(count);
        } else {
            takeRandomAds(count);
        }
    }

    private void takeRandomAds(int count) {
        // Nothing is delivered when the cache holds count ads or fewer; queued callbacks then wait
        // for a later delivery.
        if (ads.size() > count) {
            // start lies in [0, size - count), and removing at the same index count times takes a
            // consecutive run. With 10 ads, count 3 and start 4, it takes the ads originally at 4,
            // 5 and 6.
            int start = new Random().nextInt(ads.size() - count);
            List<IThemeAdInfo> validAds = new ArrayList<IThemeAdInfo>();
            for (int i = 0; i < count; i++) {
                if (ads.size() > start)
                    validAds.add(ads.remove(start));
            }
            // Delivered ads are removed from the cache, so repeated requests shrink it until the
            // size check forces a reload.
            deliverAds(validAds);
        }
    }

    public void loadAds(final int count) {
        if (loading) {
            return;
        }
        loading = true;
        request = new GsonRequest<ThemeObj>(url, ThemeObj.class, null, new Response.Listener<ThemeObj>() {
            public void handleResponse(ThemeObj tmp) {
                // The cache timestamp is set on any response, including one without data.
                lastLoadTime = System.currentTimeMillis();
                parseAds(tmp, count);
            }

            @Override
            public void onResponse(ThemeObj tmp) {
                handleResponse(tmp);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                deliverError();
            }
        });

        // 2500 ms timeout, at most 2 retries, no backoff growth.
        request.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1));
        LauncherApp.getInstance();
        LauncherApp.getRequestQueue().add(request);
    }

    private void parseAds(ThemeObj tmpObj, final int count) {
        if (ads == null) {
            ads = new ArrayList<IThemeAdInfo>();
        }
        // The old cache is dropped before the response is checked, so a response without data
        // leaves it empty.
        ads.clear();
        if (tmpObj == null || tmpObj.data == null) {
            loading = false;
            deliverError();
            return;
        }
        for (int i = 0; i < tmpObj.data.length; i++) {
            ads.add(tmpObj.data[i]);
        }
        filterAndDeliver(count);
    }

    private void filterAndDeliver(final int count) {
        onAdsLoaded(count);
    }

    protected void onAdsLoaded(int count) {
        // ThemeHelper.filterApps processes the fresh cache for this ad type before a run is
        // picked, and loading is cleared before delivery.
        ThemeHelper.filterApps(adType, ads);
        loading = false;
        takeRandomAds(count);
    }

    private void deliverAds(List<IThemeAdInfo> validAds) {
        for (AdLoadCallback cb : callbacks) {
            cb.onLoaded(validAds);
        }
        // Clearing after the loop means each queued callback is answered only once.
        callbacks.clear();
    }

    private void deliverError() {
        for (AdLoadCallback cb : callbacks) {
            cb.onError();
        }
        callbacks.clear();
    }
}
