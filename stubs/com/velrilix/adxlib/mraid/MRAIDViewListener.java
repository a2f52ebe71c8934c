/*
 * Stand-in for the ADX library's MRAID view listener.
 */
package com.velrilix.adxlib.mraid;

public interface MRAIDViewListener {
    void mraidViewLoaded(MRAIDView mraidView);

    void mradiAdFailed(MRAIDView mraidView);

    void mraidViewExpand(MRAIDView mraidView);

    void mraidViewClose(MRAIDView mraidView);

    boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY);
}
