/*
 * Builds the rows of the launcher's app drawer list from a map of section key to SectionBucket.
 * Each section becomes rows of up to four apps, and the first row of each section is a header row;
 * the "!" key becomes one ad row instead. setData, putEntry and removeEntry rebuild the sorted
 * keys and then the rows under a lock, in that order, because rows are built by walking the keys.
 * getView binds each row to one of two recycled layouts and forwards app clicks to a
 * DrawerClickListener. The sorted keys also serve as the SectionIndexer sections for fast
 * scrolling.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.view.BubbleTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DrawerAdapter extends BaseAdapter implements View.OnClickListener,
		View.OnLongClickListener, SectionIndexer {

	private final static String TAG = "rw";
	private static final boolean DEBUG = DebugFlags.DEBUG;

	private Context context;
	private LayoutInflater inflater;

	private IconCache dataSource;

	/**
	 * Serializes the three writers so that keys and rows are rebuilt together; notification
	 * happens after the lock is released.
	 */
	private final Object lock = new Object();

	// original data
	private HashMap<String, SectionBucket> dataMap;
	private ArrayList<String> sectionKeys; // sorted keys of dataMap

	private ArrayList<DrawerSection> sections; // final display data

	private Comparator<AppInfo2> comparator;

	/**
	 * When true, each data change calls notifyDataSetChanged, and that call sets the flag back to
	 * true.
	 */
	private boolean autoNotify = true;

	public interface DrawerClickListener {
		void onItemClick(View v);

		boolean onItemLongClick(View v);
	}

	private DrawerClickListener listener;

	private ApkAdAdapter adAdapter;

	public DrawerAdapter(Context context_, IconCache iconCache) {
		init(context_, iconCache);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	private void init(Context context, IconCache iconCache) {

		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.dataSource = iconCache;

		sections = new ArrayList<DrawerSection>();
		sectionKeys = new ArrayList<String>();
		comparator = ItemComparators.getComparator(0);
		if (DEBUG) {
			adAdapter = new ApkAdAdapter(context, R.layout.drawer_apk_ad_item);
		}
	}

	/**
	 * Set new data.
	 */
	public void setData(HashMap<String, SectionBucket> dataMap) {
		synchronized (lock) {
			// The map is kept by reference, so putEntry and removeEntry later change the caller's
			// map too.
			this.dataMap = dataMap;
			rebuildKeys(dataMap);
			rebuildSections(dataMap);
		}
		if (autoNotify) {
			notifyDataSetChanged();
		}
	}

	public void putEntry(String key, SectionBucket data) {
		synchronized (lock) {
			// Until setData has supplied a map, nothing is stored here, but listeners are still
			// notified below.
			if (dataMap != null) {
				dataMap.put(key, data);
				rebuildKeys(dataMap);
				rebuildSections(dataMap);
			}
		}
		if (autoNotify) {
			notifyDataSetChanged();
		}
	}

	public void removeEntry(String key) {
		synchronized (lock) {
			if (dataMap != null) {
				dataMap.remove(key);
				rebuildKeys(dataMap);
				rebuildSections(dataMap);
			}
		}
		if (autoNotify) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Rebuild section keys from the given data.
	 */
	private void rebuildKeys(HashMap<String, SectionBucket> dataMap) {
		sectionKeys.clear();
		for(String key : dataMap.keySet()) {
			sectionKeys.add(key);
		}
		// Uses natural String order; getSections and getPositionForSection rely on rows being
		// built in this same order.
		Collections.sort(sectionKeys);
	}

	private void rebuildSections(HashMap<String, SectionBucket> dataMap) {
		sections.clear();
		for(String key : sectionKeys) {
			SectionBucket bucket = dataMap.get(key);
			// The "!" bucket becomes a single header row holding its ads when DEBUG is set, or its
			// extras otherwise, and is never split into app rows.
			if (key.equals("!")) { // advertisement section
				DrawerSection as = new DrawerSection(true, key, R.drawable.drawer_header_recommend);
				if (DEBUG) {
					as.ads = bucket.ads;
				} else {
					as.extras = bucket.extras;
				}
				sections.add(as);
				continue;
			}
			List<AppInfo2> bdata = bucket.apps;
			// The "\"" (recent) bucket keeps the order it arrived in; other buckets are sorted in
			// place, which also reorders the list held in dataMap.
			if (!key.equals("\"") && !key.equals("!")) {
				Collections.sort(bdata, comparator);
			}
			// split the section's apps into rows of four
			int size = bdata.size();
			int cols = 4;
			// Ceiling division: 9 apps give 8/4+1 = 3 rows covering 0-4, 4-8 and 8-9. An empty
			// bucket gives -1/4+1 = 1, a single header row with no apps.
			int pages = (size - 1) / cols + 1;
			for(int i = 0; i < pages; ++i) {
				int start = i * cols;
				int end = (i + 1) * cols;
				if (end > size) end = size;
				DrawerSection df = null;
				// Only the first row of a section is a header; continuation rows carry the same
				// key as their title so the section indexer can map them back.
				if (start == 0) { // begin of a section
					if (key.equals("\"")) { // recent
						df = new DrawerSection(true, key, R.drawable.drawer_header_recent);
					} else if (key.equals("!")) { // recommend
						df = new DrawerSection(true, key, R.drawable.drawer_header_recommend);
					} else {
						df = new DrawerSection(true, key, -1);
					}
				} else {
					df = new DrawerSection(false, key, -1);
				}
				// setApps copies the range, so the row does not stay a live view of the bucket's
				// list.
				df.setApps(bdata.subList(start, end));
				sections.add(df);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Restores automatic notification after any explicit refresh.
		autoNotify = true;
	}

	@Override
	public int getCount() {
		return sections.size();
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts, the ad row and the app row, so a recycled view is only reused for a row of
		// the same type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		DrawerSection item = getEntry(position);
		if (item.title.equals("!")) {
			return 0;
		}
		return 1;
	}

	public DrawerSection getEntry(int position) {
		// Positions past the end give null rather than throwing.
		if (position < getCount()) {
			return sections.get(position);
		}
		return null;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		int type = getItemViewType(position);
		// Recycling keeps types apart, so the tag cast always matches the layout that was
		// inflated.
		if (type == 0) {
			AdHolder holder;
			if (v == null) {
				v = inflater.inflate(R.layout.drawer_ads_item, parent, false);
				holder = new AdHolder(v);
				v.setTag(holder);
			} else {
				holder = (AdHolder) v.getTag();
			}
			bindAdView(position, holder);
		} else if (type == 1) {
			AppHolder holder;
			if (v == null) {
				v = inflater.inflate(R.layout.drawer_allapps_item, parent, false);
				holder = new AppHolder(v);
				v.setTag(holder);
			} else {
				holder = (AppHolder) v.getTag();
			}
			bindAppView(position, holder);
		}
		return v;
	}

	private void bindAppView(int position, AppHolder holder) {
		DrawerSection bucket = getEntry(position);
		if (bucket == null) return;
		// Non-header rows hide the header as INVISIBLE, not GONE, so it keeps its width and the
		// app cells line up with header rows.
		if (bucket.header) {
			holder.headerView.setVisibility(View.VISIBLE);
			// An icon resource replaces the text; otherwise the section key is drawn as text on
			// the index background.
			if (bucket.iconRes != -1) {
				holder.headerView.setBackgroundResource(bucket.iconRes);
				holder.headerView.setText(null);
			} else if (!TextUtils.isEmpty(bucket.title)) {
				holder.headerView.setBackgroundResource(R.drawable.drawer_item_index_bg);
				holder.headerView.setText(bucket.title);
			}
		} else {
			holder.headerView.setVisibility(View.INVISIBLE);
		}
		// Every app row has four cells; cells past the row's app count are hidden but keep their
		// space.
		for(int i = 0; i < 4; ++i) {
			if (i < bucket.apps.size()) {
				AppInfo2 info = bucket.apps.get(i);
				holder.appViews[i].setVisibility(View.VISIBLE);
				holder.appViews[i].applyFromAppInfo(info, dataSource);
				holder.appViews[i].setOnClickListener(this);
				holder.appViews[i].setOnLongClickListener(this);
				// The AppInfo2 is stored on the view so the DrawerClickListener can recover it
				// from the View it receives.
				holder.appViews[i].setTag(info);
			} else {
				holder.appViews[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	private void bindAdView(int position, AdHolder holder) {
		DrawerSection bucket = getEntry(position);
		if (bucket.header) {
			holder.headerView.setVisibility(View.VISIBLE);
			if (bucket.iconRes != -1) {
				holder.headerView.setBackgroundResource(bucket.iconRes);
				holder.headerView.setText(null);
			} else if (!TextUtils.isEmpty(bucket.title)) {
				holder.headerView.setBackgroundResource(R.drawable.drawer_item_index_bg);
				holder.headerView.setText(bucket.title);
			}
		} else {
			holder.headerView.setVisibility(View.INVISIBLE);
		}
		// When DEBUG is off, only the header is bound and the grid gets no adapter here.
		if (DEBUG) {
			holder.gridView.setAdapter(adAdapter);
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
					// The ad is read before the shared adapter handles the click, and is then
					// reported.
					ApkAdInfo ad = adAdapter.getAd(pos);
					adAdapter.onItemClick(pos);
					onAdClicked(ad);
				}
			});
			adAdapter.setAds(bucket.ads);
			adAdapter.notifyDataSetChanged();
		}
	}

	private void onAdClicked(ApkAdInfo ad) {
		AdManager2 mgr = AdManager2.getInstance(context);
		String packageName = ad.packageName;
		// A package is marked as reported through AdManager2 only if it was not marked yet, but
		// both analytics hits go out on every click with a non-empty package. An empty package
		// sends nothing.
		if (!TextUtils.isEmpty(packageName)) {
			if (!mgr.isClickReported(packageName)) {
				mgr.markClickReported(packageName);
			}
			Analytics.sendScreen("apk_drawer_ad_click", false);
			Analytics.sendEvent("apk_drawer_ad_click1", packageName, false);
		}
	}

	static class AppHolder {
		public TextView headerView;
		public BubbleTextView[] appViews = new BubbleTextView[4];

		public AppHolder(View itemView) {
			headerView = (TextView)itemView.findViewById(R.id.header_tv);
			appViews[0] = (BubbleTextView)itemView.findViewById(R.id.app0_tv);
			appViews[1] = (BubbleTextView)itemView.findViewById(R.id.app1_tv);
			appViews[2] = (BubbleTextView)itemView.findViewById(R.id.app2_tv);
			appViews[3] = (BubbleTextView)itemView.findViewById(R.id.app3_tv);
		}
	}

	static class AdHolder {
		public TextView headerView;
		public GridView gridView;

		public AdHolder(View itemView) {
			headerView = (TextView)itemView.findViewById(R.id.header_tv);
			gridView = (GridView)itemView.findViewById(R.id.recommend_apps_grid);
		}
	}

	@Override
	public void onClick(View v) {
		if (this.listener != null) {
			this.listener.onItemClick(v);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Without a listener the long press is not consumed.
		if (this.listener != null) {
			return this.listener.onItemLongClick(v);
		}
		return false;
	}

	@Override
	public Object[] getSections() {
		// Returns the sorted keys, including "!" and "\"" when present.
		return sectionKeys.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionKeys.size() <= sectionIndex) return -1;
		String target = sectionKeys.get(sectionIndex);

		// Rows are laid out in key order with the header first, so the first title match is the
		// section's header row.
		for(int i = 0, count = sections.size(); i < count; ++i) {
			DrawerSection item = sections.get(i);
			String title = item.title;
			if (target.equals(title)) return i;
		}
		
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// A row's title is its section key, so the key's index among the sorted keys is the row's
		// section; a position past the end gives -1.
		if (sections.size() <= position) return -1;
		DrawerSection item = sections.get(position);
		if (item == null) return -1;
		String title = item.title;
		return sectionKeys.indexOf(title);
	}

	public void setListener(DrawerClickListener listener) {
		this.listener = listener;
	}

}
