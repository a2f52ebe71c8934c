/*
 * Lists installed themes and icon packs on two pager tabs, under a top view that slides up and
 * down with the current page's list. Scroll callbacks from each page's ObservableListView move
 * mTopView by dragging and snap it shown or hidden on release, then propagateToolbarState scrolls
 * the other page's list to match. The activity also compares the live wallpaper before and after
 * the picker returns. If the component changed, it asks the remote launcher service to open the
 * wallpaper's package and goes home. onLiveWallpaperPickerLaunch must run before the picker starts
 * so that comparison has a "before" value.
 */
package app.selravio.launcher.theme.ui;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.service.ServiceConnector;
import app.selravio.launcher.view.PagerSlidingTabStrip;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import android.support.v4.app.FragmentManager;
import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import unnamed.Logger;
import unnamed.RemoteLauncher;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

public class InstalledThemeActivity extends FragmentActivity implements ObservableScrollViewCallbacks, ViewPager.OnPageChangeListener {
    private static final long SHOW_TOOLBAR_ANIM_DURATION = 150;
    public static final int REQUEST_CODE_PICK_LIVE_WALLPAPER = 1;
    private static final String TAG = "InstalledThemeActivity";
    private ViewPager mViewPager;
    private InstallPageAdapter mPagerAdapter;

    private PagerSlidingTabStrip mTabStrip;
    private int mToolBarHeight = 0;

    private View mTopView;
    private int mBaseTranslationY;
    private DecelerateInterpolator mDecelerateInterpolator;
    private AccelerateInterpolator mAccelerateInterpolator;

    /**
     * Starts this screen with where it was opened from and which tab to show; a "from" of
     * "launcher" later makes startHome finish the task instead of relaunching home.
     */
    public static void startInstalledThemeActivity(Activity ctx, String from, int toTab) {
        Intent intent = new Intent(ctx, InstalledThemeActivity.class);
        intent.putExtra("from", from);  // launcher
        intent.putExtra("toTab", toTab);
        ctx.startActivity(intent);
    }

    private String mFrom;
    private String[] mTabs;
    private int mToTab;
    public ImageView mImgDeleteView;

    /**
     * mTabs must be filled before setContentView, because setContentView calls onContentChanged,
     * which builds the adapter from mTabs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mFrom = intent.getStringExtra("from");
        mToTab = intent.getIntExtra("toTab", 0);
        mTabs = new String[]{getString(R.string.activity_theme_install_tab_theme), getString(R.string.activity_theme_install_tab_iconpack)};
        mToolBarHeight = DimenUtils.dp2px(55);
        setContentView(R.layout.installed_theme_activity);
        // Binding here with no callback starts the service connection early; the fragments bind
        // again with themselves as callback when they resume.
        ServiceConnector.getIns(LauncherApp.getInstance()).bind(null);
    }

    /**
     * Runs from setContentView, so all view lookups and the pager setup happen here rather than in
     * onCreate.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        mImgDeleteView = (ImageView) findViewById(R.id.img_delete);
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTopView = findViewById(R.id.top_view);

        mPagerAdapter = new InstallPageAdapter(getSupportFragmentManager(), mTabs);

        int indicatorMarginTB = DimenUtils.dp2px(25);
        mTabStrip.setIndicatorMargin(indicatorMarginTB, indicatorMarginTB, 0);
        mTabStrip.setTextSize(DimenUtils.sp2px(14));
        mTabStrip.setTextColorStateList(R.color.theme_tab_title_text_selector);
        mTabStrip.setOnPageChangeListener(this);

        mViewPager.setAdapter(mPagerAdapter);
        // With two tabs the limit is 1, so both pages stay alive and propagateToolbarState can
        // reach the hidden page's list.
        mViewPager.setOffscreenPageLimit(mTabs.length - 1);
        // A single page hides the tab strip and skips mToTab, so that page is shown.
        if (mViewPager.getAdapter().getCount() <= 1) {
            mTabStrip.setVisibility(View.GONE);
        } else {
            mTabStrip.setViewPager(mViewPager);
            mViewPager.setCurrentItem(mToTab);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onClickBack(View v) {
        finish();
    }

    /**
     * Flips the delete button's selected state and redraws both pages' lists. getItemAt takes the
     * page index, so index 0 must stay the theme fragment and index 1 the icon pack fragment, as
     * createItem builds them.
     */
    public void onClickDelete(View v) {
        v.setSelected(!v.isSelected());
        ((InstalledThemeFragment) mPagerAdapter.getItemAt(0)).notifyAdapter();
        ((InstalledIconpackFragment) mPagerAdapter.getItemAt(1)).notifyAdapter();
    }

    public String getFrom() {
        return mFrom;
    }

    /**
     * Opened from the launcher, finishAffinity closes this task's activities and returns to what
     * lies beneath. Otherwise an explicit home intent is sent to the launcher package before
     * finishing.
     */
    public void startHome() {
        if ("launcher".equals(mFrom)) {
            finishAffinity();
        } else {
            Intent homeIntent = new Intent("app.selravio.launcher.action.MAIN");
            homeIntent.setPackage("app.selravio.launcher");
            startActivity(homeIntent);
            finish();
        }
    }

    /**
     * Live wallpaper captured when the picker opens; it is null when no live wallpaper was set.
     */
    private WallpaperInfo mLiveWallpaperInfoOnPickerLaunch;

    public void onLiveWallpaperPickerLaunch() {
        WallpaperManager m = WallpaperManager.getInstance(this);
        mLiveWallpaperInfoOnPickerLaunch = m.getWallpaperInfo();
    }

    /**
     * Only the picker's request code is handled; other results are just logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logTagged(TAG, "requestCode:" + requestCode + ", resultCode:" + resultCode);
        if (requestCode == REQUEST_CODE_PICK_LIVE_WALLPAPER) {
            //设置壁纸返回后
            WallpaperManager m = WallpaperManager.getInstance(this);
            WallpaperInfo infoBefore = mLiveWallpaperInfoOnPickerLaunch;
            WallpaperInfo infoAfter = m.getWallpaperInfo();
            if (infoAfter != null) {
                // Counts as a change when no live wallpaper was set before and one is now, or when
                // the component differs. Choosing the same wallpaper again does nothing.
                boolean settingChanged = infoBefore == null ||
                        !infoBefore.getComponent().equals(infoAfter.getComponent());
                if (settingChanged) {
                    setResult(Activity.RESULT_OK);
                    ServiceConnector sConn = ServiceConnector.getIns(LauncherApp.getInstance());
                    // Failures in the remote service calls are dropped, so startHome still runs
                    // after a changed wallpaper.
                    try {
                        RemoteLauncher service = sConn.getService();
                        String pkg = infoAfter.getPackageName();
                        // The wallpaper's package is launched only if it differs from the
                        // service's session id.
                        if (!service.getSessionId().equals(pkg)) {
                            service.launchApp(pkg);
                        }
                    } catch (Exception e) {
                    }
                    startHome();
                }
            }
        }
    }

    /**
     * While dragging, the header moves one to one with the list. Example with a 150 px toolbar: on
     * the first scroll at scrollY 300, with the header at -40, the base becomes 300. Then scrollY
     * 360 gives -60, and scrollY 500 gives -200, clamped to -150. A header already fully hidden
     * keeps its old base.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (dragging) {
            int toolbarHeight = mToolBarHeight;
            float currentHeaderTranslationY = mTopView.getTranslationY();
            if (firstScroll) {
                if (-toolbarHeight < currentHeaderTranslationY) {
                    mBaseTranslationY = scrollY;
                }
            }
            float headerTranslationY = ScrollUtils.getFloat(-(scrollY - mBaseTranslationY), -toolbarHeight, 0);
            // Cancelling stops a running show or hide animation from fighting the finger.
            mTopView.animate().cancel();
            mTopView.setTranslationY(headerTranslationY);
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    /**
     * On release the header snaps fully shown or hidden. Scrolling up hides it only once the list
     * is at least one toolbar height down; for example, scrollY 100 with a 150 toolbar shows it.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Reset so the next drag takes a fresh base in onScrollChanged.
        mBaseTranslationY = 0;
        Fragment fragment = getCurrentFragment();
        if (fragment == null) return;
        View view = fragment.getView();
        if (view == null) return;
        int toolbarHeight = mToolBarHeight;
        final ObservableListView scrollView = (ObservableListView) view.findViewById(R.id.listview);
        if (scrollView == null) return;
        int scrollY = scrollView.getCurrentScrollY();
        if (scrollState == ScrollState.DOWN) {
            showToolbar();
        } else if (scrollState == ScrollState.UP) {
            if (toolbarHeight <= scrollY) {
                hideToolbar();
            } else {
                showToolbar();
            }
        } else {
            // Even if onScrollChanged occurs without scrollY changing, toolbar should be adjusted
            if (toolbarIsShown() || toolbarIsHidden()) {
                // Toolbar is completely moved, so just keep its state
                // and propagate it to other pages
                propagateToolbarState(toolbarIsShown());
            } else {
                // Toolbar is moving but doesn't know which to move
                showToolbar();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Switching tabs syncs the page scrolled into view with the header's current state.
     */
    @Override
    public void onPageSelected(int position) {
        propagateToolbarState(toolbarIsShown());
    }

    private boolean toolbarIsShown() {
        return mTopView.getTranslationY() == 0;
    }

    private boolean toolbarIsHidden() {
        return mTopView.getTranslationY() == -mToolBarHeight;
    }

    /**
     * Animates only when not already at 0, but always propagates so other pages stay in step.
     */
    private void showToolbar() {
        float headerTranslationY = mTopView.getTranslationY();
        if (headerTranslationY != 0) {
            mTopView.animate().cancel();
            if (mDecelerateInterpolator == null) {
                mDecelerateInterpolator = new DecelerateInterpolator(2);
            }
            mTopView.animate().setInterpolator(mDecelerateInterpolator).translationY(0).setDuration(SHOW_TOOLBAR_ANIM_DURATION).start();
        }
        propagateToolbarState(true);
    }

    /**
     * Mirrors showToolbar, animating to minus the toolbar height with an accelerating curve.
     */
    private void hideToolbar() {
        float headerTranslationY = mTopView.getTranslationY();
        int toolbarHeight = mToolBarHeight;
        if (headerTranslationY != -toolbarHeight) {
            mTopView.animate().cancel();
            if (mAccelerateInterpolator == null) {
                mAccelerateInterpolator = new AccelerateInterpolator(2);
            }
            mTopView.animate().setInterpolator(mAccelerateInterpolator).translationY(-toolbarHeight).setDuration(SHOW_TOOLBAR_ANIM_DURATION).start();
        }
        propagateToolbarState(false);
    }

    /**
     * Skips the current page, whose own scroll already set the header. Shown scrolls the other
     * lists to the top. Hidden moves any list less than one toolbar height down to position 1,
     * which in InstalledThemeFragment is the first row after its placeholder header.
     */
    private void propagateToolbarState(boolean isShown) {
        int toolbarHeight = mToolBarHeight;
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            if (i == mViewPager.getCurrentItem()) {
                // This fragment's scrollY is already propagated
                continue;
            }
            Fragment f = mPagerAdapter.getItemAt(i);
            if (f == null) {
                continue;
            }
            View view = f.getView();
            if (view == null) {
                continue;
            }
            final ObservableListView scrollView = (ObservableListView) view.findViewById(R.id.listview);
            if (isShown) {
                // Scroll up
                if (0 < scrollView.getCurrentScrollY()) {
                    scrollView.setSelection(0);
                }
            } else {
                // Scroll down (to hide padding)
                if (scrollView.getCurrentScrollY() < toolbarHeight) {
                    scrollView.setSelection(1);
                }
            }
        }
    }

    private Fragment getCurrentFragment() {
        return mPagerAdapter.getItemAt(mViewPager.getCurrentItem());
    }

    /**
     * Builds and caches one fragment per title; getItemAt returns the cached one, which may be
     * null before creation.
     */
    class InstallPageAdapter extends CacheFragmentStatePagerAdapter {
        private final String[] TITLES;

        public InstallPageAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.TITLES = titles;
        }

        @Override
        public Fragment createItem(int position) {
            // Only positions 0 and 1 are built, matching the two titles set in onCreate.
            if (position == 0) {
                return new InstalledThemeFragment();
            } else if (position == 1) {
                return new InstalledIconpackFragment();
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            int position = super.getItemPosition(object);
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }
    }

}
