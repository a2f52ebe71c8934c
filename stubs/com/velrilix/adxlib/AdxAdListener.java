/*
 * Stand-in for the ADX library's banner listener.
 */
package com.velrilix.adxlib;

public interface AdxAdListener {
    void onLoaded();

    void onShow();

    void onError(String reason);
}
