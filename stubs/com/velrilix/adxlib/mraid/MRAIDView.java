/*
 * Stand-in for the ADX library's MRAID creative renderer. There is no creative renderer in this
 * build: the view stays empty and, once attached, tells its listener the ad failed, so the
 * callers drop it as they do for a failed creative.
 */
package com.velrilix.adxlib.mraid;

import android.content.Context;
import android.widget.FrameLayout;

public class MRAIDView extends FrameLayout {
    private final MRAIDViewListener viewListener;

    public MRAIDView(Context context, String baseUrl, String html, MRAIDViewListener viewListener,
            MRAIDNativeFeatureListener nativeFeatureListener) {
        super(context);
        this.viewListener = viewListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                if (viewListener != null) {
                    viewListener.mradiAdFailed(MRAIDView.this);
                }
            }
        });
    }
}
