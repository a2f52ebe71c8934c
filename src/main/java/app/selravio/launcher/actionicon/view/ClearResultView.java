/*
 * Shows the result card after a memory boost: an icon and message picked from the memory ratio,
 * the amount freed, up to three theme thumbnails and an ad slot. While attached, it listens to
 * ThemeAdController, whose onMemoryChanged refreshes these. playEntryAnimation slides the card in,
 * shakes it when the slide ends and starts loading the ad and the themes. An Adx banner is tried
 * first; on error an AdMob native ad goes into the same container along with an optional
 * remove-ads link. Theme data and the ClickListener should be set before the animation plays.
 */
package app.selravio.launcher.actionicon.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.RemoveADsActivity;
import app.selravio.launcher.ad.facebook.loadingwidget.LoadingView;
import app.selravio.launcher.theme.ThemeObj;
import app.selravio.launcher.theme.bean.IThemeAdInfo;
import app.selravio.launcher.theme.request.URLBuilder;
import app.selravio.launcher.theme.ui.ThemeDetailActivity;
import app.selravio.launcher.view.SafeImageView;

import com.velrilix.adxlib.AdxAdListener;
import com.velrilix.adxlib.AdxBannerView;
import com.velrilix.adxlib.adx.AdxLoader;
import com.velrilix.adxlib.mraid.MRAIDNativeFeatureListener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import unnamed.ActivityStartUtils;
import unnamed.AdConfig;
import unnamed.AdData;
import unnamed.AdmobRequest;
import unnamed.AnimationEndListener;
import unnamed.AppConstants;
import unnamed.Analytics;
import unnamed.BitmapUtils;
import unnamed.CommonPrefs;
import unnamed.ErrorLog;
import unnamed.MemoryUtils;
import unnamed.NativeAdBinder;
import unnamed.PackageUtils;
import unnamed.ShakeAnimation;
import unnamed.ThemeAdController;

public class ClearResultView extends RelativeLayout implements View.OnClickListener, MRAIDNativeFeatureListener, ThemeAdController.MemoryListener {
    private ImageView icon;
    private TextView freedDataText;
    private TextView contentText;
    private RelativeLayout contentLayout;
    private LinearLayout themeLayout;
    private LinearLayout adAndThemeLayout;
    private FrameLayout admobContainer;
    private ImageLoader imageLoader;
    /**
     * Created anew by every loadAdxBanner call and added to admobContainer only once it loads.
     */
    public AdxBannerView adxBanner;
    private AdxLoader adxLoader;
    private AdData nativeAd;
    /**
     * Non-null once loadAdmobBanner has run; resetViews leaves it set.
     */
    private AdmobRequest admobRequest;
    private TextView removeAdsText;
    private RelativeLayout adViewLayout;
    private RelativeLayout dialogLayout;
    private LinearLayout adTextLayout;
    private TextView adTitle;
    private TextView adDescribe;
    private ImageView facebookIcon;
    private LoadingView loadingView;
    private TextView downText;
    private ClickListener clickListener;
    private ImageView closeIcon;
    private RelativeLayout textContent2;
    private RelativeLayout textContent;
    /**
     * Cast to Activity when opening theme details, so that path needs the view built with an
     * Activity context.
     */
    private Context context;
    /**
     * loadThemeAds casts each of the first three items to ThemeObj.ThemeData.
     */
    private List<IThemeAdInfo> themeAds;
    private ImageLoadedListener imageLoadedListener;

    public ClearResultView(Context context) {
        this(context, null);
    }

    public ClearResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClearResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates into this view itself, so findViewById below searches the inflated children.
        LayoutInflater.from(context).inflate(R.layout.activity_clear_dialog, this);
        icon = (ImageView) findViewById(R.id.iv_icon);
        freedDataText = (TextView) findViewById(R.id.tv_freed_data);
        contentText = (TextView) findViewById(R.id.tv_content);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        themeLayout = (LinearLayout) findViewById(R.id.layout_theme);
        adAndThemeLayout = (LinearLayout) findViewById(R.id.layout_ad_and_theme);
        removeAdsText = (TextView) findViewById(R.id.tv_remove_ads);
        adViewLayout = (RelativeLayout) findViewById(R.id.layout_ad_view);
        dialogLayout = (RelativeLayout) findViewById(R.id.rl);
        adTextLayout = (LinearLayout) findViewById(R.id.ll_Ad_text);
        adTitle = (TextView) findViewById(R.id.ad_title);
        adDescribe = (TextView) findViewById(R.id.ad_describe);
        facebookIcon = (ImageView) findViewById(R.id.iv_facebook);
        loadingView = (LoadingView) findViewById(R.id.view_loading);
        downText = (TextView) findViewById(R.id.tv_down);
        closeIcon = (ImageView) findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(this);
        textContent2 = (RelativeLayout) findViewById(R.id.rl_text_content_2);
        textContent = (RelativeLayout) findViewById(R.id.rl_text_content);
        admobContainer = (FrameLayout) findViewById(R.id.admob_ad);
        // Loads theme thumbnails through the app-wide Volley queue and the shared bitmap cache.
        imageLoader = new ImageLoader(LauncherApp.getRequestQueue(), BitmapUtils.getBitmapCache());
    }

    /**
     * Readies the view for another result by hiding the content, the theme row, the remove-ads
     * link and the ad container and dropping any banner; adAndThemeLayout and the background are
     * not reset.
     */
    public void resetViews() {
        contentLayout.setVisibility(GONE);
        themeLayout.setVisibility(GONE);
        removeAdsText.setVisibility(GONE);
        admobContainer.setVisibility(GONE);
        admobContainer.removeAllViews();

        nativeAd = null;
        themeAds = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so the singleton controller stops calling this view once
        // it leaves the window.
        ThemeAdController.getInstance(context.getApplicationContext()).addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeAdController.getInstance(context.getApplicationContext()).removeListener(this);
        super.onDetachedFromWindow();
    }

    private void updateProgress(long freedMemory, float totalMemory, float currentMemory) {
        // The current/total ratio picks the icon and message. A total of 0 gives Infinity or NaN,
        // which map to icon 0 and freed_text_3.
        float percent = currentMemory / totalMemory;
        icon.setImageResource(getIconForRatio(percent));
        freedDataText.setText(context.getString(R.string.memory_mb, freedMemory));
        contentText.setText(getTextForRatio(percent));
        // The float cast avoids integer division. Example: 100 MB freed of 3000 MB is about 0.033,
        // below 0.05, so the alternate text block is shown.
        if ((float) freedMemory / MemoryUtils.getTotalMemoryMb(context) < 0.05) {
            textContent2.setVisibility(VISIBLE);
            textContent.setVisibility(GONE);
        } else {
            textContent2.setVisibility(GONE);
            textContent.setVisibility(VISIBLE);
        }
    }

    public void setThemeData(List<IThemeAdInfo> themeData) {
        themeAds = themeData;
    }

    public void playEntryAnimation() {
        // The slide starts one display width to the right and ends at the card's own position
        // after 500 ms.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        TranslateAnimation translateAnimation = new TranslateAnimation(width, 0, 0, 0);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                int mLoopCounts;
                int mAnimationMode;
                int mAnimationDuration;
                mLoopCounts = 1;
                mAnimationMode = 2;
                mAnimationDuration = 200;
                float shakeStart = 0.2f;
                // Amplitude is 60% of the card's height; the shake plays once more in repeat mode
                // 2 (Animation.REVERSE), 200 ms per run.
                float amplitude = (  dialogLayout.getBottom() - dialogLayout.getTop()  ) * 0.6f;
                ShakeAnimation shakeAnimation = new ShakeAnimation( shakeStart, 0, 0, amplitude );
                shakeAnimation.setRepeatCount( mLoopCounts );
                shakeAnimation.setRepeatMode( mAnimationMode );
                shakeAnimation.setDuration( mAnimationDuration );
                dialogLayout.startAnimation( shakeAnimation );

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        dialogLayout.startAnimation(translateAnimation);
        // The ad and the themes start loading as the slide begins, not when it ends.
        loadThemeAds();
    }

    protected void loadAdxBanner(AdxAdListener adxAdListener) {
        // Inflated with no parent so it can be added to admobContainer later, once it has loaded.
        adxBanner = (AdxBannerView) LayoutInflater.from(context).inflate(R.layout.adx_large_layout, null);
        adxBanner.setCid("910");
        adxBanner.setMraidNativeFeatureListener(this);
        adxLoader = new AdxLoader(context);
        adxBanner.setAdxAdListener(adxAdListener);
        adxBanner.loadAd(adxLoader);
    }

    private void loadThemeAds() {
        loadAdxBanner(new AdxAdListener() {
            @Override
            public void onLoaded() {
                // On success the banner goes into the shared container together with the ad
                // background.
                dialogLayout.setBackgroundResource(R.drawable.clear_dialog_bg);
                admobContainer.addView(adxBanner);
                admobContainer.setVisibility(VISIBLE);
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onError(String reason) {
                ErrorLog.logError(reason);
                // On failure the AdMob native ad is loaded into the same container instead.
                loadAdmobBanner();
            }
        });
        if (themeAds != null) {
            // At most three themes are shown, one per child of themeLayout; each child is a
            // RelativeLayout whose first child is the image, so the layout needs at least that
            // many children.
            final int max = Math.min(themeAds.size(), 3);
            for (int i = 0; i < max; ++i) {
                final ThemeObj.ThemeData themeData = (ThemeObj.ThemeData) themeAds.get(i);
                final SafeImageView childAt = (SafeImageView) ((RelativeLayout) themeLayout.getChildAt(i)).getChildAt(0);
                // A missing baseUrl is built from URLBuilder.buildImgURL(102) followed by cin and
                // written back into the item, so later loads reuse it.
                if (TextUtils.isEmpty(themeData.baseUrl)) {
                    themeData.baseUrl = URLBuilder.buildImgURL(102) + themeData.cin;
                }
                // The tag records which URL this view is waiting for, so a late response for
                // another URL is not drawn.
                childAt.setTag(themeData.baseUrl);
                childAt.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Downloaded themes open their detail screen; the others open the store
                        // page for themeData.n.
                        if (themeData.isDownLoad()) {
                            ThemeDetailActivity.start((Activity) context, themeData);
                        } else {
                            ActivityStartUtils.openMarketPageWithReferrer(themeData.n, AppConstants.FolderNames.appFolder);
                        }
                        // Called without a null check, so the ClickListener must be set before
                        // themes are shown.
                        clickListener.onCardClick(v);
                        Analytics.sendScreen("act_click_ram_boost_theme", false);
                    }
                });
                // Sent once for each theme shown, up to three times per load.
                Analytics.sendScreen("act_show_ram_boost_theme", false);
                imageLoader.get(themeData.baseUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley may first answer immediately from its cache with a null bitmap,
                        // which clears the image until the network result arrives.
                        if (response != null && childAt.getTag().equals(themeData.baseUrl)) {
                            childAt.setImageBitmap(response.getBitmap());
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }
            themeLayout.setVisibility(VISIBLE);
        }
        // Falls back to the no-ad background only when nothing was requested; the Adx callbacks
        // set clear_dialog_bg, overriding this if they run afterwards.
        if (themeAds == null && nativeAd == null && admobRequest == null) {
            dialogLayout.setBackgroundResource(R.drawable.clear_dialog_no_ad_bg);
        }
        // The block is revealed whether or not anything loaded.
        showWithScale(adAndThemeLayout);
    }

    private void loadAdmobBanner() {
        dialogLayout.setBackgroundResource(R.drawable.clear_dialog_bg);
        // A non-null admobRequest tells loadThemeAds that an AdMob ad was requested.
        admobRequest = new AdmobRequest.Builder().build();
        NativeAdBinder.loadNativeAd(context, "ca-app-pub-0000000000000000/0000000000", admobContainer);
        Analytics.sendScreen("act_ram_boost_admob_ad_show", false);
        // The remove-ads link is wired, and possibly shown, only on the AdMob path.
        removeAdsText.setOnClickListener(this);
        updateRemoveAdsVisibility();
    }

    private void updateRemoveAdsVisibility() {
        // Shown only when the prime package is missing and all three config and preference flags
        // allow it.
        if (!PackageUtils.isPackageInstalled("app.selravio.launcher.prime") &&
            AdConfig.isPrimeSettingsRemoveAds(context) &&
            CommonPrefs.isShowRemoveAdsTips(context.getApplicationContext()) &&
            AdConfig.isRamBoostRemoveAds(context)) {
            removeAdsText.setVisibility(VISIBLE);
            Analytics.sendScreen("show_ram_boost_remove_ads", false);
        } else {
            removeAdsText.setVisibility(GONE);
        }
    }

    public void showWithScale(final View view) {
        // Grows vertically from zero to full height, anchored at top centre, over 500 ms after a 1
        // s delay; fillAfter keeps the final state.
        ScaleAnimation shadeOutAnimation = new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
        shadeOutAnimation.setDuration(500);
        shadeOutAnimation.setFillAfter(true);
        shadeOutAnimation.setStartOffset(1000);
        shadeOutAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view becomes visible when the scaling actually starts, so it stays hidden
                // through the 1 s delay.
                view.setVisibility(VISIBLE);
            }
        });
        view.startAnimation(shadeOutAnimation);
    }

    @Override
    public void onClick(View v) {
        // Close defers to the listener if one is set, and the remove-ads link opens
        // RemoveADsActivity from this view's context.
        switch (v.getId()) {
        case R.id.iv_close:
            if (clickListener != null) {
                clickListener.onCardClick(v);
            }
            break;
        case R.id.tv_remove_ads:
            context.startActivity(new Intent(context, RemoveADsActivity.class));
            Analytics.sendScreen("click_ram_boost_remove_ads", false);
            break;
        default:
            break;
        }
    }

    public void setMyOnClickListener(ClickListener onClickListener) {
        clickListener = onClickListener;
    }

    public void setOnImageLoadedListener(ImageLoadedListener imageLoadedListener) {
        this.imageLoadedListener = imageLoadedListener;
    }

    /**
     * Of the MRAID native features, only opening the browser is handled; the other callbacks are
     * empty.
     */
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
            // Sends a VIEW intent for the URL and ignores any failure, such as no app being able
            // to handle it.
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        } catch (Exception ignore) {
        }
    }

    @Override
    public void mraidNativeFeatureStorePicture(String url) {
    }

    @Override
    public void mraidNativeFeatureSendSms(String url) {
    }

    /**
     * The controller's long values are widened to float for the ratio computed in updateProgress.
     */
    @Override
    public void onMemoryChanged(long freedMemory, long totalMemory, long currentMemory) {
        updateProgress( freedMemory, totalMemory, currentMemory);
    }

    /**
     * Receives the clicked view, which is either the close icon or a theme thumbnail.
     */
    public interface ClickListener {
        void onCardClick(View type);
    }

    public interface ImageLoadedListener {
    }

    /**
     * Bands: (0, 0.7) gives icon 3, [0.7, 0.8) icon 2 and [0.8, 1] icon 1; zero, negative, above-1
     * and NaN ratios return 0, which is not a valid resource id. Example: a ratio of 0.8 gives
     * freed_icon_1.
     */
    private int getIconForRatio(float ratio) {
        if (ratio > 0 && ratio < 0.7) {
            return R.drawable.freed_icon_3;
        } else if (ratio >= 0.7 && ratio < 0.8) {
            return R.drawable.freed_icon_2;
        } else if (ratio >= 0.8 && ratio <= 1) {
            return R.drawable.freed_icon_1;
        }
        return 0;
    }

    /**
     * Same first two bands as the icon; 0.8 and above, and any out-of-range value, fall through to
     * freed_text_3.
     */
    private int getTextForRatio(float ratio) {
        if (ratio > 0 && ratio < 0.7) {
            return R.string.freed_text_1;
        } else if (ratio >= 0.7 && ratio < 0.8) {
            return R.string.freed_text_2;
        }
        return R.string.freed_text_3;
    }
}
