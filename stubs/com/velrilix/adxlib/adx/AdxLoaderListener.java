/*
 * Stand-in for the ADX library's bid-request listener.
 */
package com.velrilix.adxlib.adx;

import com.velrilix.adxlib.bean.InfoBody;

public interface AdxLoaderListener {
    void onAdLoaded(InfoBody infoBody);

    void onAdFailtoLoad(String error);
}
