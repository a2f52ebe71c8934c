/*
 * Stand-in for the ADX library's interstitial listener.
 */
package com.velrilix.adxlib;

public interface AdxInterstitialListener {
    void onLoaded();

    void onShow();

    void onError(String reason);

    void onAdClose();
}
