package com.velrilix.adxlib;

/**
 * Stand-in for the ADX library's banner listener.
 */
public interface AdxAdListener {
    void onLoaded();

    void onShow();

    void onError(String reason);
}
