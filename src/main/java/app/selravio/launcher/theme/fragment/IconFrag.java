/*
 * Shows icon packs in a tabbed pager that starts with one tab and adds a second after the first
 * resume. onCreateView builds the tab list with only the pack entry, wraps it in the adapter on
 * the child fragment manager, and links pager and indicator. The first onResume queues a handler
 * message, and the handler then calls delayLoadPages, which appends the paid tab to the list the
 * adapter holds. onPause clears the first-entry flag so later resumes add nothing.
 */
package app.selravio.launcher.theme.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.icon.IconPackFrag;
import app.selravio.launcher.theme.ui.ThemeActivity.TabInfo;

import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

import unnamed.bD;
import unnamed.m;

public class IconFrag extends Fragment implements bD {
    private static final String TAG = "IconFrag";
    private static final boolean DEG = false;

    /**
     * Both constants serve as tab ids and as list positions, so the pack tab must be inserted
     * before the paid tab.
     */
    private static final int FRAG_PACK = 0;

    private static final int FRAG_PAID = 1;

    private LinearLayout mRootView;

    private ArrayList<TabInfo> mFragmentTabs;
    private MyFragPagerAdapter mAdapter;

    private ViewPager mPager;
    private TabPageIndicator mTabIndicator;

    /**
     * Kept so delayLoadPages can read the paid tab's title.
     */
    private Context mCt;

    /**
     * True from onCreate until the first pause, and it gates the one-time addition of the second
     * tab.
     */
    private boolean mFirstEnter;

    private static final int MSG_DELAY_LOAD = 1;

    /**
     * Sending through this handler queues delayLoadPages instead of running it inside onResume
     * itself.
     */
    private Handler mMyHandler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_DELAY_LOAD: {
                            delayLoadPages();
                            break;
                        }
                    }
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCt = LauncherApp.b();
        mFirstEnter = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = (LinearLayout) inflater.inflate(R.layout.fragment_icon, container, false);
        initPages();
        return mRootView;
    }

    private void initPages() {
        mFragmentTabs = new ArrayList<TabInfo>();

        TabInfo fPack = new TabInfo(FRAG_PACK, getString(R.string.tab_theme_pack));
        fPack.fragment = new IconPackFrag();
        mFragmentTabs.add(FRAG_PACK, fPack);

        m fm = getChildFragmentManager();
        mAdapter = new MyFragPagerAdapter(fm, mFragmentTabs);

        mPager = (ViewPager) mRootView.findViewById(R.id.icon_pager);
        // A limit equal to the tab count keeps every page alive; it is set again when the list
        // grows.
        mPager.setOffscreenPageLimit(mFragmentTabs.size());
        mPager.setAdapter(mAdapter);

        mTabIndicator = (TabPageIndicator) mRootView.findViewById(R.id.icon_tabs);
        mTabIndicator.setViewPager(mPager);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirstEnter) {
            mMyHandler.sendEmptyMessage(MSG_DELAY_LOAD);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mFirstEnter = false;
    }

    // Adds the second tab after the first resume
    final void delayLoadPages() {
        TabInfo fPaid = new TabInfo(FRAG_PAID, mCt.getString(R.string.tab_buy));
        fPaid.fragment = new IconPackFrag();
        // Insertion at index one needs the list to hold exactly the pack tab. Because the adapter
        // shares this list, the notify then reports two pages.
        mFragmentTabs.add(FRAG_PAID, fPaid);

        mAdapter.notifyDataSetChanged();
        mPager.setOffscreenPageLimit(mFragmentTabs.size());
        mTabIndicator.a();
        // The listener is attached only once both tabs exist, and its three callbacks below do
        // nothing.
        mTabIndicator.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int pos) {
    }
}
