/*
 * Stand-in for the native-ad SDK's load callback of an AdView: the first loaded ad becomes the
 * view's current ad; a "no fill" answer leaves the view without one.
 */
package unnamed;

import app.selravio.launcher.ad.mobi.adsdk.AdView;

import java.util.List;

public class AdCallback implements AdLoader.AdLoadListener {
    private final AdView adView;

    public AdCallback(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onAdLoadSuccess(List<AdData> ads) {
        if (ads != null && !ads.isEmpty()) {
            AdView.setCurrentAd(adView, ads.get(0));
        }
    }

    @Override
    public void onAdLoadError(AdError error) {
        AdView.setCurrentAd(adView, null);
    }
}
