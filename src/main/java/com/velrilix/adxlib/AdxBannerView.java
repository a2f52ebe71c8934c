/*
 * Shows a banner ad inside this RelativeLayout. loadAd builds a bid request URL from the cid and
 * the host package name and hands it to an AdxLoader, and both loader callbacks re-post to the
 * main looper before touching views or the listener. On success the first bid of the first seat
 * bid is drawn in a new MRAIDView, sized from the bid's w and h in dp, replacing any earlier
 * content, with an ad badge at the top left. setCid must be called before loadAd, and the
 * native-feature listener must be set before a load completes, because it is read when the
 * MRAIDView is built. If the MRAIDView reports a failure, the view is cleared and hidden.
 */
package com.velrilix.adxlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrilix.adxlib.adx.AdxLoader;
import com.velrilix.adxlib.adx.AdxLoaderListener;
import com.velrilix.adxlib.bean.InfoBody;
import com.velrilix.adxlib.mraid.MRAIDNativeFeatureListener;
import com.velrilix.adxlib.mraid.MRAIDView;
import com.velrilix.adxlib.mraid.MRAIDViewListener;
import com.velrilix.adxlib.util.AppUtil;
import com.velrilix.adxlib.util.LogUtil;

public class AdxBannerView extends RelativeLayout implements MRAIDViewListener {

    /**
     * The ad listener may be null and is checked before every call, while the native-feature
     * listener is handed to MRAIDView exactly as set.
     */
    private AdxAdListener adxAdListener;
    private MRAIDNativeFeatureListener mraidNativeFeatureListener;
    private String cid;
    private MRAIDView mraidView;

    public AdxBannerView(Context context) {
        super(context);
    }

    public AdxBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdxBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    public AdxBannerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public void loadAd(AdxLoader adxLoader) {
        // A missing or empty cid fails at once with "no cid(-1)" on the caller's thread, and no
        // request is made.
        if (TextUtils.isEmpty(cid)) {
            if (adxAdListener != null) {
                adxAdListener.onError("no cid(-1)");
            }
            return;
        }

        adxLoader.loadAd("https://req.bidserver.example/sspbidder?cid=" + cid + "&ss=1&xrw=" + getContext().getPackageName(), new AdxLoaderListener() {
            @Override
            public void onAdLoaded(final InfoBody infoBody) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        // showBannerView fires onShow before onLoaded fires here, so a listener
                        // sees onShow then onLoaded; if the response holds no bid, nothing is
                        // drawn and no onShow is sent, but onLoaded still fires.
                        showBannerView(infoBody);
                        if (adxAdListener != null) {
                            adxAdListener.onLoaded();
                        }
                    }
                });
            }

            @Override
            public void onAdFailtoLoad(final String error) {
                // The listener is checked before posting, so a failure with no listener set is
                // dropped without a post.
                if (adxAdListener != null) {
                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        @Override
                        public void run() {
                            adxAdListener.onError(error);
                        }
                    });
                }
            }
        });
    }

    private void showBannerView(InfoBody infoBody) {
        // Only the first seat bid and its first bid are used, and null or empty lists leave the
        // current content untouched.
        if (infoBody.getSeatbid() != null && infoBody.getSeatbid().size() > 0) {
            InfoBody.SeatbidBean seatbidBean = infoBody.getSeatbid().get(0);
            if (seatbidBean.getBid() != null && seatbidBean.getBid().size() > 0) {
                InfoBody.SeatbidBean.BidBean bidBean = seatbidBean.getBid().get(0);

                float density = AppUtil.getDensity(getContext());
                // Sizes are in dp, with 320 by 480 used when the bid leaves them out; for example
                // a 300 by 250 bid at density 2 becomes 600 by 500 px.
                Integer def_w = 320;
                Integer def_h = 480;

                int img_height = (int) (28f * density);
                int img_width = (int) (28f * density);

                if (bidBean.getW() != null) {
                    def_w = bidBean.getW();
                }
                if (bidBean.getH() != null) {
                    def_h = bidBean.getH();
                }
                int w = (int) (def_w * density);
                int h = (int) (def_h * density);


                String adm = bidBean.getAdm();


                RelativeLayout.LayoutParams pla = new RelativeLayout.LayoutParams(w, h);
                pla.addRule(CENTER_HORIZONTAL);

                mraidView = new MRAIDView(getContext(), "", adm, this, mraidNativeFeatureListener);



                // Clearing first means a repeated load replaces the previous ad and badge instead
                // of stacking new views on top of them.
                removeAllViews();

                addView(mraidView, pla);


                ImageView bannerImageView = new ImageView(getContext());
                bannerImageView.setImageResource(R.drawable.ic_ad_banner);
                bannerImageView.setScaleType(ImageView.ScaleType.FIT_XY);

                RelativeLayout.LayoutParams pla1 = new RelativeLayout.LayoutParams(img_width, img_height);
                pla1.addRule(ALIGN_PARENT_TOP, TRUE);
                pla1.addRule(ALIGN_PARENT_LEFT, TRUE);

                addView(bannerImageView, pla1);

                // Visibility is set again here because an earlier mradiAdFailed may have left the
                // view GONE.
                setVisibility(VISIBLE);

                if (adxAdListener != null) {
                    adxAdListener.onShow();
                }

            }
        }
    }

    public void setAdxAdListener(AdxAdListener adxAdListener) {
        this.adxAdListener = adxAdListener;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setMraidNativeFeatureListener(MRAIDNativeFeatureListener mraidNativeFeatureListener) {
        this.mraidNativeFeatureListener = mraidNativeFeatureListener;
    }


    @Override
    public void mraidViewLoaded(MRAIDView mraidView) {

    }

    @Override
    public void mradiAdFailed(MRAIDView mraidView) {
        LogUtil.log("MRAIDView;mraidViewClose");
        // On failure the badge is removed along with the ad, and the layout collapses until a
        // later successful load makes it visible again.
        removeAllViews();
        setVisibility(GONE);
    }

    @Override
    public void mraidViewExpand(MRAIDView mraidView) {

    }

    @Override
    public void mraidViewClose(MRAIDView mraidView) {

    }

    @Override
    public boolean mraidViewResize(MRAIDView mraidView, int width, int height, int x, int y) {
        // Every resize request gets false, and the layout is left unchanged.
        return false;
    }
}
