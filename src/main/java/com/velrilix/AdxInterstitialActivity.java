/*
 * Shows an interstitial ad in its own activity. It reads a pixel width, a pixel height and HTML
 * markup from the launching intent, then centres an MRAIDView of that size in the layout's content
 * container. An ad badge sits at the top left and a close button at the top right. The activity
 * acts as both the view listener and the native-feature listener for the MRAIDView, and of those
 * callbacks only opening a browser does any work. Pressing close finishes the activity and then
 * tells the AdxInterstitial singleton, which passes onAdClose on to its listener.
 */
package com.velrilix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrilix.adxlib.AdxInterstitial;
import com.velrilix.adxlib.R;
import com.velrilix.adxlib.mraid.MRAIDNativeFeatureListener;
import com.velrilix.adxlib.mraid.MRAIDView;
import com.velrilix.adxlib.mraid.MRAIDViewListener;
import com.velrilix.adxlib.util.AppUtil;
import com.velrilix.adxlib.util.LogUtil;

public class AdxInterstitialActivity extends Activity implements MRAIDNativeFeatureListener, MRAIDViewListener {

    /**
     * Intent extra keys that AdxInterstitial.showAd fills in; the width and height it sends are
     * already multiplied by screen density, so they arrive as pixels.
     */
    public static final String ADX_WITH = "ADXWITH";
    public static final String ADX_HEIGHT = "ADXHEIGHT";
    public static final String ADX_HTML = "ADXHTML";

    private MRAIDView mraidView;

    private int fwidth;
    private int fheight;
    private String htmlInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.adx_interstitial);
        Intent intent = getIntent();
        // The 320 by 480 defaults apply only when an extra is missing, and they are then used as
        // raw pixels, not scaled by density.
        fwidth = intent.getIntExtra(ADX_WITH, 320);
        fheight = intent.getIntExtra(ADX_HEIGHT, 480);
        htmlInfo = intent.getStringExtra(ADX_HTML);

        // With no markup there is nothing to render, so the activity closes before initView runs;
        // no close button is built and onAdClose is never relayed in this case.
        if (TextUtils.isEmpty(htmlInfo)) {
            finish();
            return;
        }

        initView();
    }

    private void initView() {
        RelativeLayout con = (RelativeLayout) findViewById(R.id.content);

        RelativeLayout.LayoutParams pla = new RelativeLayout.LayoutParams(fwidth, fheight);
        pla.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The activity is passed in as the context and as both listeners, so all MRAID callbacks
        // below land here.
        mraidView = new MRAIDView(this, "", htmlInfo, this, this);
        con.addView(mraidView, pla);


        ImageView bannerImageView = new ImageView(this);
        bannerImageView.setImageResource(R.drawable.ic_ad_banner);
        bannerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        float density = AppUtil.getDensity(this);
        // The 28 dp badge is converted to pixels and truncated, for example 28 times a density of
        // 2.75 gives 77 px.
        int img_width = (int) ((float) 28 * density);

        RelativeLayout.LayoutParams pla1 = new RelativeLayout.LayoutParams(img_width, img_width);
        pla1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        pla1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        con.addView(bannerImageView, pla1);


        ImageView closeImageView = new ImageView(this);
        closeImageView.setImageResource(R.drawable.ic_close);
        closeImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // The close button is a 32 dp square inset 8 dp from the top and right, so at density 2 it
        // is 64 px with 16 px margins.
        int close_width = (int) (density * 32f);
        int close_padding = (int) (density * 8f);

        RelativeLayout.LayoutParams pla2 = new RelativeLayout.LayoutParams(close_width, close_width);
        pla2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        pla2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        pla2.setMargins(0, close_padding, close_padding, 0);

        con.addView(closeImageView, pla2);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The activity is finished first and then the singleton is notified, so the
                // listener hears onAdClose as the screen goes away.
                finish();
                AdxInterstitial.getInstance(AdxInterstitialActivity.this).cloasAd();

            }
        });


    }


    @Override
    public void mraidViewLoaded(MRAIDView mraidView) {

    }

    @Override
    public void mradiAdFailed(MRAIDView mraidView) {
        // A render failure is only logged here; the activity stays open until the user presses
        // close.
        LogUtil.log("MRAIDView;mraidViewClose");
    }

    @Override
    public void mraidViewExpand(MRAIDView mraidView) {

    }

    @Override
    public void mraidViewClose(MRAIDView mraidView) {

    }

    @Override
    public boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY) {
        return false;
    }

    @Override
    public void mraidNativeFeatureCallTel(String url) {

    }

    @Override
    public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {

    }

    @Override
    public void mraidNativeFeaturePlayVideo(String url) {

    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        try {
            // Any exception from parsing the URL or starting the activity, such as no installed
            // app handling the link, is swallowed so that a bad link cannot crash the ad screen.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void mraidNativeFeatureStorePicture(String url) {

    }

    @Override
    public void mraidNativeFeatureSendSms(String url) {

    }
}
