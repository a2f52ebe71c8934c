/*
 * Builds the store's drawer list from mItemsText, with one non-selectable header above the titles,
 * and reports taps to the host activity. The host must implement NavigationDrawerCallbacks, or the
 * cast in onAttach throws ClassCastException. setUp supplies the drawer's container view and
 * DrawerLayout; before that call, selectItem does not close the drawer and openDrawer does
 * nothing. A tapped row becomes a section index by subtracting the header count.
 */
package app.selravio.launcher.theme.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.selravio.launcher.R;

/**
 * The store's left drawer: a header row, then one row per section (themes, wallpapers, icon
 * packs). Choosing a row closes the drawer and tells the host the section index, that is the row
 * less the header rows.
 */
public class NavigationDrawerFragment extends Fragment {

    /** Section titles, in page order. */
    public static final int[] mItemsText = {
            R.string.tab_theme, R.string.tab_wallpaper, R.string.tab_icon
    };

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ListView mDrawerListView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A cast failure here throws ClassCastException as soon as the fragment is attached.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that taps arriving after detach never reach the old activity.
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.theme_navigation_drawer, container, false);
        // The header is added as not selectable and before setAdapter, which older platform
        // versions require.
        mDrawerListView.addHeaderView(inflater.inflate(R.layout.theme_navigation_drawer_header,
                mDrawerListView, false), null, false);
        String[] titles = new String[mItemsText.length];
        for (int i = 0; i < mItemsText.length; i++) {
            titles[i] = getString(mItemsText[i]);
        }
        mDrawerListView.setAdapter(new ArrayAdapter<String>(inflater.getContext(),
                R.layout.theme_navigation_drawer_item, R.id.tv_title, titles));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position includes the header row; selectItem removes it.
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // This container view is what closeDrawer needs to find the drawer to close.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    public int getHeaderCount() {
        // Valid only after onCreateView has built the list.
        return mDrawerListView.getHeaderViewsCount();
    }

    /** row counts the header rows. */
    public void selectItem(int row) {
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(row, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            // With one header, tapping row 2 reports section 1, the wallpaper tab.
            mCallbacks.onNavigationDrawerItemSelected(row - getHeaderCount());
        }
    }

    public void openDrawer() {
        if (mDrawerLayout != null) {
            // Opens the drawer at the start edge.
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }
}
