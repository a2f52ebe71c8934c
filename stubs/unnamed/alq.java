/*
 * Stand-in for the AdMob native-ad loader (obfuscated names kept as the code calls them):
 * built with alq.a(ctx, unitId).a(loadedListener).a(adListener).a(), loaded with a(request).
 * No ad can be had: each load answers onAdFailedToLoad(NO_FILL) on the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class alq {
    private final amj.a loadedListener;
    private final AdmobAdListener adListener;

    private alq(a builder) {
        loadedListener = builder.loadedListener;
        adListener = builder.adListener;
    }

    public void a(AdmobRequest request) {
        if (adListener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adListener.onAdFailedToLoad(AdmobAdListener.ERROR_CODE_NO_FILL);
            }
        });
    }

    /** The loader's builder. */
    public static class a {
        private final String unitId;
        private amj.a loadedListener;
        private AdmobAdListener adListener;

        public a(android.content.Context context, String unitId) {
            this.unitId = unitId;
        }

        public a a(amj.a listener) {
            loadedListener = listener;
            return this;
        }

        public a a(AdmobAdListener listener) {
            adListener = listener;
            return this;
        }

        public alq a() {
            return new alq(this);
        }
    }
}
