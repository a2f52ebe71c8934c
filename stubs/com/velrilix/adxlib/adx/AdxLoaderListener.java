package com.velrilix.adxlib.adx;

import com.velrilix.adxlib.bean.InfoBody;

/**
 * Stand-in for the ADX library's bid-request listener.
 */
public interface AdxLoaderListener {
    void onAdLoaded(InfoBody infoBody);

    void onAdFailtoLoad(String error);
}
