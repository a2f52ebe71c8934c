/*
 * Shows a drawer panel with a grid of the user's top apps and, only when the debug flag is on, a
 * grid of recommended app ads requested through Volley. After inflation, initViews wires both
 * grids and the remove-ads label. refresh() must then be called to fill them, choosing the
 * recent-app count and ad visibility from prime status and the debug flag. Taps on recent apps go
 * through handleItemClick, which records usage before handing off to the launcher's click
 * listener. Ad loads and ad taps are reported to AdManager2 and Analytics, and the nested
 * DrawerAppAdapter adds name search through a background Filter.
 */
package app.selravio.launcher.drawer;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;
import app.selravio.launcher.RemoveADsActivity;
import app.selravio.launcher.datamode.LauncherModel;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.view.PagedViewIcon;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AdConfig;
import unnamed.AdManager2;
import unnamed.ApkAdAdapter;
import unnamed.ApkAdInfo;
import unnamed.ApkAdRequester;
import unnamed.Analytics;
import unnamed.AppInfo2;
import unnamed.CommonPrefs;
import unnamed.DebugFlags;
import unnamed.DeviceUtils;
import unnamed.NetworkUtils;
import unnamed.PackageUtils;
import unnamed.PrimeAppChecker;
import unnamed.TextFormatter;
import unnamed.InfoListHelper;

/**
 * Custom drawer view, used to display recently update apps and
 * recommend apps.
 */
public class DrawerCustomView extends LinearLayout {
    private static final String TAG = "DrawerCustomView";

    private static final boolean DEBUG = DebugFlags.DEBUG;

    /**
     * Set by casting the constructor's context, so inflating this view in any context that is not
     * a Launcher throws ClassCastException.
     */
    private Launcher launcher;
    private GridView recentAppsGrid;
    private DrawerAppAdapter recentAdapter;

    private View recommendLabels;
    private GridView recommendGrid;
    /**
     * Created only when DEBUG is true and null otherwise, so every use outside initViews must be
     * on a DEBUG path or null-checked.
     */
    private ApkAdAdapter recommendAdapter;
	private TextView removeAdsLabel;

    public DrawerCustomView(Context context) {
        this(context, null);
    }

    public DrawerCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        launcher = (Launcher) context;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Ad views are rebound each time the window regains focus, but only under DEBUG, where the
        // ad adapter exists.
        if (DEBUG && hasWindowFocus) {
            if (recommendAdapter != null) {
                recommendAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views can only be found once inflation has finished, so view lookup waits for this
        // callback instead of running in the constructor.
        initViews();
    }

    private void setGridVerticalSpacingIfNeed(GridView grid) {
        if (DeviceUtils.isSoftMenuKeyShown(getContext())) {
            int px = DimenUtils.dp2px(0);
            grid.setVerticalSpacing(px);
        }
    }

    private void initViews() {
        recentAppsGrid = (GridView) findViewById(R.id.recent_apps_grid);
        recentAdapter = new DrawerAppAdapter(getContext());
        // The adapter reports clicks by position. The listener maps that position back to an
        // AppInfo2, which is null if the position is past the current list.
        recentAdapter.setListener(new DrawerAppAdapter.OnItemActionListener() {

			@Override
			public void onItemClick(View view, int position) {
                DrawerCustomView.this.handleItemClick(view, recentAdapter.getItemAt(position));
			}

			// Long presses are consumed by the adapter, which returns true, and do nothing here.
			@Override
			public void onItemLongClick(View view, int position) {
			}
        });
        recentAppsGrid.setAdapter(recentAdapter);

        recommendLabels = findViewById(R.id.recommend_apps_labels);

        recommendGrid = (GridView) findViewById(R.id.recommend_apps_grid);
        if (DEBUG) {
            recommendAdapter = new ApkAdAdapter(getContext(), R.layout.drawer_apk_ad_item);
            recommendGrid.setAdapter(recommendAdapter);
            recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The ad is fetched before the adapter's own click handler runs, and reporting
                    // uses that captured entry.
                    ApkAdInfo ad = recommendAdapter.getAd(position);
                    recommendAdapter.onItemClick(position);
                    reportAdClick(ad);
                }
            });
        }
		
		removeAdsLabel = (TextView) findViewById(R.id.remove_ads_label_tv);
		removeAdsLabel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the remove-ads screen from the Launcher activity and records the tap as a
				// screen hit.
				DrawerCustomView.this.launcher.startActivity(new Intent(DrawerCustomView.this.launcher, RemoveADsActivity.class));
				Analytics.sendScreen("click_drawer_remove_ads", false);
			}
		});
    }

    /**
     * With the prime app detected, ads are hidden, 20 top apps are shown and the method returns
     * before touching the remove-ads label, so the label keeps its earlier visibility. Otherwise
     * the label appears only when all four conditions hold, and each time it is shown a screen hit
     * is sent. Under DEBUG, ads are requested and the recent list shrinks to 8. Otherwise the ad
     * section is hidden and 20 apps are listed.
     */
    public void refresh() {
		if (PrimeAppChecker.getInstance().isPrimeInstalled()){
			setRecommendAppsVisible(false);
            ArrayList<AppInfo2> topItems = InfoListHelper.getTopItems(20);
			recentAdapter.setItems(topItems);
			recentAdapter.notifyDataSetChanged();
			return;
		}
        if (!PackageUtils.isPackageInstalled("app.selravio.launcher.prime")
                && AdConfig.isPrimeSettingsRemoveAds(launcher)
                && CommonPrefs.isShowRemoveAdsTips(launcher)
                && AdConfig.isDrawerRemoveAds(launcher)){
            removeAdsLabel.setVisibility(View.VISIBLE);
			Analytics.sendScreen("show_drawer_remove_ads", false);
        } else {
            removeAdsLabel.setVisibility(View.GONE);
        }

        int spanCount = 20;
        if (DEBUG) {
            loadRecommendApps();
            spanCount = 8;
        } else {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                setRecommendAppsVisible(false);
            } else {
                setRecommendAppsVisible(false);
            }
        }

        // setItems copies the top items into the adapter's own list, so notifyDataSetChanged is
        // needed to redraw the grid.
        ArrayList<AppInfo2> topItems = InfoListHelper.getTopItems(spanCount);
        recentAdapter.setItems(topItems);
        recentAdapter.notifyDataSetChanged();
    }

    /**
     * The request runs asynchronously, and its callbacks arrive after refresh has returned.
     * Packages already installed are dropped, and both recommendation views are shown only if at
     * least one ad remains. A failed request hides them.
     */
    private void loadRecommendApps() {
        ApkAdRequester.requestApkAds(getContext(), new Response.Listener<ApkAdInfo[]>() {
            @Override
            public void onResponse(ApkAdInfo[] ads) {
                // A null array leaves the labels, the grid and the bound ads as they were.
                if (ads == null) {
                    return;
                }
                List<ApkAdInfo> adList = Arrays.asList(ads);
                List<ApkAdInfo> filteredList = new ArrayList<ApkAdInfo>();
                for (ApkAdInfo ad : adList) {
                    if (PackageUtils.isPackageInstalled(ad.packageName)) {
                        continue;
                    }
                    filteredList.add(ad);
                }

                // For example, 15 ads with 2 already installed leave 13: the labels and grid
                // become visible, 12 are bound and all 13 are reported.
                int itemCount = filteredList.size();
                recommendLabels.setVisibility(itemCount > 0 ? View.VISIBLE : View.GONE);
                recommendGrid.setVisibility(itemCount > 0 ? View.VISIBLE : View.GONE);

                // At most 12 ads are displayed, but all of them are reported as shown
                recommendAdapter.setAds(itemCount > 12 ? filteredList.subList(0, 12) : filteredList);
                recommendAdapter.notifyDataSetChanged();
                reportAdsShown(filteredList);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideRecommendApps();
            }
        });
    }

    /**
     * Entries with an empty package name are skipped. AdManager2 marks a package as show-reported
     * only the first time, but both Analytics hits are sent for every package on every call, so
     * each refresh sends them again.
     */
    private void reportAdsShown(List<ApkAdInfo> ads) {
        AdManager2 manager = AdManager2.getInstance(getContext());
        for (ApkAdInfo ad : ads) {
            String pkgName = ad.packageName;
            if (TextUtils.isEmpty(pkgName)) {
                continue;
            }
            if (!manager.isShowReported(pkgName)) {
                manager.markShowReported(pkgName);
            }
            Analytics.sendScreen("apk_drawer_custom_ad_show", false);
            Analytics.sendEvent("apk_drawer_custom_ad_show1", pkgName, false);
        }
    }

    /**
     * Same pattern as reportAdsShown for one tapped ad: AdManager2 marks the package only the
     * first time, and analytics are sent on every tap that has a non-empty package name.
     */
    private void reportAdClick(ApkAdInfo ad) {
        AdManager2 manager = AdManager2.getInstance(getContext());
        String pkgName = ad.packageName;
        if (!TextUtils.isEmpty(pkgName)) {
            if (!manager.isClickReported(pkgName)) {
                manager.markClickReported(pkgName);
            }
            Analytics.sendScreen("apk_drawer_custom_ad_click", false);
            Analytics.sendEvent("apk_drawer_custom_ad_click1", pkgName, false);
        }
    }

    /**
     * The label row and the ad grid always change together, so one is never shown without the
     * other.
     */
    private void setRecommendAppsVisible(boolean visible) {
        recommendLabels.setVisibility(visible ? VISIBLE : GONE);
        recommendGrid.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Used by the ad request's error path and has the same effect as
     * setRecommendAppsVisible(false).
     */
    private void hideRecommendApps() {
        recommendLabels.setVisibility(GONE);
        recommendGrid.setVisibility(GONE);
    }

    /**
     * Handle the App icon click event.
     *
     * @param view the view that receive the click action
     * @param appInfo the app associated with the view
     */
    private void handleItemClick(final View view, AppInfo2 appInfo) {
        if (appInfo == null) {
            return;
        }

        // Launch count and time are changed on the AppInfo2 object and persisted through
        // LauncherModel before the launcher's click listener handles the view.
        appInfo.launchCount += 1;
        appInfo.lastLaunchTime = System.currentTimeMillis();
        LauncherModel.updateItemInDatabase(getContext(), appInfo, "handlerClickItem");

        launcher.getAppClickListener().onClick(view);
    }

    /**
     * Backs the recent-apps grid. items is what the grid shows: setItems fills it, and a finished
     * search replaces it with the filter's result list. allItems is a separate, lazily loaded list
     * of visible apps that searches run over.
     */
    public static class DrawerAppAdapter extends BaseAdapter implements Filterable {

        private List<AppInfo2> items = new ArrayList<AppInfo2>();
        private final LayoutInflater inflater;
        private OnItemActionListener listener;

        public interface OnItemActionListener {
            void onItemClick(View view, int position);
            void onItemLongClick(View view, int position);
        }

        public DrawerAppAdapter(Context context) {
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Clears and refills the list in place, and null input leaves it empty. Callers must
         * notify the grid themselves. After a search, the list being refilled is the filter's
         * former result list.
         */
        public void setItems(ArrayList<AppInfo2> infos) {
            items.clear();
            if (infos != null) {
                items.addAll(infos);
            }
        }

        public void setListener(OnItemActionListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        /**
         * Returns null for positions at or past the end instead of throwing, which getView and the
         * click listener both check for.
         */
        public AppInfo2 getItemAt(int position) {
            if (items != null && position < items.size()) {
                return items.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not follow an app when the list changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and a new one is inflated only when the grid passes none to
            // reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.apps_customize_application, null);
            }

            AppInfo2 info = getItemAt(position);
            if (info != null) {
                final PagedViewIcon icon = (PagedViewIcon) convertView.findViewById(R.id.application_icon);
                icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                icon.bindItem(info, true, null);
                // Listeners are reset on every bind so that a recycled icon reports the position
                // it now shows. Both pass the icon itself, not the row.
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemClick(icon, position);
                        }
                    }
                });
                icon.setOnLongClickListener(new OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.onItemLongClick(icon, position);
                        }
                        // Returning true consumes the long press even when no listener is set.
                        return true;
                    }
                });
            }

            return convertView;
        }

        public ArrayList<AppInfo2> getAllItems() {
            return allItems;
        }

        /**
         * performFiltering runs on the Filter's worker thread, so assigning and copying allItems
         * is done under this lock.
         */
        private final Object itemsLock = new Object();

        /**
         * Loaded on the first search and not reloaded afterwards. Until then it is null, and
         * getAllItems returns null.
         */
        private ArrayList<AppInfo2> allItems;

        @Override
        public Filter getFilter() {
            // Each call returns a new SearchFilter, and all of them share allItems and itemsLock.
            return new SearchFilter();
        }

        class SearchFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                if (allItems == null) {
                    synchronized (itemsLock) {
                        allItems = InfoListHelper.getVisibleItems();
                    }
                }
                ArrayList<AppInfo2> filtered = null;
                // An empty query returns a copy of every visible app in loaded order, unsorted.
                if (prefix == null || prefix.length() == 0) {
                    synchronized (itemsLock) {
                        filtered = new ArrayList<AppInfo2>(getAllItems());
                    }
                } else {
                    // Matching is a case-insensitive substring test against both the lowercased
                    // title and its TextFormatter conversion, and either one matching is enough.
                    // For example, the query " Ma " becomes "ma" and matches "Maps" and "Gmail".
                    String filterString = prefix.toString().trim().toLowerCase();
                    ArrayList<AppInfo2> localAllItems;
                    synchronized (itemsLock) {
                        // Copying under the lock lets the loop run without holding it.
                        localAllItems = new ArrayList<AppInfo2>(allItems);
                    }
                    int count = localAllItems.size();
                    filtered = new ArrayList<AppInfo2>();

                    for (int i = 0; i < count; i++) {
                        AppInfo2 item = localAllItems.get(i);
                        final String name = item.title.toString().trim().toLowerCase();
                        final String newName = TextFormatter.getInstance().convertText(name).trim().toLowerCase();
                        if (newName.contains(filterString) || name.contains(filterString)) {
                            filtered.add(item);
                        }
                    }
                }

                // A prefix of only spaces passes this check but trims to an empty key. The
                // comparator then treats every pair as equal, and the stable sort leaves the order
                // unchanged.
                if ((filtered != null) && (filtered.size() > 0) && !TextUtils.isEmpty(prefix)) {
                    Collections.sort(filtered, new SearchComparator<AppInfo2>(prefix));
                }

                results.values = filtered;
                results.count = filtered != null ? filtered.size() : 0;

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,FilterResults results) {
                // The grid now shows the result list object itself, and an empty result
                // invalidates the data set instead of only signalling a change.
                DrawerAppAdapter.this.items = (List<AppInfo2>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

        /**
         * Orders matches by where the key first occurs in the converted title, earliest first.
         * With the key "map", "Maps" (index 0) sorts before "Google Maps" (index 7) because 0 - 7
         * is negative. A title whose converted form lacks the key gets -1 and sorts ahead of all
         * the others.
         */
        class SearchComparator<T> implements Comparator<T> {

            private String mSaveKey;

            public SearchComparator(CharSequence saveKey) {
                mSaveKey = saveKey.toString().trim().toLowerCase();
            }

            @Override
            public int compare(T obj1, T obj2) {
                // Null items sort first, and an empty key makes every pair equal.
                if(obj1==null || obj2==null || TextUtils.isEmpty(mSaveKey)){
                    if(obj1==null){
                        return -1;
                    }else if(obj2==null){
                        return 1;
                    }
                    return 0;
                }

                String n1 = ((AppInfo2)obj1).title.toString().trim();
                String n2 = ((AppInfo2)obj2).title.toString().trim();

				n1 = TextFormatter.getInstance().convertText(n1).trim().toLowerCase();
				n2 = TextFormatter.getInstance().convertText(n2).trim().toLowerCase();

                int i1 = n1.indexOf(mSaveKey);
                int i2 = n2.indexOf(mSaveKey);
                int result = i1 - i2;

                return result;
            }
        }

    }

}
