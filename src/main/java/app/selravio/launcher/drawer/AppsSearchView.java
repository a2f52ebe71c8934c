/*
 * Runs the launcher's full-screen app search panel. The panel holds a text box whose changes are
 * debounced and filtered against the visible apps, a recent and hot apps area with a RAM boost
 * icon, popular search terms fetched page by page, a recommended-apps ad grid that exists only
 * when DEBUG is set, and banner and rectangle ad slots. show chooses whether the keyboard opens
 * and calls enterSearchMode, which clears the text, refills the app adapters from InfoListHelper
 * and starts the loads. Each text change ends in filterApps, which runs AppsAdapter's filter on
 * the UI thread and switches between the recent view and the results view. Taps in any app grid go
 * through onAppClicked, and long presses open an app-info or uninstall popup. searchVisible gates
 * the refresh paths, so work queued for later is skipped once hide has run.
 */
package app.selravio.launcher.drawer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.actionicon.view.RamBoosterAnimationView;
import app.selravio.launcher.ad.facebook.loadingwidget.LoadingView;
import app.selravio.launcher.datamode.LauncherModel;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.request.VolleyRequestQueue;
import app.selravio.launcher.view.ActionIconTextView;
import app.selravio.launcher.view.PagedViewIcon;
import app.selravio.launcher.widgetdiy.view.CustomNetworkImageView;

import com.velrilix.adxlib.AdxAdListener;
import com.velrilix.adxlib.AdxBannerView;
import com.velrilix.adxlib.adx.AdxLoader;
import com.velrilix.adxlib.mraid.MRAIDNativeFeatureListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AdConfig;
import unnamed.AdManager2;
import unnamed.AdRequestConfig;
import unnamed.ApkAdAdapter;
import unnamed.ApkAdInfo;
import unnamed.ApkAdRequester;
import unnamed.AppInfo2;
import unnamed.Analytics;
import unnamed.ConfigResponse;
import unnamed.DebugFlags;
import unnamed.ErrorLog;
import unnamed.BitmapMemoryCache;
import unnamed.InfoListHelper;
import unnamed.LauncherPrefs;
import unnamed.PackageUtils;
import unnamed.PopularSearchApi;
import unnamed.PopularSearchesAdapter;
import unnamed.PrimeAppChecker;
import unnamed.RamBoosterPopup;
import unnamed.RegionUtils;
import unnamed.SearchApkAdInfos;
import unnamed.SocialAppChecker;
import unnamed.StateListData;
import unnamed.TextFormatter;
import unnamed.ThemeAdController;
import unnamed.NetworkUtils;
import unnamed.BitmapUtils;
import unnamed.RoundedIconBuilder;
import unnamed.Utils;

/**
 * Implements SearchView.OnCloseListener only to return true from onClose. Implements
 * MRAIDNativeFeatureListener so both ad views can forward MRAID requests here, and of those
 * requests only opening a browser does anything.
 */
public class AppsSearchView extends FrameLayout implements SearchView.OnCloseListener, MRAIDNativeFeatureListener {
    private static final String TAG = "AppsSearchView";
    /**
     * When true, initViews creates the recommend-apps adapter and enterSearchMode loads
     * recommended ads. When false, recommendAppsAdapter stays null and the region and ad-type
     * branch runs instead.
     */
    private static final boolean DEBUG = DebugFlags.DEBUG;
    private Launcher launcher;
    /**
     * Set true by showSearch and false by hide. refreshRecentApps and refreshSearchResults return
     * early while it is false.
     */
    private boolean searchVisible = false;

    private Animation rotateAnimation;
    private ImageView backButton;
    private ImageView refreshButton;
    private TextView cancelButton;

    private EditText searchEditText;
    private TextView appLabelView;
    private com.android.volley.toolbox.ImageLoader imageLoader;

    private LinearLayout recentAppsLayout;
    private GridView recentAppsGrid;
    private AppsAdapter recentAppsAdapter;

    private GridView searchResultGrid;
    private AppsAdapter searchAdapter;

    private ScrollView recommendScrollView;

    private LinearLayout recommendAppsLayout;
    private TextView recommendAppsLabel;
    private GridView recommendAppsGrid;
    /**
     * The pending debounce timer. Each text change cancels it and replaces it. The task clears it
     * when it fires, but only if no newer timer has taken its place.
     */
    private Timer searchTimer;
    private ApkAdAdapter recommendAppsAdapter;
    /**
     * The last query applied by filterApps, normalized to "" rather than null. openSearchUrl and
     * showSearchResults read it, so it can trail the typed text until the pending filter has run.
     */
    private String searchText;

    /**
     * Starts as the default type and is replaced in enterSearchMode only on the non-DEBUG,
     * non-prime path with network available.
     */
    private ConfigResponse.ConfigItem appStyle = AdConfig.DEFAULT_AD_TYPE;
    private TextView searchTextView;
    /**
     * Created on the first filterApps run and reused for every later filter request.
     */
    private Filter.FilterListener filterListener;
    /**
     * Built once by initAdConfig, the first time a search ad type of 2, 5 or 6 is seen.
     */
    private AdRequestConfig recommendConfig;
    private GridView popularSearchesGrid;
    private PopularSearchesAdapter popularSearchesAdapter;

    /**
     * Page index sent to PopularSearchApi. It is post-incremented on each request, and reset to 0
     * when it passes 1000 or when a response does not hold exactly six terms.
     */
    private int popularSearchPage;

    private SearchViewListener searchViewListener;

    private TextView popularSearchesLabel;
    private FrameLayout adBannerContainer;
    private FrameLayout adRectContainer;
    private LinearLayout recentAndRecommendLayout;

    private GridView hotAppsGrid;
    private LinearLayout popularSearchesLayout;
    private LinearLayout hotAppsLayout;
    private AppsAdapter hotAppsAdapter;
    private RamBoosterPopup ramBoosterPopup;

    private LoadingView loadingView;
    private CustomNetworkImageView adIconView;
    private RelativeLayout adActionLayout;
    private TextView adTitleView;
    private TextView adContentView;
    private ImageView adCoverView;
    /**
     * Together with touchStartY and touchCurrentY, tracks one vertical gesture in
     * onInterceptTouchEvent, so the keyboard is hidden at most once per gesture.
     */
    private boolean dragging;
    private float touchStartY;
    private float touchCurrentY;

    /**
     * Replaced by a newly inflated view on every loadBannerAd call. It is added to
     * adBannerContainer only when its load succeeds.
     */
    public com.velrilix.adxlib.AdxBannerView adBannerView;
    public com.velrilix.adxlib.AdxBannerView adRectView;

    private AdxLoader bannerLoader;
    private AdxLoader rectLoader;

    /**
     * The most recent popup built by showAppMenu. Its item listener dismisses it after any choice.
     */
    private ListPopupWindow appMenu;

    public AppsSearchView(final Context context) {
        this(context, null);
    }

    /**
     * The context is cast straight to Launcher, so this view can only live in a Launcher activity.
     * The layout's children are inflated here so that initViews, run from onFinishInflate, can
     * find them by id.
     */
    public AppsSearchView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        launcher = (Launcher) context;
        inflate(context, R.layout.drawer_search, this);
        // The image loader shares the theme image request queue and the bitmap cache from
        // BitmapUtils.
        imageLoader = new com.android.volley.toolbox.ImageLoader(VolleyRequestQueue.getIns(context).getImagesThemeRequestQueue(), BitmapUtils.getBitmapCache());
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Only in DEBUG builds: when focus comes back, the recommend grid is re-notified so it
        // redraws. The null check covers focus arriving before initViews has run.
        if (DEBUG) {
            if (hasWindowFocus && recommendAppsAdapter != null) {
                recommendAppsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Looks up every child and gives the search, recent and hot grids the same click path
     * (onAppClicked) and long-press path (showAppMenu). It also wires the back, cancel,
     * search-line and refresh controls, the popular-term grid and the DEBUG-only recommend grid,
     * and finishes with the hot apps row.
     */
    private void initViews() {
        initSearchBox();
        searchResultGrid = (GridView) findViewById(R.id.search_result);
        searchAdapter = new AppsAdapter(getContext());
        // getAllApps returns null and setItems only clears on null, so the results grid starts
        // empty until the first filter pass publishes items.
        searchAdapter.setItems(searchAdapter.getAllApps());
        searchAdapter.setItemListener(new AppsAdapter.ItemClickListener() {

            @Override
            public void onItemClick(final View view, final int position) {
                // The position is resolved against the adapter's current items, which a finished
                // filter pass may have replaced.
                onAppClicked(view, searchAdapter.getAppInfo(position));
            }

            @Override
            public void onItemLongClick(final View view, final int position) {
                showAppMenu(view, searchAdapter.getAppInfo(position));
            }
        });
        searchResultGrid.setAdapter(searchAdapter);
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Back and cancel both hide the panel through the launcher. showSearch decides
                // which of the two buttons is visible.
                launcher.hideAppsSearch();
            }
        });
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {
                launcher.hideAppsSearch();
            }
        });
        searchTextView = (TextView) findViewById(R.id.search_text_tv);
        searchTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Tapping the "search for" line sends the current query to the configured web
                // search. An empty query does nothing because openSearchUrl returns early.
                openSearchUrl(searchText);
            }
        });
        appLabelView = (TextView) findViewById(R.id.app_label_tv);
        recentAppsLayout = (LinearLayout) findViewById(R.id.layout_recent_apps);
        recentAppsGrid = (GridView) findViewById(R.id.recent_apps_grid);
        recentAppsAdapter = new AppsAdapter(getContext());

        recentAppsAdapter.setItemListener(new AppsAdapter.ItemClickListener() {

            @Override
            public void onItemClick(final View view, final int position) {
                onAppClicked(view, recentAppsAdapter.getAppInfo(position));
            }

            @Override
            public void onItemLongClick(final View view, final int position) {
                showAppMenu(view, recentAppsAdapter.getAppInfo(position));
            }
        });
        recentAppsGrid.setAdapter(recentAppsAdapter);
        recentAndRecommendLayout = (LinearLayout) findViewById(R.id.recent_and_recommend_apps_lyt);
        recommendScrollView = (ScrollView) findViewById(R.id.scroll_view_recommend_apps);
        popularSearchesLabel = (TextView) findViewById(R.id.popular_searches_label_tv);
        popularSearchesGrid = (GridView) findViewById(R.id.popular_searches);
        popularSearchesLayout = (LinearLayout) findViewById(R.id.layout_popular_searches);
        refreshButton = (ImageView) findViewById(R.id.img_popular_searches_refresh);
        popularSearchesAdapter = new PopularSearchesAdapter(getContext());
        popularSearchesGrid.setAdapter(popularSearchesAdapter);

        refreshButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {
                // The spin started here is stopped by loadPopularSearches on success, on a short
                // result and on error alike.
                startRefreshAnimation();
                loadPopularSearches();
                Analytics.sendScreen("act_popular_searches_refresh_click", false);
            }
        });
        popularSearchesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assumes the popular-search adapter's item views are TextViews, and uses the
                // shown term as the query.
                TextView textView = (TextView) view;
                PopularSearchApi.openPopularSearch(textView.getText().toString(), getContext());
                Analytics.sendScreen("act_popular_searches_click", false);

            }
        });
        recommendAppsLayout = (LinearLayout) findViewById(R.id.layout_recommend_apps);
        recommendAppsLabel = (TextView) findViewById(R.id.recommend_apps_label_tv);
        recommendAppsGrid = (GridView) findViewById(R.id.recommend_apps_grid);
        // The recommend grid is wired only in DEBUG. Elsewhere recommendAppsAdapter stays null and
        // loadRecommendApps is never called.
        if (DEBUG) {
            recommendAppsAdapter = new ApkAdAdapter(getContext());
            recommendAppsGrid.setAdapter(recommendAppsAdapter);
            recommendAppsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // Reads the ad before handing the click to the adapter, then records the click
                    // against that ad's package.
                    ApkAdInfo appAd = recommendAppsAdapter.getAd(position);
                    recommendAppsAdapter.onItemClick(position);
                    trackAdClick(appAd);
                }
            });
        }
        adActionLayout = (RelativeLayout) findViewById(R.id.layout_ad_action);
        adCoverView = (ImageView) findViewById(R.id.img_ad_cover);
        adIconView = (CustomNetworkImageView) findViewById(R.id.img_ad_icon);
        adContentView = (TextView) findViewById(R.id.tv_ad_content);
        adTitleView = (TextView) findViewById(R.id.tv_ad_title);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        adBannerContainer = (FrameLayout) findViewById(R.id.adContainer);
        adRectContainer = (FrameLayout) findViewById(R.id.adRectContainer);

        initHotApps();
    }

    /**
     * Each call inflates a fresh banner view and a new loader. The listener is attached before
     * loadAd so that onLoaded or onError reach the caller. The view is not placed in the hierarchy
     * until the caller's onLoaded adds it.
     */
    protected void loadBannerAd(AdxAdListener adl) {
        adBannerView = (AdxBannerView) LayoutInflater.from(launcher)
                .inflate(R.layout.adx_banner_layout, null);
        adBannerView.setCid("909");
        adBannerView.setMraidNativeFeatureListener(this);
        bannerLoader = new AdxLoader(launcher);
        adBannerView.setAdxAdListener(adl);
        adBannerView.loadAd(bannerLoader);
    }

    /**
     * Same sequence as loadBannerAd, for the rectangle slot with its own layout, id and loader.
     */
    protected void loadRectAd(AdxAdListener adl) {
        adRectView = (AdxBannerView) LayoutInflater.from(launcher)
                .inflate(R.layout.adx_rect_layout, null);
        adRectView.setCid("908");
        adRectView.setMraidNativeFeatureListener(this);
        rectLoader = new AdxLoader(launcher);
        adRectView.setAdxAdListener(adl);
        adRectView.loadAd(rectLoader);
    }

    /**
     * Shows the hot apps row and routes its icon taps and long presses like the other grids. It
     * then styles the RAM boost icon as 12sp black text.
     */
    private void initHotApps() {
        hotAppsLayout = (LinearLayout) findViewById(R.id.layout_hot_apps);
        hotAppsGrid = (GridView) findViewById(R.id.hot_apps_grid);
        hotAppsLayout.setVisibility(VISIBLE);
        hotAppsAdapter = new AppsAdapter(getContext());
        hotAppsGrid.setAdapter(hotAppsAdapter);
        hotAppsAdapter.setItemListener(new AppsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onAppClicked(view, hotAppsAdapter.getAppInfo(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {
                showAppMenu(view, hotAppsAdapter.getAppInfo(position));
            }
        });
        ActionIconTextView hot_ramboost = (ActionIconTextView) findViewById(R.id.hot_ramboost);
        hot_ramboost.refresh();
        hot_ramboost.setTextColor(getResources().getColor(R.color.black));
        hot_ramboost.setTextSize(12);
        hot_ramboost.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionIconTextView iconView = (ActionIconTextView) v;
                int[] loc = new int[2];
                // The icon's on-screen position is captured before the exit animation so the boost
                // popup can start its animation from where the icon sits.
                v.getLocationOnScreen(loc);
                // Records the remind time before the boost starts. startRamBoost installs the
                // icon's animation listener before any exit animation plays.
                iconView.setLastRemindTime();
                startRamBoost(iconView, loc);
                iconView.playExitAnimation();
            }
        });
    }

    /**
     * Chains four callbacks. When the icon's exit animation starts, ads and memory are prepared.
     * When it ends, the popup is shown centered and animated. The popup's start hides the icon,
     * and the popup's end closes everything and restores the icon. For an icon at (100, 400) that
     * is 80 by 90 px, the animation rectangle is (100, 400, 180, 490).
     */
    private void startRamBoost(final ActionIconTextView iconView, int[] loc) {
        //声明动画位置
        Rect pposition = new Rect(loc[0], loc[1], loc[0] + iconView.getWidth(), loc[1] + iconView.getHeight());

        // The popup is created once and reused. Its listeners are set again on every run so they
        // capture the current iconView.
        if (ramBoosterPopup == null) {
            ramBoosterPopup = new RamBoosterPopup(getContext());
        }
        ramBoosterPopup.setAnimationListener(new RamBoosterAnimationView.BoosterListener() {
            @Override
            public void onEnd() {
                // The dismiss is posted to the main handler as a later message, not run inside the
                // animation's end callback.
                LauncherApp.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ramBoosterPopup.dismiss();
                    }
                });

                // After the boost the search panel closes, the theme popup is shown in the
                // launcher, and the icon is brought back by finishRamBoost.
                launcher.hideAppsSearch();
                ThemeAdController.getInstance(launcher).showPopupInLauncher(launcher);
                finishRamBoost(iconView);
            }

            @Override
            public void onStart() {
                iconView.setVisibility(View.INVISIBLE);
            }
        });
        ramBoosterPopup.setAnimationPosition(pposition);
        iconView.setOnAnimationListener(new RamBoosterAnimationView.BoosterListener() {

            @Override
            public void onEnd() {
                ramBoosterPopup.showAtLocation(iconView, Gravity.CENTER, 0, 0);
                ramBoosterPopup.startAnimation();
            }

            @Override
            public void onStart() {
                {
                    ThemeAdController themeAdController = ThemeAdController.getInstance(launcher.getApplicationContext());
                    // If the prime app is installed, theme ads are loaded. Otherwise the RAM boost
                    // ad type decides. Type 0 cleans the background only when a social app is
                    // installed, type 3 always cleans it, and type 1 or any other type does
                    // nothing. releaseMemory runs in every case.
                    if (PrimeAppChecker.getInstance().isPrimeInstalled()) {

                        themeAdController.loadThemeAds();
                    } else {
                        ConfigResponse.ConfigItem config = AdConfig.getRamBoostNativeAdType(launcher);
                        switch (config.type) {
                            case 0:
                                if (SocialAppChecker.isSocialAppInstalled()) {
                                    themeAdController.cleanBackground(launcher);
                                }
                                break;
                            case 1:
                                break;
                            case 3:
                                themeAdController.cleanBackground(launcher);
                                break;
                        }
                    }
                    themeAdController.releaseMemory();
                }
            }
        });
        iconView.playExitAnimation();
        Analytics.sendScreen("act_ram_boost_click", false);
    }

    /**
     * Undoes the INVISIBLE set by the popup's onStart, then plays the enter animation. The theme
     * ad controller is refreshed only when that animation ends.
     */
    private void finishRamBoost(ActionIconTextView iconView) {
        iconView.setVisibility(VISIBLE);
        iconView.setOnEndingAnimationListener(new RamBoosterAnimationView.BoosterListener() {
            @Override
            public void onEnd() {
                ThemeAdController themeAdController = ThemeAdController.getInstance(launcher.getApplicationContext());
                themeAdController.refresh();
            }

            @Override
            public void onStart() {
            }
        });
        iconView.playEnterAnimation();
    }

    /**
     * The component comes from componentName, falling back to the launch intent's component. The
     * method returns silently when neither is set or when the package can no longer be found, so
     * no menu is shown for apps that have just been removed. The package flags are computed once
     * and captured for the uninstall call.
     */
    private void showAppMenu(View anchor, AppInfo2 info) {
        ComponentName componentName = info.componentName;
        if (componentName == null) {
            componentName = info.intent.getComponent();
        }
        if (componentName == null) {
            return;
        }

        if (AppInfo2.findPackageInfo(getContext(), componentName.getPackageName()) == null) {
            return;
        }

        final int flags = AppInfo2.getPackageFlags(AppInfo2.findPackageInfo(getContext(), componentName.getPackageName()));

        // Builds a modal popup with the platform popup-menu style, 130dp wide.
        // INPUT_METHOD_NOT_NEEDED lets it be placed without regard to the soft keyboard.
        appMenu = new ListPopupWindow(getContext(), null, android.R.attr.popupMenuStyle);
        appMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_menu_bg));
        appMenu.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
        appMenu.setModal(true);
        appMenu.setContentWidth(DimenUtils.dp2px(130));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.popup_menu_text_item);
        // The uninstall entry is offered only when the package flags have DOWNLOADED_FLAG set and the
        // package is not this launcher. Position 0 is therefore always app info, and position 1
        // exists only in the two-entry menu.
        if ((flags & AppInfo2.DOWNLOADED_FLAG) != 0 && !componentName.getPackageName().equals("app.selravio.launcher")) {
            adapter.add(getResources().getString(R.string.info_target_label));
            adapter.add(getResources().getString(R.string.delete_target_uninstall_label));
        } else {
            adapter.add(getResources().getString(R.string.info_target_label));
        }

        appMenu.setAdapter(adapter);
        appMenu.setAnchorView(anchor);

        // A final copy is needed because componentName is reassigned above and the anonymous
        // listener can only capture final locals.
        final ComponentName target = componentName;
        appMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                if (pos == 0) {
                    launcher.showAppDetails(target);
                } else if (pos == 1) {
                    // uninstallApp returns whether an uninstall was started. When it was, the
                    // recent and result lists are refreshed on the launcher's next resume. Both
                    // refreshes return early if the panel has been hidden by then.
                    if (launcher.uninstallApp(target, flags)) {

                        final Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                refreshRecentApps();
                                refreshSearchResults();
                            }
                        };
                        launcher.addOnResumeCallback(r);
                    }
                }

                appMenu.dismiss();
            }
        });

        appMenu.show();
    }

    private void startRefreshAnimation() {
        if (rotateAnimation == null) {
            // One full turn around the button's center per second, repeated without end at a
            // constant speed. The animation is built once and reused by every refresh.
            rotateAnimation = new RotateAnimation(0F, 359F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatMode(Animation.RESTART);
        }

        refreshButton.startAnimation(rotateAnimation);
    }

    private void stopRefreshAnimation() {
        // Does nothing if no spin was ever started or none is attached, so every popular-search
        // callback can call it unconditionally.
        if (rotateAnimation != null && refreshButton.getAnimation() != null) {
            refreshButton.getAnimation().cancel();
        }
    }

    /**
     * Wires the close button, the IME search action and the debounce. Filtering runs from the
     * timer through filterApps, never directly from the text callback.
     */
    private void initSearchBox() {
        final ImageView closeButton = (ImageView) findViewById(R.id.iv_search_close);
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Clearing the text triggers onTextChanged with empty text. That hides this button
                // and schedules a filter that brings back the recent view.
                searchEditText.setText("");
            }
        });
        searchEditText = (EditText) findViewById(R.id.tv_search);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Only the IME search action is consumed. Returning false for any other action
                // keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    openSearchUrl(searchText);
                    return true;
                }

                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if (TextUtils.isEmpty(s)) {
                    closeButton.setVisibility(View.INVISIBLE);
                } else {
                    closeButton.setVisibility(View.VISIBLE);
                }

                try {
                    // Cancelling the previous timer means only the latest change in a burst
                    // reaches filterApps. Any exception from cancel is ignored.
                    if (searchTimer != null) {
                        searchTimer.cancel();
                    }
                } catch (Exception e) {

                }

                // debounce: filter once, shortly after the last change
                final String text = s.toString();
                // Each change gets a fresh Timer with a 100 ms delay. The task cancels its own
                // timer on the first run, so the 300 ms period never repeats. For example, typing
                // "m" and then "a" 50 ms apart cancels the first timer and filters "ma" about 150
                // ms after the first key.
                final Timer timer = new Timer();
                searchTimer = timer;
                searchTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        try {
                            timer.cancel();
                            // The field is cleared only if no newer change has already put another
                            // timer there.
                            if (searchTimer == timer) {
                                searchTimer = null;
                            }
                        } catch (Exception e) {

                        }

                        // This runs on the Timer's thread. filterApps posts its work to the UI
                        // thread before touching views or the adapter.
                        filterApps(text);
                    }
                }, 100, 300);
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
    }

    /**
     * Replaces the Launcher taken from the constructor's context.
     */
    public void setup(final Launcher launcher) {
        this.launcher = launcher;
    }

    /**
     * Watches touches without consuming them, since it always defers to the superclass. A down
     * event resets the apps drawer and records the start Y. A move more than 16 px upward from
     * that point marks a drag and hides the keyboard once: a down at y=500 followed by a move to
     * y=480 gives 20 > 16. Up clears the flag. The threshold is in raw pixels.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        touchCurrentY = ev.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                touchStartY = ev.getY();
                launcher.getAppsDrawer().reset();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (touchStartY - touchCurrentY > 16) {
                        this.dragging = true;
                        hideKeyboard();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) launcher.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses this view's window token, so the keyboard closes whichever child currently has
            // focus.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /**
     * The argument only picks between the cancel and back buttons. Focus and the keyboard are
     * requested only when the prime app is installed.
     */
    public void show(final boolean showOnlyRecommendWindow) {
        if (PrimeAppChecker.getInstance().isPrimeInstalled()) {
            showSearch(showOnlyRecommendWindow, true);
        } else {
            showSearch(showOnlyRecommendWindow, false);
        }
    }

    /**
     * directly=true shows cancel and hides back, and false does the reverse. The listener is told
     * only after the panel has been made visible and reset.
     */
    public void showSearch(final boolean directly, final boolean enterSearchMode) {
        if (directly) {
            backButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        }

        enterSearchMode(enterSearchMode);
        searchVisible = true;
        // Each opening starts the recommend area scrolled back to the top.
        recommendScrollView.scrollTo(0, 0);
        Analytics.sendThrottledScreen("act_lmt_click_search");
        Analytics.sendScreenView("act_app_search");
        if (searchViewListener != null) {
            searchViewListener.onSearchShown();
        }
    }

    /**
     * Fades the panel in from alpha 0 over 200 ms, which also undoes the alpha 0 left by hide. It
     * then clears the query and, when asked, focuses the box and opens the keyboard. It reloads
     * the app lists, popular terms and ads. Two early returns skip the banner and rectangle loads
     * entirely: when the prime app is installed, and on non-DEBUG builds with no network.
     */
    private void enterSearchMode(final boolean directly) {
        this.setVisibility(View.VISIBLE);
        this.setAlpha(0F);
        this.animate().alpha(1F).setDuration(200).start();
        // Setting empty text also runs the debounce, so a filter for "" follows shortly after this
        // call.
        searchEditText.setText("");
        if (directly) {
            searchEditText.setFocusableInTouchMode(true);
            searchEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, 0);
        }

        // Hot apps are those with a game link. Recent apps are the top five from InfoListHelper,
        // both read fresh on every opening.
        searchAdapter.setAllApps(InfoListHelper.getVisibleItems());
        hotAppsAdapter.setItems(InfoListHelper.getAppsWithGameLink(getContext()));
        hotAppsAdapter.notifyDataSetChanged();
        recentAppsAdapter.setItems(InfoListHelper.getTopItems(5));
        recentAppsAdapter.notifyDataSetChanged();
        // Switches to the recent view at once instead of waiting for the debounced empty filter.
        showRecentView();
        loadPopularSearches();

        if (PrimeAppChecker.getInstance().isPrimeInstalled()) {
            setRecommendAppsVisible(false);
            return;
        }
        if (DEBUG) {
            loadRecommendApps();
        } else {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                // With no network, the recommend section is hidden and no banner or rectangle ad
                // is requested.
                setRecommendAppsVisible(false);
                return;
            } else {
                appStyle = AdConfig.getSearchNativeAdType(getContext());
                // the ad area size depends on the configured native ad type
                switch (appStyle.type) {
                    case 0:
                    case 3:
                    case 4:
                        // Types 0, 3 and 4 get a 188dp ad area, and types 1, 7 and 8 get 223dp.
                        // Any type not listed leaves the layout as it was.
                        setAdHeight(188);
                        break;
                    case 1:
                    case 7:
                    case 8:
                        setAdHeight(223);
                        break;
                    case 2:
                    case 6:
                    case 5:
                        // Types 2, 5 and 6 drop the ad action area and make sure the request
                        // config exists.
                        adActionLayout.setVisibility(View.GONE);
                        initAdConfig();
                        break;

                }
                // Only the US or India path with its matching flag reaches loadAdsIfAllowed. All
                // other regions skip it and leave the recommend visibility unchanged.
                if (RegionUtils.isUsRegion(getContext()) && AdConfig.isUsAdEnabled(getContext())) {
                    loadAdsIfAllowed();
                } else if (RegionUtils.isIndiaRegion(getContext()) && AdConfig.isInAdEnabled(getContext())) {
                    loadAdsIfAllowed();
                }
            }
        }
        // Reached on every non-prime opening that passes the network check, or in DEBUG. Each load
        // replaces whatever banner the container held. Load errors are logged, while rectangle
        // errors below are ignored.
        loadBannerAd(new AdxAdListener() {
            @Override
            public void onError(String errorMsg) {
                ErrorLog.logError(errorMsg);
            }

            @Override
            public void onLoaded() {
                adBannerContainer.removeAllViews();
                adBannerContainer.addView(adBannerView);
                adBannerContainer.setVisibility(VISIBLE);
            }

            @Override
            public void onShow() {
            }

        });

        loadRectAd(new AdxAdListener() {
            @Override
            public void onError(String errorMsg) {

            }

            @Override
            public void onLoaded() {
                adRectContainer.removeAllViews();
                adRectContainer.addView(adRectView);
                adRectContainer.setVisibility(VISIBLE);
            }

            @Override
            public void onShow() {

            }
        });
    }


    /**
     * Reloads the hot and top-five lists. It is skipped while the panel is hidden, so a callback
     * queued on resume does no work after hide.
     */
    private void refreshRecentApps() {
        if (!searchVisible) {
            return;
        }

        hotAppsAdapter.setItems(InfoListHelper.getAppsWithGameLink(getContext()));
        hotAppsAdapter.notifyDataSetChanged();

        recentAppsAdapter.setItems(InfoListHelper.getTopItems(5));
        recentAppsAdapter.notifyDataSetChanged();
    }

    private void refreshSearchResults() {
        if (!searchVisible) {
            return;
        }

        // Re-runs the filter with the text still in the box, so results drop any app removed
        // meanwhile.
        filterApps(searchEditText.getText().toString());
    }

    /**
     * Requests six terms for the current page and then advances the page. For example, page 3 is
     * requested and the field becomes 4. Only a response with exactly six terms shows the section
     * and replaces its items. Any other response resets the page so the next refresh starts again
     * from 0.
     */
    private void loadPopularSearches() {
        if (popularSearchPage > 1000) {
            popularSearchPage = 0;
        }

        PopularSearchApi.loadPopularSearches(new PopularSearchApi.SearchCallback() {
            @Override
            public void onSuccess(StateListData stateListData) {
                if (stateListData.list != null && stateListData.list.length == 6) {
                    stopRefreshAnimation();
                    popularSearchesLayout.setVisibility(VISIBLE);
                    popularSearchesAdapter.setItems(stateListData.list);
                } else {
                    stopRefreshAnimation();
                    popularSearchPage = 0;
                }
            }

            @Override
            public void onError(final VolleyError error) {
                stopRefreshAnimation();
            }
        }, popularSearchPage++, 6);
    }

    /**
     * The height is given in dp and converted to pixels. The params are set back so the layout is
     * requested again.
     */
    private void setAdHeight(final int height) {
        final ViewGroup.LayoutParams params = adActionLayout.getLayoutParams();
        params.height = DimenUtils.dp2px(height);
        adActionLayout.setLayoutParams(params);
    }

    public void hide() {
        // The keyboard is hidden first, while the view still has its window token.
        hideKeyboard();
        // Visibility drops to GONE at once. The alpha animation leaves alpha at 0, and
        // enterSearchMode resets it to 0 before fading back in.
        setVisibility(View.GONE);
        animate().alpha(0F).setDuration(200).start();
        searchVisible = false;
        if (searchViewListener != null) {
            searchViewListener.onSearchHidden();
        }
    }

    public boolean isSearchVisible() {
        return searchVisible;
    }

    /**
     * Loads recommended ads only while the set-default prompt should still be shown, and hides the
     * section otherwise. A null response leaves visibility as it was, and an error hides the
     * section.
     */
    private void loadRecommendApps() {
        if (!LauncherPrefs.shouldPromptSetDefault(getContext())) {
            hideRecommendApps();
            return;
        }
        ApkAdRequester.requestSearchAds(getContext(), new Response.Listener<SearchApkAdInfos>() {
            @Override
            public void onResponse(SearchApkAdInfos object) {
                onAdsLoaded(object);
            }

            public void onAdsLoaded(final SearchApkAdInfos ads) {
                if (ads == null) {
                    return;
                }

                // Keeps at most 10 uninstalled app ads followed by at most 10 uninstalled game
                // ads, skipping installed packages without counting them. With 4 eligible apps and
                // 8 games, 12 are collected, and the adapter gets the 4 apps plus the first 6
                // games.
                final ArrayList<ApkAdInfo> appAds = new ArrayList<>();
                if (ads.appAds != null) {
                    int count = 0;
                    for (ApkAdInfo appAd : Arrays.asList(ads.appAds)) {
                        if (PackageUtils.isPackageInstalled(appAd.packageName)) {
                            continue;
                        }
                        appAds.add(appAd);
                        count++;
                        if (count == 10) {
                            break;
                        }
                    }
                }

                if (ads.gameAds != null) {
                    int count = 0;
                    for (ApkAdInfo gameAd : Arrays.asList(ads.gameAds)) {
                        if (PackageUtils.isPackageInstalled(gameAd.packageName)) {
                            continue;
                        }
                        appAds.add(gameAd);
                        count++;
                        if (count == 10) {
                            break;
                        }
                    }
                }

                int ad_count = appAds.size();
                setRecommendAppsVisible(ad_count > 0);
                recommendAppsAdapter.setAds(ad_count > 10 ? appAds.subList(0, 10) : appAds);
                recommendAppsAdapter.notifyDataSetChanged();
                // Shows are reported for every collected ad, including any beyond the ten placed
                // in the adapter.
                trackAdShow(appAds);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideRecommendApps();
            }
        });
    }

    /**
     * Ads with no package are skipped. The per-package reported mark is set only once. The two
     * analytics calls are sent for every ad on every call, whether or not it was already marked.
     */
    private void trackAdShow(final List<ApkAdInfo> ads) {
        AdManager2 adManager = AdManager2.getInstance(getContext());
        for (ApkAdInfo ad : ads) {
            String packageName = ad.packageName;
            if (TextUtils.isEmpty(packageName)) {
                continue;
            }
            if (!adManager.isShowReported(packageName)) {
                adManager.markShowReported(packageName);
            }
            Analytics.sendScreen("apk_search_ad_show", false);
            Analytics.sendEvent("apk_search_ad_show1", packageName, false);
        }
    }

    /**
     * Same rule as trackAdShow for a single clicked ad: the mark is set once, and the analytics
     * calls are sent on every click that has a package name.
     */
    private void trackAdClick(final ApkAdInfo ad) {
        AdManager2 adManager = AdManager2.getInstance(getContext());
        String packageName = ad.packageName;
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (!adManager.isClickReported(packageName)) {
            adManager.markClickReported(packageName);
        }
        Analytics.sendScreen("apk_search_ad_click", false);
        Analytics.sendEvent("apk_search_ad_click1", packageName, false);
    }

    /**
     * Builds the default request config the first time it is needed and keeps it afterwards.
     */
    private void initAdConfig() {
        if (recommendConfig == null) {
            AdRequestConfig.AdRequestConfigBuilder builder = new AdRequestConfig.AdRequestConfigBuilder();
            recommendConfig = builder.build();
        }
    }

    /**
     * Can only hide the recommend section, when the set-default prompt no longer applies. It never
     * makes the section visible.
     */
    private void loadAdsIfAllowed() {
        if (!LauncherPrefs.shouldPromptSetDefault(getContext())) {
            hideRecommendApps();
        }
    }

    private void hideRecommendApps() {
        setRecommendAppsVisible(false);
    }

    private void setRecommendAppsVisible(final boolean visible) {
        recommendAppsLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The results grid is made INVISIBLE rather than GONE, so it keeps its place in the layout.
     * The recent area shows the recent-apps label.
     */
    private void showRecentView() {
        searchTextView.setVisibility(View.GONE);
        searchResultGrid.setVisibility(View.INVISIBLE);
        recentAppsLayout.setVisibility(View.VISIBLE);
        appLabelView.setText(R.string.recent_applications);
        recentAndRecommendLayout.setVisibility(View.VISIBLE);
        recommendScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the recent area's label for the results heading. The filter listener runs later, on
     * filter completion, and overrides the grid's visibility: with 0 matches it becomes INVISIBLE
     * again.
     */
    private void showSearchResults() {
        searchTextView.setText(launcher.getString(R.string.search_text, searchText));
        searchTextView.setVisibility(View.VISIBLE);
        appLabelView.setText(R.string.group_applications);
        recentAppsLayout.setVisibility(View.VISIBLE);
        searchResultGrid.setVisibility(View.VISIBLE);
        recentAndRecommendLayout.setVisibility(View.GONE);
        recommendScrollView.setVisibility(View.GONE);
    }

    /**
     * Bumps the click count and the last-click time and writes them to the database before the
     * drawer handles the click. The view passed on is the icon from the grid.
     */
    private void onAppClicked(final View view, final AppInfo2 appInfo) {
        appInfo.clickCount++;
        appInfo.lastClickTime = System.currentTimeMillis();
        LauncherModel.updateItemInDatabase(getContext(), appInfo, "handlerClickItem");

        launcher.getAppsDrawer().onClick(view);
    }

    private void openSearchUrl(final String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // The URL is the configured prefix followed by the URL-encoded keyword, so "cat food" is
        // appended as "cat+food".
        final String oldUrl = AdConfig.getSearchUrl(getContext());
        String url = null;
        try {
            url = oldUrl + URLEncoder.encode(keyword, "UTF-8");
        } catch (final UnsupportedEncodingException e) {

        }

        if (url != null) {
            Utils.openUrl(launcher, url);
            Analytics.sendScreenView("act_app_search_open_url");
        }
    }

    /**
     * May be called from the Timer thread, so all work is posted to the UI thread. The filter call
     * is asynchronous, while the view switch happens at once. A query of only spaces counts as
     * non-empty here: it shows the results view, and because the trimmed prefix is empty, every
     * visible app matches in list order.
     */
    private void filterApps(final String search) {
        post(new Runnable() {

            @Override
            public void run() {
                searchText = !TextUtils.isEmpty(search) ? search : "";

                if (filterListener == null) {
                    filterListener = new Filter.FilterListener() {

                        @Override
                        public void onFilterComplete(final int count) {
                            searchResultGrid.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
                        }
                    };
                }
                searchAdapter.getFilter().filter(searchText, filterListener);
                if (TextUtils.isEmpty(search)) {
                    showRecentView();
                } else {
                    showSearchResults();
                }
            }
        });
    }

    /**
     * Backs the search, recent and hot grids. items holds what is shown, and allApps is the source
     * that filtering reads. Each instance keeps its own icon cache.
     */
    public static class AppsAdapter extends BaseAdapter implements Filterable {
        private Context context;
        /**
         * Rounded icon bitmaps keyed by the app's launch intent. A recycled entry is treated as a
         * miss.
         */
        private BitmapMemoryCache<Intent, Bitmap> iconCache;

        /**
         * Orders apps by where the query first occurs in the converted, lower-cased title, so
         * earlier matches come first. For "cal", "Calendar" at index 0 sorts before "Local" at
         * index 2. Null entries sort first. With an empty query, two non-null entries compare
         * equal.
         */
        class RelevanceComparator<T> implements Comparator<T> {
            private String query;

            public RelevanceComparator(final CharSequence query) {
                // Normalizes once at construction. The query must not be null, and AppFilter only
                // sorts with a non-empty prefix.
                this.query = query.toString().trim().toLowerCase();
            }

            @Override
            public int compare(final T object1, final T object2) {
                if (object1 != null && object2 != null && !TextUtils.isEmpty(query)) {
                    String s1 = ((AppInfo2) object1).title.toString().trim();
                    String s2 = ((AppInfo2) object2).title.toString().trim();
                    s1 = TextFormatter.getInstance().convertText(s1).trim().toLowerCase();
                    s2 = TextFormatter.getInstance().convertText(s2).trim().toLowerCase();
                    final int pos1 = s1.indexOf(query);
                    final int pos2 = s2.indexOf(query);
                    return pos1 - pos2;
                }

                if (object1 == null) {
                    return -1;
                }
                if (object2 == null) {
                    return 1;
                }
                return 0;
            }
        }

        /**
         * Filter runs performFiltering on its own worker thread and publishResults on the UI
         * thread, so allApps is read and replaced only under lock.
         */
        class AppFilter extends Filter {

            @Override
            protected FilterResults performFiltering(final CharSequence prefix) {
                final FilterResults results = new FilterResults();

                synchronized (lock) {
                    // Every pass reloads the source list from InfoListHelper, which overwrites
                    // anything set through setAllApps.
                    allApps = InfoListHelper.getVisibleItems();
                }

                ArrayList<AppInfo2> values;
                if (prefix == null || prefix.length() == 0) {
                    synchronized (lock) {
                        // getAllApps returns null, so an empty prefix gives a count of 0.
                        // publishResults then sets items to null, which getCount and getAppInfo
                        // treat as an empty list.
                        values = getAllApps();
                    }
                } else {
                    final String prefixString = prefix.toString().trim().toLowerCase();
                    ArrayList<AppInfo2> valuesAll;

                    synchronized (lock) {
                        // Matching iterates over a copy, so a concurrent replacement of allApps
                        // cannot change the loop.
                        valuesAll = new ArrayList<>(allApps);
                    }

                    final int count = valuesAll.size();
                    values = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        final AppInfo2 appInfo = valuesAll.get(i);
                        String valueText = appInfo.title.toString().trim().toLowerCase();
                        valueText = TextFormatter.getInstance().convertText(valueText).trim().toLowerCase();
                        // An app matches if either the converted title or the plain lower-cased
                        // title contains the trimmed query. For example, "Maps" matches "map".
                        if (valueText.contains(prefixString) || appInfo.title.toString().trim().toLowerCase().contains(prefixString)) {
                            values.add(appInfo);
                        }
                    }
                }

                if (values != null && values.size() > 0 && !TextUtils.isEmpty(prefix)) {
                    // Collections.sort is stable, so apps whose match starts at the same index
                    // keep their source order.
                    Collections.sort(values, new RelevanceComparator<AppInfo2>(prefix));
                }

                results.values = values;
                results.count = values != null ? values.size() : 0;

                return results;
            }

            @Override
            protected void publishResults(final CharSequence constraint, final FilterResults results) {
                // An unchecked cast of the list built in performFiltering. A non-empty result
                // refreshes the grid, and an empty one invalidates it.
                items = (List<AppInfo2>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

        /**
         * Receives the icon view that was tapped and the adapter position it was bound to.
         */
        public static interface ItemClickListener {
            void onItemClick(View view, int position);

            void onItemLongClick(View view, int position);
        }

        private ArrayList<AppInfo2> allApps;
        private List<AppInfo2> items = new ArrayList<>();
        /**
         * Guards allApps between the filter's worker thread and the UI thread.
         */
        private final Object lock = new Object();
        private AppFilter filter;
        private final LayoutInflater inflater;
        private ItemClickListener listener;

        public AppsAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;

            // The cache size is computed in kilobytes of heap. A 256 MB limit gives 262144 KB, and
            // 262144 / 8 = 32768.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            int cacheSize = maxMemory / 8;
            iconCache = new BitmapMemoryCache<>(cacheSize);

        }

        /**
         * Copies into the adapter's own list. null clears it, so callers keep ownership of the
         * list they pass.
         */
        public void setItems(final ArrayList<AppInfo2> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
        }

        public void setItemListener(final ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(final int position) {
            return getAppInfo(position);
        }

        public AppInfo2 getAppInfo(final int position) {
            // Returns null past the end of the list. A negative position would throw from
            // List.get.
            return items != null && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(final int position) {
            // The id is just the position, so ids change whenever filtering reorders the items.
            return position;
        }

        public void setAllApps(ArrayList<AppInfo2> allApps) {
            this.allApps = allApps;
        }

        /**
         * Reuses convertView when possible. Click and long-click listeners are set again on each
         * bind so they capture this position. Text size and shadow are reset every time because
         * recycled views may carry earlier settings.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.apps_search_application, null);
            }

            final AppInfo2 info = getAppInfo(position);
            if (info != null) {
                final PagedViewIcon icon = (PagedViewIcon) view.findViewById(R.id.application_icon);
                icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                icon.setShadowColor(0, 0);
                icon.bindItemWithBitmap(loadIcon(info), info, null);
                icon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(final View view) {
                        if (listener != null) {
                            listener.onItemClick(icon, position);
                        }
                    }
                });
                icon.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(final View view) {
                        if (listener != null) {
                            listener.onItemLongClick(icon, position);
                        }
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            }

            return view;
        }

        /**
         * Always returns null. setItems and the empty-prefix filter path both end up with no
         * items.
         */
        public ArrayList<AppInfo2> getAllApps() {
            return null;
        }

        /**
         * On a cache miss, draws the activity's icon at its intrinsic size into a bitmap. The
         * bitmap is ARGB_8888 unless the icon is opaque, in which case it is RGB_565. It is
         * rounded with a 10dp radius on 640 dpi screens and 15dp elsewhere, then cached by intent.
         * If the component is not found, null is returned and bound as the icon.
         */
        private Bitmap loadIcon(AppInfo2 info) {
            Bitmap bitmap = null;
            try {
                if (iconCache.get(info.intent) == null || iconCache.get(info.intent).isRecycled()) {
                    Drawable icon = context.getPackageManager().getActivityIcon(info.getComponent());
                    Bitmap bp = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
                            icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bp);
                    icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                    icon.draw(canvas);
                    RoundedIconBuilder drawable = RoundedIconBuilder.create(bp);
                    if (DimenUtils.isDensity640()) {
                        drawable.setRadius(DimenUtils.dp2px(10));
                    } else {
                        drawable.setRadius(DimenUtils.dp2px(15));
                    }
                    bitmap = drawable.toBitmap();
                    iconCache.put(info.intent, bitmap);

                } else {
                    bitmap = iconCache.get(info.intent);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public Filter getFilter() {
            // One filter instance per adapter. Android's Filter discards queued requests when a
            // new one arrives, so only the latest query is published.
            if (filter == null) {
                filter = new AppFilter();
            }
            return filter;
        }
    }

    @Override
    public boolean onClose() {
        // Returning true tells SearchView that the close was handled, so its default clearing
        // behavior is skipped.
        return true;
    }

    public void setAppsSearchViewListener(final SearchViewListener listener) {
        // Only one listener is kept, and a later call replaces it.
        searchViewListener = listener;
    }

    public static interface SearchViewListener {
        void onSearchShown();

        void onSearchHidden();
    }

    /**
     * This MRAID request and the other empty ones below are ignored.
     */
    @Override
    public void mraidNativeFeatureCallTel(String arg0) {

    }

    @Override
    public void mraidNativeFeatureCreateCalendarEvent(String arg0) {

    }

    /**
     * Opens the ad's URL with an ACTION_VIEW intent through the launcher. Any exception, such as
     * no matching activity, is swallowed.
     */
    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            launcher.startActivity(intent);
        } catch (Exception e) {
        }

    }

    @Override
    public void mraidNativeFeaturePlayVideo(String arg0) {

    }

    @Override
    public void mraidNativeFeatureSendSms(String arg0) {

    }

    @Override
    public void mraidNativeFeatureStorePicture(String arg0) {

    }

}
