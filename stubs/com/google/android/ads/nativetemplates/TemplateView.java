/*
 * Stand-in for the AdMob native template view: it holds the native ad it is given and draws
 * nothing (the AdMob stand-ins never load an ad).
 */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.amj;

public class TemplateView extends FrameLayout {
    private amj nativeAd;

    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(amj ad) {
        nativeAd = ad;
    }
}
