/*
 * Stand-in for the native-ad SDK's loader (the Facebook / BatMobi / PBNative mediation the app
 * was built with). No ad network can be reached here: every request is answered "no fill"
 * through the caller's own AdLoadListener.onAdLoadError, posted on the main thread as a network
 * answer would be, and no ad is ever cached for getAd().
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AdLoader {

    /** AdError code of the "no fill" answer. */
    public static final int NO_FILL = 1001;

    public interface AdLoadListener {
        void onAdLoadSuccess(List<AdData> ads);

        void onAdLoadError(AdError error);
    }

    private static AdLoader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdPlatform platform;
    private String appId;
    private String slotId;
    private AdData cachedAd;

    public static synchronized AdLoader getInstance() {
        if (instance == null) {
            instance = new AdLoader();
        }
        return instance;
    }

    public void init(Context context, AdPlatform platform, String appId, String slotId) {
        this.platform = platform;
        this.appId = appId;
        this.slotId = slotId;
    }

    public void load(Context context, AdLoadListener listener) {
        request(1, listener);
    }

    public void loadAds(Context context, int count, AdLoadListener listener) {
        request(count, listener);
    }

    public void loadShuffleAds(Context context, AdLoadListener listener) {
        request(1, listener);
    }

    public void loadFacebookAd(Context context, AdLoadListener listener) {
        request(1, listener);
    }

    public void loadBatMobiAd(Context context, AdLoadListener listener) {
        request(1, listener);
    }

    /** Preloads one ad for getAd(). */
    public void loadAd(Context context) {
        request(1, new AdLoadListener() {
            @Override
            public void onAdLoadSuccess(List<AdData> ads) {
                cachedAd = ads.isEmpty() ? null : ads.get(0);
            }

            @Override
            public void onAdLoadError(AdError error) {
                cachedAd = null;
            }
        });
    }

    public AdData getAd() {
        return cachedAd;
    }

    private void request(final int count, final AdLoadListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoadError(new AdError(NO_FILL, "No fill (" + count + " requested)"));
            }
        });
    }
}
