/*
 * Shows a tabbed theme panel: a ViewPager fed by a list of tabs, with a tab indicator that can
 * show a count of new themes on each tab. At first only the installed-themes tab exists. On
 * resume, while the adapter has fewer than two pages, a handler message adds the featured-themes
 * tab. It then queues a second message that counts new themes in the featured and hot lists cached
 * by ApkThemeRequest. Selecting a tab clears its badge, and for the featured or hot tab it also
 * sets a flag on ApkThemeRequest so later counts skip that tab. onCreateView must run before
 * onResume, because mAdapter is built in initPages.
 */
package app.selravio.launcher.theme.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.apk.ApkThemeFrag;
import app.selravio.launcher.theme.apk.ApkThemes;
import app.selravio.launcher.theme.apk.InstalledThemeFragment;
import app.selravio.launcher.theme.request.ApkThemeRequest;
import app.selravio.launcher.theme.ui.ThemeActivity.TabInfo;

import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import unnamed.lb;

public class ThemeFrag extends Fragment implements ViewPager.OnPageChangeListener {
    private static final int FRAG_INSTALLED_THEME = 0;
    private static final int FRAG_FEATURE_THEME = 1;
    private static final int FRAG_HOT_THEME = 2;
    private static final int FRAG_SEARCH_THEME = 3;
    private static final boolean DEG = false;
    private static final String TAG = "ThemeFrag";
    private static final int MSG_DELAY_LOAD = 1;
    private static final int MSG_CHECK_NEW_NUM = 2;

    private ViewPager mPager;
    private ArrayList<TabInfo> mFragmentTabs;
    private MyFragPagerAdapter mAdapter;

    private Context mCt;

    private boolean mInChina;

    private TabPageIndicator mTabIndicator;

    private LinearLayout mRootView;

    private ApkThemeRequest mApkThemeRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCt = LauncherApp.b();

        getResources();
        mInChina = lb.a(mCt);
        mApkThemeRequest = ApkThemeRequest.getInstance(mCt);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mRootView = (LinearLayout) inflater.inflate(R.layout.theme_panal, container, false);
        initPages();

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // delay load page
        if (mAdapter.getCount() < 2) {
            // Sending a message rather than calling delayLoadPages directly defers the tab
            // creation until after onResume has returned.
            mMyHandler.sendEmptyMessage(MSG_DELAY_LOAD);
        }
    }

    final void delayLoadPages() {
        final TabInfo pfThemeInfo = new TabInfo(FRAG_FEATURE_THEME, mCt.getString(R.string.online_theme_text1));
        ApkThemeFrag pf = new ApkThemeFrag();
        Bundle args = new Bundle();
        args.putString("url", mApkThemeRequest.getFeatureThemeUrl());
        pf.setArguments(args);
        pfThemeInfo.fragment = pf;
        // Inserting at index 1 places the featured tab after the installed one and grows the list
        // from 1 to 2.
        mFragmentTabs.add(FRAG_FEATURE_THEME, pfThemeInfo);
        mAdapter.notifyDataSetChanged();
        // Keep every tab's page loaded
        mPager.setOffscreenPageLimit(mFragmentTabs.size());

        mTabIndicator.a();
        // Registering through the indicator is what makes onPageSelected below receive tab
        // changes.
        mTabIndicator.setOnPageChangeListener(this);
    }

    private void initPages() {
        mFragmentTabs = new ArrayList<TabInfo>();
        TabInfo installedThemeInfo = new TabInfo(FRAG_INSTALLED_THEME, mCt.getString(R.string.installed_theme_text));
        installedThemeInfo.fragment = new InstalledThemeFragment();
        mFragmentTabs.add(FRAG_INSTALLED_THEME, installedThemeInfo);
        FragmentManager fm = getChildFragmentManager();
        // The pages are nested inside this fragment, so they are managed by its child fragment
        // manager.
        mAdapter = new MyFragPagerAdapter(fm, mFragmentTabs);

        mPager = (ViewPager) mRootView.findViewById(R.id.theme_pager);
        // Keep every tab's page loaded
        mPager.setOffscreenPageLimit(mFragmentTabs.size());
        mPager.setAdapter(mAdapter);

        mTabIndicator = (TabPageIndicator) mRootView.findViewById(R.id.theme_indicator);
        // The pager already has its adapter here, so the indicator can build its tabs from it.
        mTabIndicator.setViewPager(mPager);
    }

    /**
     * Messages are handled one at a time in order, so the count check queued by the delayed load
     * runs after the featured tab has been added.
     */
    Handler mMyHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELAY_LOAD: {
                    delayLoadPages();
                    mMyHandler.sendEmptyMessage(MSG_CHECK_NEW_NUM);
                    break;
                }
                case MSG_CHECK_NEW_NUM: {
                    checkNewNum();
                    break;
                }
            }
        }
    };

    final void checkNewNum() {
        ApkThemeRequest apk = ApkThemeRequest.getInstance(mCt);
        int newFeatureNum = 0;
        int newHotNum = 0;
        // Once onPageSelected has set this flag, the featured badge is no longer recomputed.
        if (!apk.mFeatureNewFlagCleaned) {
            ArrayList<ApkThemes.ThemeInfo> infos = apk.getThemeInfos(mApkThemeRequest.getFeatureThemeUrl());
            newFeatureNum = getNewNum(infos);
            mTabIndicator.setTabNotificationNum(FRAG_FEATURE_THEME, newFeatureNum);
        }

        if (!apk.mHotNewFlagCleaned) {
            ArrayList<ApkThemes.ThemeInfo> infos = apk.getThemeInfos(mApkThemeRequest.getHotThemeUrl());
            newHotNum = getNewNum(infos);
            mTabIndicator.setTabNotificationNum(FRAG_HOT_THEME, newHotNum);
        }
    }

    // Counts themes flagged as new among the first 18 entries
    private int getNewNum(ArrayList<ApkThemes.ThemeInfo> infos) {
        // A null list gives 0; for example, 20 entries all flagged new give 18, because of the
        // cap.
        int num = 0;
        if (infos != null) {
            int size = infos.size();
            for (int i = 0; i < size && i < 18; i++) {
                ApkThemes.ThemeInfo info = infos.get(i);
                // Only a flag value of exactly 1 counts; for example, flags 1,0,1,1,0 give 3.
                if (info.getNewFlag() == 1) {
                    ++num;
                }
            }
        }
        return num;
    }


    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // The badge of whichever tab is selected is zeroed, including the installed tab at index
        // 0, which has no cleaned flag.
        mTabIndicator.setTabNotificationNum(arg0, 0);
        ApkThemeRequest apk = ApkThemeRequest.getInstance(mCt);
        if (arg0 == FRAG_HOT_THEME) {
            apk.mHotNewFlagCleaned = true;
        } else if (arg0 == FRAG_FEATURE_THEME) {
            apk.mFeatureNewFlagCleaned = true;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
}
