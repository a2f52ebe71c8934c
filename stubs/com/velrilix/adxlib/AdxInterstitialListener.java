package com.velrilix.adxlib;

/**
 * Stand-in for the ADX library's interstitial listener.
 */
public interface AdxInterstitialListener {
    void onLoaded();

    void onShow();

    void onError(String reason);

    void onAdClose();
}
