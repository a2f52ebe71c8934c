/*
 * Feeds a list of TabInfo entries to the pager. Each position returns that entry's prebuilt
 * fragment and name, and the count follows the list size. The list is kept by reference, so
 * entries the owner adds show up after notifyDataSetChanged.
 */
package app.selravio.launcher.theme.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import app.selravio.launcher.theme.ui.ThemeActivity.TabInfo;

import java.util.ArrayList;

import unnamed.m;
import unnamed.s;

public class MyFragPagerAdapter extends s {
    private static final String TAG = "MyFragPagerAdapter";
    private static final boolean DEG = false;

    private ArrayList<TabInfo> mFragmentTabs = null;

    public MyFragPagerAdapter(m fm, ArrayList<TabInfo> arr) {
        super(fm);
        mFragmentTabs = arr;
    }

    @Override
    public Fragment getItem(int position) {
        // The stored instance is returned, so each tab's fragment must be set before the pager
        // asks for it.
        return mFragmentTabs.get(position).fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTabs.get(position).mName;
    }

    @Override
    public int getCount() {
        return mFragmentTabs.size();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
