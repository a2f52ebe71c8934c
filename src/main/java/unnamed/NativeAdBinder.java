/*
 * Loads a native ad for a given unit id and shows it in a container. loadNativeAd builds the
 * loader and sends a default AdmobRequest. When an ad arrives, the callback calls bindNativeAd,
 * which swaps the container's children for a freshly inflated template view holding the ad and
 * makes the container visible.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.selravio.launcher.R;

import com.google.android.ads.nativetemplates.TemplateView;

public class NativeAdBinder {
    public static void bindNativeAd(Context ctx, amj nativeAd, ViewGroup contentView) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Inflated without a parent; it is attached only after removeAllViews clears the
        // container.
        View adContentView = inflater.inflate(R.layout.ad_layout, null);
        TemplateView template = (TemplateView) adContentView.findViewById(R.id.my_template);
        contentView.removeAllViews();
        contentView.addView(adContentView);
        template.setNativeAd(nativeAd);
        contentView.setVisibility(View.VISIBLE);
    }

    public static void loadNativeAd(final Context ctx, String unitId, final ViewGroup contentView) {
        alq adLoader = new alq.a(ctx, unitId)
        .a(new amj.a() {
            @Override
            public void a(amj unifiedNativeAd) {
                bindNativeAd(ctx, unifiedNativeAd, contentView);
            }
        }).a(new AdmobAdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        }).a();
        adLoader.a(new AdmobRequest.Builder().build());
    }
}
