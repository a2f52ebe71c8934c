/*
 * Hosts one drawer section as a ViewPager of tabs, whose pages ThemeHelper.createFragment builds
 * from the postids passed in the arguments. It sets up a tab strip with styling per section and
 * sends analytics on page selection. A tap counter on the featured tab toggles country mode and
 * resets the request base URL. Its scroll callbacks slide the top view along with the user's drag
 * and settle it shown or hidden on release. That state is then pushed to the other cached pages by
 * resetting their list selection.
 */
package app.selravio.launcher.theme.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.apk.ThemeSettings;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.request.URLBuilder;
import app.selravio.launcher.view.PagerSlidingTabStrip;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import android.support.v4.app.FragmentManager;
import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import unnamed.LauncherPrefs;
import unnamed.Analytics;
import unnamed.Logger;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

public class ThemeMainFragment extends Fragment implements ObservableScrollViewCallbacks {

    /**
     * Duration in milliseconds of both the show and the hide animation of the top view.
     */
    private static final long SHOW_TOOLBAR_ANIM_DURATION = 150;
    private PagerSlidingTabStrip mTabStrip;
    /**
     * How far the top view slides when hidden; it is 0 until initView sets it to 55dp.
     */
    private int mToolBarHeight = 0;
    private ViewPager mViewPager;
    /**
     * Requested starting tab index from the arguments; initView clamps it into the page range.
     */
    private int mToTab;
    private int[] mPostids;
    private static final String TAG = ThemeMainFragment.class.getSimpleName();
    /**
     * Both interpolators are created lazily, the first time the toolbar animates in that
     * direction.
     */
    private AccelerateInterpolator mAccelerateInterpolator;
    private DecelerateInterpolator mDecelerateInterpolator;
    private static final String POSTID_ARRS = "postid_arrs";

    private static final String POSITION = "position";
    private static final String TO_TAB = "to_tab";

    private ImageView mBtnInstalled;
    private ImageView mImgSearchDot;
    private TextView mTitle;
    private MyPagerAdapter mPagerAdapter;

    private String[] mTabs;

    /**
     * initData reads these arguments back when the view is created; position selects the section's
     * pager id and styling.
     */
    public static ThemeMainFragment newInstance(int position, int toTab, int[] mPostids) {

        ThemeMainFragment f = new ThemeMainFragment();

        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        args.putInt(TO_TAB, toTab);
        args.putIntArray(POSTID_ARRS, mPostids);
        f.setArguments(args);

        return f;
    }

    private View mTopView;
    /**
     * Scroll offset at which the current drag started moving the top view; it is reset to 0 on
     * every release.
     */
    private int mBaseTranslationY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.theme_fragment, container, false);
        initData();
        initView(view);
        return view;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Before the view exists only the superclass call runs; afterwards the root view is hidden
        // whenever the fragment is not the visible menu.
        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    private int mPosition;
    /**
     * Tap counters for the featured-tab toggle, one per tab, sized along with mTabs.
     */
    private int[] clickTimes;

    private void initData() {

        Bundle args = getArguments();
        mPosition = args.getInt(POSITION);
        mToTab = args.getInt(TO_TAB);
        mPostids = args.getIntArray(POSTID_ARRS);

        Logger.logTagged(TAG, "mPosition:" + mPosition + " mToTab:" + mToTab + " mPostids:" + mPostids);

        // Titles are resolved through ThemeHelper.mPostids, so every postid passed in needs an
        // entry there.
        if (mPostids != null && mPostids.length > 0) {
            mTabs = new String[mPostids.length];
            clickTimes = new int[mPostids.length];
            for (int i = 0; i < mPostids.length; i++) {
                mTabs[i] = getString(ThemeHelper.mPostids.get(mPostids[i]));
            }
        }
    }

    private void initView(final View view) {

        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // Each of positions 0, 1 and 2 gets its own pager id; any other position keeps the id from
        // the layout.
        if (mPosition == 0) {
            mViewPager.setId(R.id.viewpager_theme);
        } else if (mPosition == 1) {
            mViewPager.setId(R.id.viewpager_wallpaper);
        } else if (mPosition == 2) {
            mViewPager.setId(R.id.viewpager_icon);
        }

        mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // Positions 0 and 1 get tab spacing and a 5dp indicator margin; other positions get no
        // spacing and a 25dp margin.
        mTabStrip.setShowTabSpace(mPosition == 0 || mPosition == 1);
        mTabStrip.setTabPaddingLeftRight(DimenUtils.dp2px(15));
        int margin = DimenUtils.dp2px(mPosition == 0 || mPosition == 1 ? 5 : 25);
        mTabStrip.setIndicatorMargin(margin, margin, 0);

        mTabStrip.setTextSize(DimenUtils.sp2px(14));
        mTabStrip.setTextColorStateList(R.color.theme_tab_title_text_selector);
        mPagerAdapter = new MyPagerAdapter(getChildFragmentManager(), mTabs);
        mViewPager.setAdapter(mPagerAdapter);

        // Keeps every page alive, so propagateToolbarState can reach the list view of each page.
        mViewPager.setOffscreenPageLimit(mTabs.length - 1);

        // With a single page there is no tab strip and no page-open report from here.
        if (mViewPager.getAdapter().getCount() <= 1) {
            mTabStrip.setVisibility(View.GONE);
        } else {
            mTabStrip.setViewPager(mViewPager);

            // Clamps the requested tab into range: with 4 tabs, 7 becomes 3 and -1 becomes 0.
            int current = Math.min(mViewPager.getAdapter().getCount() - 1, Math.max(0, mToTab));
            Logger.logTagged(TAG, "current:" + current);
            mViewPager.setCurrentItem(current);

            sendPageOpenReport(current);
        }

        // six quick taps on the "featured" tab toggle the country mode
        mTabStrip.setOnTabClickListener(new PagerSlidingTabStrip.OnTabClickListener() {

            @Override
            public void onTabClickCallback(int position) {
                // Inactive for position 1. lastClickTime is shared by all tabs. A tap more than a
                // second after it restarts the window at count 0, and each later tap within that
                // same second adds one. The toggle therefore fires on the sixth extra tap, the
                // seventh tap in all.
                if (mPosition != 1 && "featured".equalsIgnoreCase(mTabs[position])) {
                    long currentClickTime = System.currentTimeMillis();
                    if (currentClickTime - lastClickTime > 1000) {
                        clickTimes[position] = 0;
                        lastClickTime = currentClickTime;
                    } else {
                        clickTimes[position]++;
                        if (clickTimes[position] >= 6) {
                            clickTimes[position] = 0;
                            if ("featured".equalsIgnoreCase(mTabs[position])) {

                                LauncherPrefs.toggleCountryMode(getActivity());

                                //重置URLBuilder
                                URLBuilder.resetBaseUrl();
                            }
                        }
                    }
                }
            }
        });

        mTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {

                Logger.logTagged(TAG, "onPageSelected position: " + position + " currentItem:" + mViewPager.getCurrentItem());
                // The other pages are aligned with the current toolbar state before the page-open
                // report is sent.
                propagateToolbarState(toolbarIsShown());

                sendPageOpenReport(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                Logger.logTagged(TAG, "onPageScrolled position: " + position + " currentItem:" + mViewPager.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTitle = (TextView) view.findViewById(R.id.theme_title);
        // menuPosition picks the title from mItemsText and decides which header controls are shown
        // below.
        int menuPosition = Math.max(0, mPosition);
        menuPosition = Math.min(menuPosition, NavigationDrawerFragment.mItemsText.length);
        mTitle.setText(NavigationDrawerFragment.mItemsText[menuPosition]);
        mBtnInstalled = (ImageView) view.findViewById(R.id.theme_install);

        // Position 1 hides the installed button and search and shows the local wallpaper button;
        // position 2 hides only search.
        if (menuPosition == 1) {
            mBtnInstalled.setVisibility(View.GONE);
            view.findViewById(R.id.lyt_search).setVisibility(View.GONE);

            view.findViewById(R.id.img_localwallpaper).setVisibility(View.VISIBLE);
        } else if (menuPosition == 2) {
            view.findViewById(R.id.lyt_search).setVisibility(View.GONE);
        }

        ThemeSettings instance = ThemeSettings.getIns();
        // The dot view is looked up only when the setting asks for it, so mImgSearchDot stays null
        // otherwise, and hideSearchDot checks for that.
        if (instance.getShowThemeTitleSearchBtnDot()) {
            mImgSearchDot = (ImageView) view.findViewById(R.id.theme_search_dot);
            mImgSearchDot.setVisibility(View.VISIBLE);
        }
        mTopView = view.findViewById(R.id.top_view);

        mToolBarHeight = DimenUtils.dp2px(55);
    }

    private long lastClickTime;

    /**
     * Reports by tab index, not by postid: index 0 is always sent as category, and indexes above 4
     * send nothing.
     */
    private void sendPageOpenReport(int position) {

        if (position == 0) {
            Analytics.sendScreen("act_click_category_tab", false);
        } else if (position == 1) {
            Analytics.sendScreen("act_click_featured_tab", false);
        } else if (position == 2) {
            Analytics.sendScreen("act_click_hot_tab", false);
        } else if (position == 3) {
            Analytics.sendScreen("act_click_new_tab", false);
        } else if (position == 4) {
            Analytics.sendScreen("act_click_paid_tab", false);
        }
    }

    private boolean toolbarIsShown() {

        // Exact float comparisons, so a top view partway through a slide counts as neither shown
        // nor hidden.
        return mTopView.getTranslationY() == 0;
    }

    private boolean toolbarIsHidden() {

        return mTopView.getTranslationY() == -mToolBarHeight;
    }

    private void showToolbar() {

        float toolbarTranslationY = mTopView.getTranslationY();

        // The animation is skipped when the view is already in place, but the state is still
        // propagated so the other pages stay aligned.
        if (toolbarTranslationY != 0) {
            mTopView.animate().cancel();

            if (null == mDecelerateInterpolator) {
                mDecelerateInterpolator = new DecelerateInterpolator(2.0f);
            }

            mTopView.animate().setInterpolator(mDecelerateInterpolator).translationY(0).setDuration(SHOW_TOOLBAR_ANIM_DURATION).start();
        }

        propagateToolbarState(true);
    }

    private void hideToolbar() {

        float toolbarTranslationY = mTopView.getTranslationY();

        if (toolbarTranslationY != -mToolBarHeight) {
            mTopView.animate().cancel();

            if (null == mAccelerateInterpolator) {
                mAccelerateInterpolator = new AccelerateInterpolator(2.0f);
            }

            mTopView.animate().setInterpolator(mAccelerateInterpolator).translationY(-mToolBarHeight).setDuration(SHOW_TOOLBAR_ANIM_DURATION).start();
        }
        propagateToolbarState(false);
    }

    /**
     * Skips the current page. For each other page that has a view, the shown state scrolls its
     * list back to the top when scrolled at all. The hidden state selects row 1 when the list is
     * scrolled less than a toolbar height. This keeps other tabs consistent with the header.
     */
    private void propagateToolbarState(boolean isShown) {

        int toolbarHeight = mToolBarHeight;
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            if (i == mViewPager.getCurrentItem()) {
                continue;
            }

            Fragment f = mPagerAdapter.getItemAt(i);
            if (null != f) {
                View v = f.getView();
                if (null != v) {
                    // Every page view is expected to contain a list with the id listview.
                    ObservableListView listView = (ObservableListView) v.findViewById(R.id.listview);

                    // sync the scroll position of the other pages with the toolbar state
                    if (isShown) {
                        if (listView.getCurrentScrollY() > 0) {
                            listView.setSelection(0);
                        }
                    } else {
                        if (listView.getCurrentScrollY() < toolbarHeight) {
                            listView.setSelection(1);
                        }
                    }
                }
            }
        }
    }

    public void hideSearchDot() {

        if (null != mImgSearchDot) {
            mImgSearchDot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        // Only a finger drag moves the top view; scroll changes without dragging are ignored here.
        if (dragging) {
            int toolbarHeight = mToolBarHeight;
            float currentHeaderTranslationY = mTopView.getTranslationY();

            // A new base is taken only when the view is not fully hidden; a hidden view keeps the
            // released base of 0 and stays clamped out of sight.
            if (firstScroll) {
                if (-toolbarHeight < currentHeaderTranslationY) {
                    mBaseTranslationY = scrollY;
                }
            }

            // Moves the view up by the distance dragged since the base, clamped to [-height, 0].
            // With a 165px height and a base of 100, scrollY 160 gives -60 and scrollY 300 gives
            // -165.
            float headerTranslationY = ScrollUtils.getFloat(-(scrollY - mBaseTranslationY), -toolbarHeight, 0);

            // Cancels any running show or hide animation so that it does not fight this direct
            // placement.
            mTopView.animate().cancel();
            mTopView.setTranslationY(headerTranslationY);
        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

        // Cleared so the next drag takes a fresh base.
        mBaseTranslationY = 0;

        Fragment fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }
        View view = fragment.getView();
        if (view == null) {
            return;
        }

        int toolbarHeight = mToolBarHeight;
        ObservableListView scrollable = (ObservableListView) view.findViewById(R.id.listview);
        if (scrollable == null) {
            return;
        }

        int scrollY = scrollable.getCurrentScrollY();

        // Dragging down always shows the top view. Dragging up hides it only once the list has
        // scrolled at least a toolbar height; otherwise it springs back.
        if (scrollState == ScrollState.DOWN) {
            showToolbar();
        } else if (scrollState == ScrollState.UP) {
            if (toolbarHeight <= scrollY) {
                hideToolbar();
            } else {
                showToolbar();
            }
        } else {
            if (toolbarIsShown() || toolbarIsHidden()) {

                // Toolbar is completely moved, so just keep its state
                // and propagate it to other pages
                propagateToolbarState(toolbarIsShown());
            } else {
                // Toolbar is moving but doesn't know which to move:
                // you can change this to hideToolbar()
                showToolbar();
            }
        }
    }

    private Fragment getCurrentFragment() {

        // Returns the adapter's cached fragment for the selected page, which may be null; callers
        // check for that.
        return mPagerAdapter.getItemAt(mViewPager.getCurrentItem());
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }

    /**
     * Page titles come from the array passed in, and each page is built from the postid at the
     * same index of mPostids, so the two arrays must line up.
     */
    class MyPagerAdapter extends CacheFragmentStatePagerAdapter {

        private final String TITLES[];

        /**
         * When above 0, newly created pages receive ARG_INITIAL_POSITION 1; setScrollY is the only
         * thing that sets it.
         */
        private int mScrollY;

        public MyPagerAdapter(FragmentManager fm, String[] titles) {

            super(fm);
            TITLES = titles;
        }

        public void setScrollY(int scrollY) {

            mScrollY = scrollY;
        }

        @Override
        public int getItemPosition(Object object) {

            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return TITLES[position];
        }

        @Override
        public int getCount() {

            return TITLES.length;
        }

        @Override
        public Fragment createItem(int position) {

            Fragment fragment = ThemeHelper.createFragment(mPostids[position]);

            if (mScrollY > 0) {
                Bundle args = new Bundle();
                args.putInt("ARG_INITIAL_POSITION", 1);
                fragment.setArguments(args);
            }

            return fragment;
        }
    }

}
