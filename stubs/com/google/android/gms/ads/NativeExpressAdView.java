/*
 * Stand-in for AdMob's express ad view: a(request) loads an ad. No ad can be had, so it shows
 * nothing and tells its listener onAdFailedToLoad(NO_FILL) on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.AdmobAdListener;
import unnamed.AdmobRequest;

public class NativeExpressAdView extends FrameLayout {
    private AdmobAdListener adListener;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdmobAdListener listener) {
        adListener = listener;
    }

    public void a(AdmobRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdmobAdListener.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
