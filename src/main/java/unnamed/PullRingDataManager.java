/*
 * Supplies the mixed list of ring items for the pull ring: albums fetched with Volley and ads from
 * AdLoader. refresh clears the items and then either starts network loads or takes new batches
 * from the cached pools. Every batch passes through insertItems, which interleaves it into the
 * shared items list and notifies the DataListeners with the whole list and the ItemsListener with
 * only the batch. Flags keep duplicate requests from starting, and a 20-second handler message
 * clears the ad flag if no result arrives. When PrimeAppChecker reports installed, only albums are
 * loaded.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.theme.AlbumObj;
import app.selravio.launcher.theme.request.URLBuilder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PullRingDataManager {
    private static final String TAG = "ud";
    private static volatile PullRingDataManager instance;

    public interface DataListener {
        void onAdError(String error);
        void onAlbumError(VolleyError error);
        void onItemsLoaded(List<RingItem> items);
    }

    public interface ItemsListener {
        void onItemsAdded(List<RingItem> items);
    }

    private boolean loading;
    private boolean albumLoading;
    private Context context;
    private List<AdData> ads;
    private List<AlbumObj.AlbumData> albums;
    /**
     * Stamped by both album success and ad success, so either one restarts the 30-minute freshness
     * window.
     */
    private long lastLoadTime = 0;
    /**
     * The value "1" from AdConfig.getToolkitAds selects the path without ads; it is only updated
     * in startLoad.
     */
    private String networkStatus = "";
    private List<DataListener> listeners;
    private String albumUrl;
    private Random random;
    /**
     * The same list is handed to listeners, not a copy, so later inserts change what they hold.
     */
    private List<RingItem> items;
    private TimeoutHandler timeoutHandler;
    private ItemsListener itemsListener;

    private PullRingDataManager(Context ctx) {
        context = ctx;
        albumUrl = URLBuilder.buildAlbumListURL(context);
        albums = new ArrayList<>();
        random = new Random();
        items = new ArrayList<>();
        timeoutHandler = new TimeoutHandler(this);
    }

    /**
     * The context from the first call is kept for good; contexts passed later are ignored. The
     * first call must run on a thread with a Looper, because the handler built in the constructor
     * binds to it.
     */
    public static PullRingDataManager getInstance(Context ctx) {
        if (instance == null) {
            synchronized (PullRingDataManager.class) {
                if (instance == null) {
                    instance = new PullRingDataManager(ctx);
                }
            }
        }
        return instance;
    }

    public void refresh() {
        items.clear();
        // Reloads when the ad pool is short, three or fewer albums remain, or more than 30 minutes
        // have passed; otherwise it takes new batches from the pools.
        if (needsReload()) {
            startLoad();
        } else {
            loadLocal();
        }
    }

    private void loadLocal() {
        addAlbumBatch();
        if (PrimeAppChecker.getInstance().isPrimeInstalled())
            return;
        loadNextBatch();
    }

    /**
     * A region with its ad flag on, or status "1", inserts an empty batch, which still notifies
     * listeners; otherwise an ad batch is tried.
     */
    private void loadNextBatch() {
        if (RegionUtils.isUsRegion(context) && AdConfig.isUsAdEnabled(context)) {
            addEmptyBatch();
        } else if (RegionUtils.isIndiaRegion(context) && AdConfig.isInAdEnabled(context)) {
            addEmptyBatch();
        } else {
            if (networkStatus.equals("1")) {
                addEmptyBatch();
            } else {
                addAdBatch();
            }
        }
    }

    private int getBatchSize() {
        return AdConfig.getToolkitAdsCount(context);
    }

    /**
     * Moves a batch of loaded ads into the items and notifies the listeners.
     *
     * @return true if a batch was added; false otherwise.
     */
    private boolean addAdBatch() {
        // With a batch size of 2 and 5 ads, the first two are taken and 3 stay pooled. Fewer ads
        // than the batch size add nothing and notify no one.
        int batchSize = getBatchSize();
        if (ads == null || ads.size() < batchSize) {
            return false;
        }
        final List<RingItem> batch = new ArrayList<>();
        if (ads.size() > 0) {
            for (int i = 0; i < batchSize; i++) {
                AdData ad = ads.remove(0);
                RingItem item = new RingItem(0, ad);
                batch.add(item);
            }
        }
        insertItems(batch);
        return true;
    }

    /**
     * Inserts nothing but still fires the listeners, so they receive the current items.
     */
    private boolean addEmptyBatch() {
        getBatchSize();
        final List<RingItem> batch = new ArrayList<>();
        insertItems(batch);
        return true;
    }

    /**
     * If the list starts with an album, batch items go to indices 0, 2, 4 and so on, otherwise to
     * 1, 3, 5 and so on, counted on the growing list. An index past the end is skipped. For
     * example, items [album] with three ads give [ad1, album, ad2], and ad3 is not added.
     */
    private void insertItems(List<RingItem> batch) {
        if (items.size() > 0) {
            if (items.get(0).type == 1) {
                for (int i = 0; i < batch.size(); i++) {
                    int index = i * 2;
                    if (index <= items.size()) {
                        items.add(index, batch.get(i));
                    }
                }
            } else {
                for (int i = 0; i < batch.size(); i++) {
                    int index = i * 2 + 1;
                    if (index <= items.size()) {
                        items.add(index, batch.get(i));
                    }
                }
            }
        } else {
            items.addAll(batch);
        }
        if (listeners != null) {
            for (DataListener listener : listeners)
                listener.onItemsLoaded(items);
        }
        if (itemsListener != null) {
            itemsListener.onItemsAdded(batch);
        }
    }

    private boolean addAlbumBatch() {
        // Needs more than three albums. One random album is picked from each third, and the chunk
        // size is recomputed after each removal. With 4 albums, the picks are at index 0, then
        // index 1, and the third pass is skipped because the chunk is 0, so two are added.
        if (albums == null || albums.size() <= 3) {
            return false;
        }
        final List<RingItem> batch = new ArrayList<>();
        if (albums.size() > 0) {
            for (int i = 0; i < 3; i++) {
                int size = albums.size();
                int chunk = size / 3;
                if (chunk > 0) {
                    int pointer = chunk * i;
                    int offset = random.nextInt(chunk);
                    pointer = pointer + offset;
                    // Clamps the random pick to the last index when rounding pushes it past the
                    // end.
                    if (pointer >= size)
                        pointer = size - 1;
                    if (pointer >= size || pointer < 0) {
                        continue;
                    }
                    AlbumObj.AlbumData album = albums.remove(pointer);
                    RingItem item = new RingItem(1, album);
                    batch.add(item);
                }
            }
        }
        insertItems(batch);
        return true;
    }

    /**
     * Holds the manager weakly, so a pending timeout does not keep it alive.
     */
    static class TimeoutHandler extends Handler {

        private WeakReference<PullRingDataManager> ref;

        public TimeoutHandler(PullRingDataManager refernce) {
            ref = new WeakReference<>(refernce);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1000 is the timeout message that startLoad posts 20 seconds ahead.
                case 1000:
                    PullRingDataManager refernce = ref.get();
                    if (refernce != null) {
                        refernce.resetLoading();
                    }
                    break;
            }
        }
    }

    private void resetLoading() {
        loading = false;
    }

    private void startLoad() {
        // Albums are requested even while ads are loading or skipped.
        requestAlbums();
        if (PrimeAppChecker.getInstance().isPrimeInstalled())
            return;
        if (!loading) {
            loading = true;
            timeoutHandler.sendEmptyMessageDelayed(1000, 20000);
            // The region branches load no ads, so loading stays true until the 20-second timeout
            // clears it.
            if (RegionUtils.isUsRegion(context) && AdConfig.isUsAdEnabled(context)) {
                checkSettingsGate();
            } else if (RegionUtils.isIndiaRegion(context) && AdConfig.isInAdEnabled(context)) {
                checkSettingsGate();
            } else {
                networkStatus = AdConfig.getToolkitAds(context);
                if (networkStatus.equals("1")) {
                    checkSettingsGate();
                } else {
                    loadAds();
                }
            }
        }
    }

    private void requestAlbums() {
        // 1800000ms is 30 minutes. When enough fresh albums are pooled, a local batch is used and
        // no request is sent.
        if (albums.size() > 3 && System.currentTimeMillis() - lastLoadTime < 1800000L) {
            addAlbumBatch();
            return;
        }
        if (!albumLoading) {
            albumLoading = true;
            GsonRequest<AlbumObj> algReq = new GsonRequest<>(albumUrl, AlbumObj.class, null,
                    new Response.Listener<AlbumObj>() {
                        @Override
                        public void onResponse(AlbumObj response) {
                            // A successful response replaces the pool and inserts its first three
                            // albums; an error notifies listeners and leaves lastLoadTime
                            // unchanged.
                            setAlbums(response);
                            albumLoading = false;
                            lastLoadTime = System.currentTimeMillis();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    albumLoading = false;
                    if (listeners != null) {
                        for (DataListener listener : listeners) {
                            listener.onAlbumError(error);
                        }
                    }
                }
            });
            // Volley timeout of 2500ms with 2 retries and a backoff multiplier of 1.0, so there
            // are up to three attempts.
            algReq.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1.0F));
            LauncherApp.getRequestQueue().add(algReq);
        }
    }

    private void checkSettingsGate() {
        if (!LauncherPrefs.shouldPromptSetDefault(context))
            return;
        System.currentTimeMillis();
    }

    private void loadAds() {
        final long startTime = System.currentTimeMillis();
        AdLoader.getInstance().load(context, new AdLoader.AdLoadListener() {
            @Override
            public void onAdLoadSuccess(List<AdData> list) {
                long loadedTime = System.currentTimeMillis();
                long duration = loadedTime - startTime;
                // Results that arrive after the 20-second timeout are dropped; the handler has
                // already cleared the flag.
                if (duration > 20000) {
                    return;//ignore result
                }
                // Success cancels the timeout, replaces the ad pool and inserts a batch before
                // clearing the flag.
                timeoutHandler.removeMessages(1000);
                ads = list;
                loadNextBatch();
                loading = false;
                lastLoadTime = System.currentTimeMillis();
            }

            @Override
            public void onAdLoadError(AdError error) {
                // Errors clear the flag and cancel the timeout before the late check, so even a
                // late error allows a new load, but only a timely one is reported.
                loading = false;
                timeoutHandler.removeMessages(1000);
                long loadedTime = System.currentTimeMillis();
                long duration = loadedTime - startTime;
                if (duration > 20000) {
                    return;
                }
                if (listeners != null) {
                    for (DataListener listener : listeners) {
                        listener.onAdError(error.toString());
                    }
                }
            }
        });
    }

    private boolean needsReload(){
        int batch = getBatchSize();
        // For example, with a batch size of 2 and one ad left, a reload is needed.
        if (ads == null || ads.size() < batch) {
            return true;
        }
        if (albums == null || albums.size() <= 3) {
            return true;
        }
        if (System.currentTimeMillis() - lastLoadTime > 1800000L) {
            return true;
        }
        return false;
    }

    private void setAlbums(AlbumObj data) {
        // Replaces rather than appends; a null response leaves the pool empty and inserts nothing.
        albums.clear();
        if (data == null)
            return;
        for (int i = 0; i < data.data.length; i++) {
            AlbumObj.AlbumData obj = data.data[i];
            albums.add(obj);
        }
        addFirstAlbums();
    }

    /**
     * Takes up to three albums from the front in server order, unlike the random picks in
     * addAlbumBatch.
     */
    private void addFirstAlbums() {
        List<RingItem> batch = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            if (albums.size() > 0) {
                AlbumObj.AlbumData album = albums.remove(0);
                RingItem item = new RingItem(1, album);
                batch.add(item);
            }
        }
        insertItems(batch);
    }

    /**
     * Holds a single listener; setting a new one replaces the old one.
     */
    public void setItemsListener(ItemsListener listener) {
        this.itemsListener = listener;
    }

    /**
     * A listener already added is not added twice.
     */
    public void addListener(DataListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DataListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
}
