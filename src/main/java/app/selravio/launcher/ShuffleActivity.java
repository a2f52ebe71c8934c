/*
 * Shows a shuffle panel that pairs a row of theme thumbnails with one native ad while a shuffle
 * animation plays. onCreate builds the views and reads the configured type in adjustLayoutHeight,
 * then loadAds starts either the theme fetch or one ad path. Each loader records its outcome in
 * the shared flags isThemeLoading, isAdLoading, themesEmpty and admobFailed. Results arrive
 * through Volley callbacks, ad listeners, a worker thread and ActivityHandler messages, and
 * showAdPanel or refreshViewState read those flags to choose what to show, hide, or whether to
 * finish. hideRefresh clears refreshEnabled, which stops later view updates until the refresh
 * button sets it again.
 */
package app.selravio.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.selravio.launcher.ad.facebook.loadingwidget.LoadingView;
import app.selravio.launcher.ad.widget.ShuffleAnimView;
import app.selravio.launcher.theme.ThemeObj;
import app.selravio.launcher.theme.bean.IThemeAdInfo;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.request.URLBuilder;
import app.selravio.launcher.theme.ui.ThemeDetailActivity;
import app.selravio.launcher.theme.ui.ThemeHelper;
import app.selravio.launcher.view.SafeImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.ads.NativeExpressAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.AdClickCallback;
import unnamed.AdConfig;
import unnamed.AdData;
import unnamed.AdError;
import unnamed.AdLoader;
import unnamed.AdObject;
import unnamed.AdmobAdListener;
import unnamed.AdmobRequest;
import unnamed.ActivityStartUtils;
import unnamed.AppConstants;
import unnamed.Analytics;
import unnamed.BitmapUtils;
import unnamed.CommonPrefs;
import unnamed.ConfigResponse;
import unnamed.LauncherPrefs;
import unnamed.Logger;
import unnamed.PackageUtils;
import unnamed.PrimeAppChecker;
import unnamed.SocialAppChecker;

public class ShuffleActivity extends Activity implements View.OnClickListener {
    /**
     * Delay in ms after which MESSAGE_AD_TIMEOUT reaches onAdTimeout and the pending ad counts as
     * failed; loadFacebookAd passes the same 8000 as a literal.
     */
    private static final int TIME_LOAD_ADMOB_AD = 8000;
    /**
     * Message codes dispatched by ActivityHandler; MESSAGE_SHOW_THUMB_ICON is sent by the theme
     * filter thread and ends in showAdPanel.
     */
    private static final int MESSAGE_SHOW_THUMB_ICON = 0;
    private static final int MESSAGE_AD_TIMEOUT = 1000;
    private static final int MESSAGE_HIDE_LOADING = 2000;
    private static final int MESSAGE_FINISH_ACTIVITY = 3000;
    /**
     * Ten minutes (600000 ms): a non-empty theme list fetched more recently than this is reused by
     * loadThemes instead of being requested again.
     */
    private static final long INTERVAL_FETCH_THEME = 600000L;
    /**
     * True from the start of an ad request until its success, failure or timeout; while it is set,
     * showThemes and showAdPanel return without touching the views.
     */
    protected boolean isAdLoading;
    private LinearLayout adActionLayout;
    private RelativeLayout contentLayout;
    private ImageView adCover;
    private TextView titleView;
    private TextView contentView;
    private TextView actionView;
    private TextView removeAdsView;
    private LinearLayout facebookAdLayout;
    private ShuffleAnimView loadingView;
    private long startTime;
    private ShuffleAnimView.ShuffleAnimViewListener animListener;
    private AdData facebookAd;
    private LoadingView coverLoading;
    private ProgressBar refreshProgress;
    private ImageView refreshBackground;
    private LinearLayout themeAboveLayout;
    /**
     * Thumbnail slots filled by showThemes: three from the upper row, plus three from the lower
     * row when the prime check passes in initViews.
     */
    private List<SafeImageView> themeImageViews;
    private NativeExpressAdView admobAdView;
    private AdmobRequest adRequest;
    /**
     * Set by loadThemes and cleared either on the filter thread in filterThemesAsync or by a
     * failed or empty response.
     */
    protected boolean isThemeLoading;
    private ImageLoader imageLoader;// 用于加载网络图片
    private String themeUrl;
    private GsonRequest<ThemeObj> themeRequest;
    protected ArrayList<IThemeAdInfo> themeList;
    /**
     * When true at the end of the shuffle animation, the activity finishes instead of revealing
     * the ad layout.
     */
    private boolean shouldFinish;
    private ActivityHandler handler;
    /**
     * Set once in onCreate; for config type 0 it chooses the Facebook ad over the AdMob view, and
     * it also decides whether releaseFacebookAd destroys the held ad.
     */
    private boolean adEnabled;
    /**
     * While false, refreshViewState and showAdPanel change nothing; hideRefresh clears it once a
     * result is shown and showRefresh sets it again.
     */
    private boolean refreshEnabled = true;
    private long themeFetchTime = 0;
    /**
     * 主题和广告初始状态都是为空的
     */
    protected boolean themesEmpty = true;
    /**
     * Set true by any ad failure or timeout, Facebook or AdMob alike, and false only by a
     * successful load.
     */
    protected boolean admobFailed = true;

    /**
     * Category passed to URLBuilder for both the list and image URLs, and to
     * ThemeHelper.filterApps.
     */
    private int themeType = 102;
    /**
     * Replaced in adjustLayoutHeight by the configured value; its type field selects the ad path
     * in loadAds, showAdPanel and releaseFacebookAd.
     */
    private ConfigResponse.ConfigItem themeState = AdConfig.DEFAULT_AD_TYPE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuffle);
        initViews();
        // adEnabled must be set before adjustLayoutHeight, which reads it for type 0 and also
        // loads the themeState that loadAds then uses.
        adEnabled = SocialAppChecker.isSocialAppInstalled();
        adjustLayoutHeight();
        loadAds();
        Analytics.sendScreen("act_shuffle_icon_click", false);
        loadingView.startAnim();
    }

    /**
     * 根据配置开始加载内容
     */
    private void loadAds() {
        // prime版本，不需要加载任何广告
        if (PrimeAppChecker.getInstance().isPrimeInstalled()) {
            // Themes only: no ad request is made, so admobFailed keeps its value and, on a first
            // run, showAdPanel hides the ad views once the themes arrive.
            this.loadThemes();
        } else {
            // Type 0 picks Facebook when adEnabled is true and AdMob otherwise; type 1 only waits
            // in startAdLoading; 2 is AdMob and 3 is Facebook. Any other type starts nothing.
            if (themeState.type == 0) {
                if (adEnabled) {
                    this.loadFacebookAd();
                } else {
                    this.loadAdmobAd();
                }
            } else if (themeState.type == 1) {
                this.startAdLoading();
            } else if (themeState.type == 2) {
                this.loadAdmobAd();
            } else if (themeState.type == 3) {
                this.loadFacebookAd();
            }
        }
    }

    /**
     * 根据配置调整contentLayout的高度
     */
    private void adjustLayoutHeight() {
        // themeState is read here, not in loadAds, so this must run first. Type 1 gets 179dp; type
        // 3, and type 0 with adEnabled, get 150dp; type 2 and type 0 without adEnabled keep the
        // layout's own height.
        themeState = AdConfig.getShuffleNativeAdType(this);
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        if (themeState.type == 0) {
            if (adEnabled) {
                params.height = DimenUtils.dp2px(150);
            }
        } else if (themeState.type == 1) {
            params.height = DimenUtils.dp2px(179);
        } else if (themeState.type == 3) {
            params.height = DimenUtils.dp2px(150);
        }
        contentLayout.setLayoutParams(params);
    }

    /**
     * 初始化程序所有view对象
     */
    public void initViews() {

        themeImageViews = new ArrayList<SafeImageView>();
        themeUrl = URLBuilder.buildURL(themeType);
        coverLoading = (LoadingView) findViewById(R.id.view_cover_loading);
        refreshProgress = (ProgressBar) findViewById(R.id.progress_refresh);
        refreshBackground = (ImageView) findViewById(R.id.img_refresh_background);

        adActionLayout = (LinearLayout) findViewById(R.id.layout_ad_action);
        removeAdsView = (TextView) findViewById(R.id.tv_remove_ads);
        removeAdsView.setOnClickListener(this);
        themeAboveLayout = (LinearLayout) findViewById(R.id.layout_theme_above);
        // Expects the upper row to hold at least three RelativeLayout children, each with its
        // SafeImageView at index 0.
        for (int i = 0; i < 3; i++) {
            RelativeLayout layout = (RelativeLayout) themeAboveLayout
                    .getChildAt(i);
            themeImageViews.add((SafeImageView) layout.getChildAt(0));
        }
        refreshBackground.setOnClickListener(this);
        loadingView = (ShuffleAnimView) findViewById(R.id.loadView);
        adCover = (ImageView) findViewById(R.id.img_ad_cover);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        actionView = (TextView) findViewById(R.id.tv_action);
        facebookAdLayout = (LinearLayout) findViewById(R.id.layout_facebook_ad);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        // Reference point for the 2-second minimum animation time kept by showAdmobAd, showAdInfo
        // and finishIfEmpty.
        startTime = System.currentTimeMillis();
        animListener = new ShuffleAnimView.ShuffleAnimViewListener() {

            @Override
            public void onAnimFinish() {
                // At the end of the animation the activity either closes or hides the animation
                // and reveals the Facebook ad layout.
                if (shouldFinish) {
                    finish();
                } else {
                    showAdCover();
                }
            }
        };
        loadingView.setShuffleAnimViewListener(animListener);
        admobAdView = (NativeExpressAdView) findViewById(R.id.admob_ad);
        // Every result callback removes the pending timeout message so that onAdTimeout cannot
        // overwrite the result later.
        admobAdView.setAdListener(new AdmobAdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                handler.removeMessages(MESSAGE_AD_TIMEOUT);
                isAdLoading = false;
                admobFailed = true;
                // On failure refreshViewState chooses between the empty message and the themes; on
                // success showAdPanel shows the ad once nothing is still loading.
                refreshViewState();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                handler.removeMessages(MESSAGE_AD_TIMEOUT);
                isAdLoading = false;
                admobFailed = false;
                showAdPanel();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        // The prime case adds the lower row's three slots, for six in all, and hides every ad
        // view.
        if (PrimeAppChecker.getInstance().isPrimeInstalled()) {
            LinearLayout belowLayout = (LinearLayout) findViewById(R.id.layout_theme_below);
            belowLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < 3; i++) {
                RelativeLayout layout = (RelativeLayout) belowLayout
                        .getChildAt(i);
                themeImageViews.add((SafeImageView) layout.getChildAt(0));
            }
            adActionLayout.setVisibility(View.GONE);
            admobAdView.setVisibility(View.GONE);
            removeAdsView.setVisibility(View.GONE);
        }

        adRequest = new AdmobRequest.Builder().build();
        imageLoader = new ImageLoader(LauncherApp.getRequestQueue(), BitmapUtils.getBitmapCache());
        // Created last; the listeners above only touch the handler when their callbacks arrive,
        // and loadAds runs after initViews has finished.
        handler = new ActivityHandler(this);
    }

    private void showAdCover() {
        // Called from onAnimFinish: the animation gives way to the Facebook ad layout.
        loadingView.setVisibility(View.GONE);
        facebookAdLayout.setVisibility(View.VISIBLE);
    }

    public void loadThemes() {
        isThemeLoading = true;
        // Refetches when no themes are held or the last fetch is older than INTERVAL_FETCH_THEME.
        // For example, a non-empty list fetched 5 minutes ago skips the request and is only
        // filtered again.
        if (themeList == null || themeList.size() == 0
                || System.currentTimeMillis() - themeFetchTime > INTERVAL_FETCH_THEME) {
            themeRequest = new GsonRequest<ThemeObj>(themeUrl, ThemeObj.class,
                    null, new Response.Listener<ThemeObj>() {

                        @Override
                        public void onResponse(ThemeObj themeObj) {
                            // Stamped even when the body has no data; fillThemeList then leaves
                            // the list empty, and an empty list forces a refetch on the next call.
                            themeFetchTime = System.currentTimeMillis();
                            fillThemeList(themeObj);
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            isThemeLoading = false;
                            themesEmpty = true;
                            refreshViewState();
                        }
                    });
            // 配置重试规则，最多重试2次，从2500ms开始
            themeRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1f));
            LauncherApp.getInstance().getRequestQueue().add(themeRequest);
        } else {
            filterThemes();
        }
    }

    private void fillThemeList(ThemeObj themeObj) {
        if (themeList == null) {
            themeList = new ArrayList<IThemeAdInfo>();
        }
        // The list is cleared before the null check. A response with no data leaves it empty and
        // is handled like a failed request.
        themeList.clear();
        if (themeObj == null || themeObj.data == null) {
            isThemeLoading = false;
            themesEmpty = true;
            refreshViewState();
            return;
        }

        // Copies every entry of the response array, in order, into the shared themeList.
        for (int i = 0; i < themeObj.data.length; i++) {
            themeList.add(themeObj.data[i]);
        }
        filterThemes();
    }

    private void filterThemes() {
        // themeList is non-null here: fillThemeList creates it, and the reuse branch in loadThemes
        // requires a non-empty list.
        filterThemesAsync(themeList, handler);
    }

    /**
     * 异步处理所有主题
     */
    protected void filterThemesAsync(final ArrayList<IThemeAdInfo> themes,
                                     final Handler handler) {
        // Filtering runs on a worker thread. Its result reaches the views only through
        // MESSAGE_SHOW_THUMB_ICON, which the handler created in onCreate handles on the main
        // thread by calling showAdPanel.
        new Thread() {

            @Override
            public void run() {
                Logger.logTagged("ThemeActivity", "wait finish");
                ThemeHelper.filterApps(themeType, themes);
                isThemeLoading = false;
                // themesEmpty becomes false whatever size the filtered list has; showThemes
                // handles a list shorter than the slots.
                themesEmpty = false;
                handler.sendEmptyMessage(MESSAGE_SHOW_THUMB_ICON);
            }
        }.start();
    }

    /**
     * 显示主题
     */
    protected void showThemes() {
        if (isAdLoading) {
            return;
        }
        themeAboveLayout.setVisibility(View.VISIBLE);
        // With fewer themes than slots, the theme row is made visible but no image is filled, and
        // the refresh and loading states are still cleared.
        if (themeList.size() < themeImageViews.size()) {
            hideRefresh();
            hideLoadingAnim();
            return;
        }
        // Random start for a window of consecutive themes, one per slot. For example, 10 themes
        // and 3 slots give an offset from 0 to 7, showing items offset to offset+2.
        int offset = new Random().nextInt(themeList.size()
                - themeImageViews.size() + 1);
        for (int i = 0; i < themeImageViews.size(); i++) {
            // Every element is cast to ThemeObj.ThemeData, the element type that fillThemeList
            // copies from the response.
            final ThemeObj.ThemeData themeData = (ThemeObj.ThemeData) themeList.get(offset + i);
            final SafeImageView view = themeImageViews.get(i);
            // A missing image URL is built from the image base for themeType plus cin and stored
            // back on the item, so later passes reuse it.
            if (TextUtils.isEmpty(themeData.baseUrl)) {
                themeData.baseUrl = URLBuilder.buildImgURL(themeType)
                        + themeData.cin;
            }
            // 用作防止view复用
            view.setTag(themeData.baseUrl);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Downloaded themes open the detail screen; the rest open the market page for
                    // the package in n.
                    if (themeData.isDownLoad()) {
                        ThemeDetailActivity.start(ShuffleActivity.this,
                                themeData);
                    } else {
                        ActivityStartUtils.openMarketPageWithReferrer(
                                themeData.n,
                                AppConstants.FolderNames.appFolder);
                    }
                    Analytics.sendScreen(
                            "act_click_shuffle_theme", false);
                }
            });
            imageLoader.get(themeData.baseUrl, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer container,
                                       boolean arg1) {
                    if (null == container) {
                        return;
                    }
                    // Drops a late bitmap when a later showThemes call has bound this slot to
                    // another URL.
                    if (!view.getTag().equals(themeData.baseUrl)) {
                        return;
                    }
                    // Volley first calls onResponse at once with a null bitmap when the image is
                    // not cached, which blanks the slot until the real bitmap arrives.
                    view.setImageBitmap(container.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError arg0) {

                }
            });
            Analytics.sendScreen("act_show_shuffle_theme",
                    false);
        }
        hideRefresh();
        hideLoadingAnim();
    }

    /**
     * 根据主题和广告的加载结果刷新界面
     */
    protected void refreshViewState() {
        if (!refreshEnabled) {
            return;
        }

        // Order matters. Empty on both sides comes first; then no themes with the ad settled hides
        // only the theme row; then a failed ad with the themes settled hides the ad views and
        // shows themes. While either side is still loading, nothing changes, and that side's
        // callback arrives later.
        if (themesEmpty && admobFailed) {
            // 显示礼物盒空消息
            showEmptyMessage();
        } else if (themesEmpty && !isAdLoading) {
            // 显示广告，禁用主题
            themeAboveLayout.setVisibility(View.GONE);
        } else if (admobFailed && !isThemeLoading) {
            // 显示主题，禁用广告
            adActionLayout.setVisibility(View.GONE);
            admobAdView.setVisibility(View.GONE);
            removeAdsView.setVisibility(View.GONE);
            showThemes();
        }
    }

    /**
     * 收不到主题，也收不到广告的时候，展示消息
     */
    private void showEmptyMessage() {
        // The toast shows at once; finishIfEmpty then closes the activity, waiting out the
        // 2-second minimum if needed.
        Toast.makeText(this, R.string.empty_gift_box, Toast.LENGTH_SHORT)
                .show();
        hideRefresh();
        finishIfEmpty();
    }

    /**
     * 加载FaceBook广告
     */
    public void loadFacebookAd() {
        // The timeout is armed before the request, so a loader that never calls back still ends in
        // onAdTimeout after 8 s.
        handler.sendEmptyMessageDelayed(MESSAGE_AD_TIMEOUT, 8000);
        isAdLoading = true;
        AdLoader.getInstance().loadShuffleAds(this, new AdLoader.AdLoadListener() {

            @Override
            public void onAdLoadSuccess(List<AdData> list) {
                handler.removeMessages(MESSAGE_AD_TIMEOUT);
                if (null != list && list.size() != 0) {
                    // Only the first ad in the list is kept.
                    AdData facebookAd = list.get(0);
                    facebookAd.setAdClickCallback(new AdClickCallback() {
                        @Override
                        public void onAdClicked(AdObject ad) {
                            Analytics
                                    .sendScreen("act_shuffle_facebook_ad_click", false);
                        }

                    });
                    // An ad already held, for example from an earlier refresh, is destroyed before
                    // it is replaced.
                    if (ShuffleActivity.this.facebookAd != null) {
                        ShuffleActivity.this.facebookAd.destroy();
                    }
                    ShuffleActivity.this.facebookAd = facebookAd;
                    isAdLoading = false;
                    admobFailed = false;
                    showAdPanel();
                } else {
                    isAdLoading = false;
                    admobFailed = true;
                    refreshViewState();
                }
            }

            @Override
            public void onAdLoadError(AdError adError) {
                handler.removeMessages(MESSAGE_AD_TIMEOUT);
                isAdLoading = false;
                admobFailed = true;
                refreshViewState();
            }
        });
    }

    /**
     * 顺序显示广告 要显示的情况
     * 1、fb广告成功加载，而且当前没有主题在加载
     * 2、主题成功加载，当前没有广告在加载
     * 除此之外的情况均不需要显示任何内容，都是需要等待加载结果
     */
    private void showAdPanel() {
        // Returns until both loaders have settled, so whichever of the theme thread and a
        // successful ad load finishes last does the rendering.
        if (isThemeLoading || isAdLoading) {
            return;
        }
        if (!refreshEnabled) {
            // 不再显示广告
            return;
        }
        if (!themesEmpty) {
            showThemes();
        } else {
            // 隐藏图标
            themeAboveLayout.setVisibility(View.GONE);
        }
        // The type dispatch mirrors loadAds, so the panel shown matches the request that was made.
        if (!admobFailed) {
            if (themeState.type == 0) {
                if (adEnabled) {
                    this.showFacebookAd();
                } else {
                    this.showAdmobAd();
                }
            } else if (themeState.type == 1) {
                this.showInstallAction();
            } else if (themeState.type == 2) {
                this.showAdmobAd();
            } else if (themeState.type == 3) {
                this.showFacebookAd();
            }
        } else {
            // A failed ad hides the action area, the AdMob view and the remove-ads link together.
            adActionLayout.setVisibility(View.GONE);
            admobAdView.setVisibility(View.GONE);
            removeAdsView.setVisibility(View.GONE);
        }
    }

    private void showFacebookAd() {
        // Also covers the case where showAdPanel is reached for type 0 or 3 without a held ad.
        if (isThemeLoading || facebookAd == null) {
            return;
        }
        adActionLayout.setVisibility(View.VISIBLE);
        admobAdView.setVisibility(View.GONE);
        updateRemoveAds();
        showAdInfo(facebookAd.getTitle(), facebookAd.getBody(), facebookAd.getCoverImage()
                .getUrl());
        actionView.setText(facebookAd.getCallToAction());
        // The action layout, rather than only the button, is handed to the ad object.
        facebookAd.registerViewForInteraction(adActionLayout);
        Analytics.sendScreen(
                "act_shuffle_facebook_ad_show", false);
    }

    /**
     * 开始加载  下面广告
     */
    public void startAdLoading() {
        if (!LauncherPrefs.shouldPromptSetDefault(getApplicationContext())) {
            // No ad is due yet: it counts as failed at once, so the box still shows its result.
            admobFailed = true;
            refreshViewState();
            return;
        }
        // For config type 1, no request is sent here, so the 8 s timeout message is what ends this
        // wait and marks the ad as failed.
        handler.sendEmptyMessageDelayed(MESSAGE_AD_TIMEOUT, TIME_LOAD_ADMOB_AD);
        // Nothing clears this flag except the timeout message, which then marks the ad as failed.
        isAdLoading = true;
    }

    /**
     * 显示 下载线上包
     */
    private void showInstallAction() {
        if (isThemeLoading) {
            return;
        }
        // Only the action text is set here; the title, content and cover are left as they are.
        adActionLayout.setVisibility(View.VISIBLE);
        admobAdView.setVisibility(View.GONE);
        updateRemoveAds();
        actionView.setText(R.string.install);
    }

    private void loadAdmobAd() {
        // The timeout is armed first; the listener set in initViews cancels it on either result.
        handler.sendEmptyMessageDelayed(MESSAGE_AD_TIMEOUT, TIME_LOAD_ADMOB_AD);
        isAdLoading = true;
        admobAdView.a(adRequest);
    }

    private void showAdmobAd() {
        adActionLayout.setVisibility(View.GONE);
        admobAdView.setVisibility(View.VISIBLE);
        updateRemoveAds();
        long currentTime = System.currentTimeMillis();
        long difference = currentTime - startTime;
        // Keeps the animation visible for at least 2 s from startTime. For example, an ad ready at
        // 1200 ms schedules MESSAGE_HIDE_LOADING 800 ms later; at 2000 ms or more it stops at
        // once.
        if (difference < 2000) {
            handler.sendEmptyMessageDelayed(MESSAGE_HIDE_LOADING,
                    2000 - difference);
        } else {
            loadingView.stopAnim();
        }
        hideRefresh();
    }

    private void updateRemoveAds() {
        // The link shows only when the prime package is absent and all three config and preference
        // checks pass; each showing sends an analytics event.
        if (!PackageUtils
                .isPackageInstalled("app.selravio.launcher.prime")
                && AdConfig.isPrimeSettingsRemoveAds(this)
                && CommonPrefs.isShowRemoveAdsTips(getApplication())
                && AdConfig.isShuffleRemoveAds(this)) {
            removeAdsView.setVisibility(View.VISIBLE);
            Analytics.sendScreen(
                    "show_shuffle_remove_ads", false);
        } else {
            removeAdsView.setVisibility(View.GONE);
        }
    }

    /**
     * 收不到主题，也收不到FB广告时调用
     */
    private void finishIfEmpty() {
        long currentTime = System.currentTimeMillis();
        long difference = currentTime - startTime;
        // Under 2 s since start, finish is posted for the remainder and runs whatever the layout
        // state is. Otherwise the animation stops, and the activity closes only if the Facebook
        // layout was never revealed.
        if (difference < 2000) {
            handler.sendEmptyMessageDelayed(MESSAGE_FINISH_ACTIVITY,
                    2000 - difference);
        } else {
            loadingView.stopAnim();
            if (facebookAdLayout.getVisibility() == View.GONE) {
                finish();
            }
        }
    }

    public void showAdInfo(String title, String content, final String imageUrl) {
        long currentTime = System.currentTimeMillis();
        long difference = currentTime - startTime;
        // Same 2-second minimum as in showAdmobAd: a late result stops the animation at once, an
        // early one schedules it for the remainder.
        if (difference < 2000) {
            handler.sendEmptyMessageDelayed(MESSAGE_HIDE_LOADING,
                    2000 - difference);
        } else {
            loadingView.stopAnim();
        }
        // The cover stays hidden, with the loading indicator in its place, until a bitmap for the
        // current URL arrives.
        adCover.setVisibility(View.GONE);
        titleView.setText(title);
        contentView.setText(content);
        if (TextUtils.isEmpty(imageUrl)) {
            coverLoading.setVisibility(View.GONE);
        } else {
            coverLoading.setVisibility(View.VISIBLE);
            // The tag marks which URL the cover currently wants, so that responses for older calls
            // are ignored.
            adCover.setTag(imageUrl);
            imageLoader.get(imageUrl, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                    // The tag is compared by reference with the same String object stored above,
                    // so only this call's String matches. The immediate null-bitmap response
                    // leaves the indicator showing.
                    if (response.getBitmap() != null
                            && imageUrl == adCover.getTag()) {
                        coverLoading.setVisibility(View.GONE);
                        adCover.setVisibility(View.VISIBLE);
                        adCover.setImageBitmap(response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // A failed load hides the indicator but keeps the cover hidden, leaving only
                    // the text.
                    if (imageUrl == adCover.getTag()) {
                        coverLoading.setVisibility(View.GONE);
                    }
                }
            });
        }

        hideRefresh();
    }

    private void hideRefresh() {
        refreshEnabled = false;
        // Swaps the progress spinner back to the refresh button.
        refreshProgress.setVisibility(View.GONE);
        refreshBackground.setVisibility(View.VISIBLE);
    }

    /**
     * 广告加载超时后的处理
     */
    private void onAdTimeout() {
        // Reached only if no ad callback removed the message within the delay; it has the same
        // effect as an ad failure.
        isAdLoading = false;
        admobFailed = true;
        refreshViewState();
    }

    private void hideLoadingAnim() {
        loadingView.stopAnim();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_refresh_background) {
            // showRefresh sets refreshEnabled again before loadAds, so the new results can update
            // the views; flags left by the previous run, such as themesEmpty, are kept.
            showRefresh();
            loadAds();
            Analytics.sendScreen("act_shuffle_refresh_click", false);
        } else if (v.getId() == R.id.tv_remove_ads) {
            Intent intent = new Intent(this, RemoveADsActivity.class);
            startActivity(intent);
            Analytics.sendScreen("click_shuffle_remove_ads", false);
        }
    }

    private void showRefresh() {
        refreshEnabled = true;
        refreshBackground.setVisibility(View.GONE);
        refreshProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Releases the held ad before the framework tears the activity down.
        releaseFacebookAd();
        super.onDestroy();
    }

    private void releaseFacebookAd() {
        // The held ad is destroyed if adEnabled was true when the activity was created, or if
        // config type 3 loaded it.
        if (adEnabled || themeState.type == 3) {
            if (facebookAd != null) {
                facebookAd.destroy();
            }
        }
    }

    /**
     * Holds the activity weakly, so queued delayed messages of up to 8 s do not keep it reachable;
     * once it has been collected, messages are dropped.
     */
    static class ActivityHandler extends Handler {

        private WeakReference<ShuffleActivity> activityRef;

        public ActivityHandler(ShuffleActivity activity) {
            activityRef = new WeakReference<ShuffleActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ShuffleActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Each code maps to one activity method; unknown codes are ignored.
            switch (msg.what) {
                case MESSAGE_SHOW_THUMB_ICON:
                    activity.showAdPanel();
                    break;
                case MESSAGE_AD_TIMEOUT:
                    activity.onAdTimeout();
                    break;
                case MESSAGE_HIDE_LOADING:
                    activity.hideLoadingAnim();
                    break;
                case MESSAGE_FINISH_ACTIVITY:
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    }
}
