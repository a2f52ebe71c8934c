/*
 * Holds one process-wide interstitial ad. getInstance lazily creates a singleton bound to the
 * application context, loadAd fetches a bid response and caches it, and showAd launches
 * AdxInterstitialActivity with the first bid's markup and its pixel size. The cache lasts ten
 * minutes from when the response is stored on the main thread, and isLoaded drops it after that.
 * showAd clears the cache once it launches the activity, so one load is shown at most once. setCid
 * must come before loadAd, and the activity calls cloasAd from its close button to pass onAdClose
 * on to the listener.
 */
package com.velrilix.adxlib;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velrilix.AdxInterstitialActivity;
import com.velrilix.adxlib.adx.AdxLoader;
import com.velrilix.adxlib.adx.AdxLoaderListener;
import com.velrilix.adxlib.bean.InfoBody;
import com.velrilix.adxlib.util.AppUtil;

public class AdxInterstitial {

    private String cid;
    /**
     * 600000 ms is ten minutes.
     */
    private static final long CACHE_TIMEOUT = 600000;

    private AdxInterstitialListener adxInterstitialListener;
    private static AdxInterstitial adxInterstitial ;
    private InfoBody adxInfo;
    private long loadTs;

    private Context mContext;

    /**
     * Only the first caller's context is used, and only its application context is kept, so the
     * singleton does not hold on to an activity; contexts passed in later calls are ignored.
     */
    public static AdxInterstitial getInstance(Context context){
        if(adxInterstitial == null){
            adxInterstitial = new AdxInterstitial(context);
        }
        return adxInterstitial;
    }

    private AdxInterstitial(Context context){
        mContext = context.getApplicationContext();
    }

    public void loadAd(AdxLoader adxLoader) {
        if(TextUtils.isEmpty(cid)){
            if(adxInterstitialListener != null){
                adxInterstitialListener.onError("no cid(-1)");
            }
            return;
        }

        adxLoader.loadAd("https://req.bidserver.example/sspbidder?cid="+cid+"&ss=1&xrw="+mContext.getPackageName(), new AdxLoaderListener() {
            @Override
            public void onAdLoaded(final InfoBody infoBody) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The response and its timestamp are stored inside the posted runnable, so
                        // isLoaded stays false until the main thread runs it.
                        adxInfo = infoBody;
                        loadTs = System.currentTimeMillis();
                        if(adxInterstitialListener != null){
                            adxInterstitialListener.onLoaded();
                        }
                    }
                });

            }

            @Override
            public void onAdFailtoLoad(final String error) {
                if(adxInterstitialListener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            adxInterstitialListener.onError(error);
                        }
                    });
                }
            }
        });
    }

    public boolean isLoaded(){
        if(adxInfo == null)
            return false;

        // Taking the absolute difference also expires the cache when the clock has moved back by
        // more than ten minutes; for example, a check at loadTs plus 600001 ms clears adxInfo and
        // returns false.
        if(Math.abs(System.currentTimeMillis() - loadTs) > CACHE_TIMEOUT){
            //缓存时间长度，多久有效
            adxInfo = null;
            return false;
        }

        return true;

    }

    public void showAd(){
        if(!isLoaded()){
            return;
        }

        // If the cached response has no seat bid or no bid, nothing launches, the cache is kept,
        // and no onShow is sent.
        if(adxInfo.getSeatbid() != null && adxInfo.getSeatbid().size() > 0){
            InfoBody.SeatbidBean seatbidBean = adxInfo.getSeatbid().get(0);
            if(seatbidBean.getBid() != null && seatbidBean.getBid().size() > 0){
                InfoBody.SeatbidBean.BidBean bidBean = seatbidBean.getBid().get(0);

                float density =  AppUtil.getDensity(mContext);
                Integer def_w = 320;
                Integer def_h = 480;

                if(bidBean.getW() != null){
                    def_w = bidBean.getW();
                }
                if(bidBean.getH() != null){
                    def_h = bidBean.getH();
                }
                // Density scaling happens here, so the activity gets pixels; for example 320 by
                // 480 at density 3 is sent as 960 by 1440.
                int w = (int) (def_w * density);
                int h = (int) (def_h * density);

                String adm = bidBean.getAdm();


                Intent intent = new Intent(mContext, AdxInterstitialActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(AdxInterstitialActivity.ADX_WITH, w);
                intent.putExtra(AdxInterstitialActivity.ADX_HEIGHT, h);
                intent.putExtra(AdxInterstitialActivity.ADX_HTML, adm);

                mContext.startActivity(intent);
                // The cache is cleared after launching, so calling showAd again without a new load
                // does nothing.
                adxInfo = null;

                if(adxInterstitialListener != null) {
                    adxInterstitialListener.onShow();
                }

            }
        }

    }

    /**
     * Only relays the close event to the listener; AdxInterstitialActivity calls it when its close
     * button is pressed.
     */
    public void cloasAd(){
        if(adxInterstitialListener != null) {
            adxInterstitialListener.onAdClose();
        }
    }

    public void setAdxAdListener(AdxInterstitialListener adxInterstitialListener) {
        this.adxInterstitialListener = adxInterstitialListener;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

}
