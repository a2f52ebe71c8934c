/*
 * Stand-in for the native-ad SDK's click handler of an AdView: a click on the view goes to the
 * current ad, if there is one (with the "no fill" stand-in there is none).
 */
package unnamed;

import android.view.View;

import app.selravio.launcher.ad.mobi.adsdk.AdView;

public class AdClickListener implements View.OnClickListener {
    private final AdView adView;

    public AdClickListener(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View v) {
        AdObject ad = AdView.getCurrentAd(adView);
        if (ad instanceof AdData) {
            ((AdData) ad).performClick();
        }
    }
}
