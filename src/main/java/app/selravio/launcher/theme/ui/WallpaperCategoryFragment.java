/*
 * Shows wallpaper categories in an AsymmetricGridView, behind a GridAdapterWrapper, with ad
 * entries mixed in, using the same flipper states: child 1 while loading, child 0 when ready and
 * child 2 on failure. loadData fetches the full category list into mCategoryAdInfos and calls
 * addAdToData. allLoadFinish then calls notifyAdapter, which runs setItemSpan to lay items out in
 * a repeating 14-position pattern before handing the list to the adapter. The inherited
 * loadFaceBookAd flag picks the grid width, 6 or 24 columns, and every span in setItemSpan is
 * scaled to match.
 */
package app.selravio.launcher.theme.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.adapter.WallpaperCategoryAdapter;
import app.selravio.launcher.theme.bean.WallpaperCategoryAdObj;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.request.WallpaperCategoryRequest;
import app.selravio.launcher.view.RefreshLayout;
import app.selravio.launcher.view.asymmetricgridview.AsymmetricGridView;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdData;
import unnamed.AdLoader;
import unnamed.Analytics;
import unnamed.GridAdapterWrapper;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

public class WallpaperCategoryFragment extends AdBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	private static final String TAG = WallpaperCategoryFragment.class.getSimpleName();

	private ViewFlipper mViewFlipper;

	private AsymmetricGridView mListView;
	private RefreshLayout mRefreshView;

	private WallpaperCategoryAdapter mAdapter;

	private List<WallpaperCategoryAdObj> mCategoryAdInfos;

	private boolean mLoadMore = false;

	private boolean mIsLoading = false;

	/**
	 * Page passed to loadMore; loadMore passes the current value and then increments it, and each
	 * full load resets it to 0.
	 */
	private int mCurrPage = 0;

	/**
	 * Wraps mAdapter and is the adapter actually set on the grid.
	 */
	private GridAdapterWrapper mGridAdapter;

	private ThemeActivity mActivity;

	public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";

	public static WallpaperCategoryFragment newInstance() {
		return new WallpaperCategoryFragment();
	}

	public WallpaperCategoryFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (ThemeActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewFlipper = (ViewFlipper) inflater.inflate(R.layout.theme_category, container, false);
		super.onCreateView(inflater, container, savedInstanceState);

		return mViewFlipper;
	}

	@Override
	protected void clear() {
		if (mCategoryAdInfos != null) {
			mCategoryAdInfos.clear();
		}
	}

	@Override
	protected void addFaceBookAd(int position, AdData adData) {
		// A slot past the end of the list is dropped when the list already holds 3 or more items,
		// and otherwise goes to the front. With 2 items, position 6 becomes 0; with 10 items,
		// position 13 is dropped.
		if (mCategoryAdInfos.size() < position) {
			if (mCategoryAdInfos.size() >= 3) {
				return;
			}
			position = 0;
		}
        WallpaperCategoryAdObj categoryObj = new WallpaperCategoryAdObj(
        		1,
                        adData);
        mCategoryAdInfos.add(position, categoryObj);
	}

	@Override
	protected void loadFaceBookAd(Context context,
			AdLoader.AdLoadListener adLoadListener) {
		AdLoader.getInstance().load(context, adLoadListener);
	}

	@Override
	protected void allLoadFinish() {
		mViewFlipper.setDisplayedChild(0);
		mRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mRefreshView.isRefreshing()) {
					mRefreshView.setRefreshing(false);
					if (mActivity != null && !mActivity.isFinishing()) {
						Toast toast = Toast.makeText(mActivity, getText(R.string.loading_new_theme_list),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP, 0, 250);
						toast.show();
					}
				}
			}
		}, 500);
		// Recomputes spans and pushes the list after the delayed spinner and toast check has been
		// scheduled.
		notifyAdapter();
	}

	@Override
	protected void loadError() {
		mViewFlipper.setDisplayedChild(2);
	}
	
	@Override
	protected int getAdLocation(int position) {
		// Slots 0, 1 and 2 map to positions 6, 13 and 20; each is 6 or 13 mod 14, the full-width
		// positions in setItemSpan.
		int location = 20;
		switch (position) {
		case 0: 
			location = 6;
			break;
		case 1:
			location = 13;
			break;
		case 2:
			location = 20;
			break;
		}
		return location;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mListView = (AsymmetricGridView) view.findViewById(R.id.listview);
		// The two widths keep the same proportions: a large tile is 4 of 6 or 16 of 24 columns,
		// and a small tile is 2 of 6 or 8 of 24.
		if (loadFaceBookAd) {
			mListView.setRequestedColumnCount(6);
		} else {
			mListView.setRequestedColumnCount(24);
		}
		mListView.setRequestedHorizontalSpacing(0);
		mListView.setDebugging(false);
		mListView.setFooterDividersEnabled(false);
		mListView.setHeaderDividersEnabled(false);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setDividerHeight(0);

		// The refresh layout is flipper child 0, the content page.
		mRefreshView = (RefreshLayout) mViewFlipper.getChildAt(0);
		mRefreshView.setProgressViewOffset(false, DimenUtils.dp2px(75), DimenUtils.dp2px(130));
		mRefreshView.setOnRefreshListener(this);
		mViewFlipper.setDisplayedChild(1);

		if (null != mViewFlipper.getChildAt(2)) {
			mViewFlipper.getChildAt(2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewFlipper.setDisplayedChild(1);
					load();
				}
			});
		}

		Fragment parentFragment = getParentFragment();
		if (parentFragment instanceof ObservableScrollViewCallbacks) {
			Bundle args = getArguments();
			if (args != null && args.containsKey(ARG_INITIAL_POSITION)) {
				final int initialPosition = args.getInt(ARG_INITIAL_POSITION, 0);
				ScrollUtils.addOnGlobalLayoutListener(mListView, new Runnable() {
					@Override
					public void run() {
						mListView.setSelection(initialPosition);
					}
				});
			}
			mListView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentFragment);
		}

		mAdapter = new WallpaperCategoryAdapter(getActivity());

		mGridAdapter = new GridAdapterWrapper(getActivity(), mListView, mAdapter);
		mListView.setAdapter(mGridAdapter);
		// The list is created after the adapters but before load(), so hooks that run during
		// loading find it non-null.
		mCategoryAdInfos = new ArrayList<WallpaperCategoryAdObj>();

		load();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
	}

	@Override
	protected void loadData() {
		isLoadingData = true;
		WallpaperCategoryRequest wallpaperCategoryRequest = new WallpaperCategoryRequest() {
			@Override
			protected void deliverResponse(List<WallpaperCategoryAdObj> object) {
				isLoadingData = false;
				mDataLoadError = false;
				if (object == null) {
					return;
				}
				mCategoryAdInfos.clear();
				mCategoryAdInfos.addAll(object);
				addAdToData();
				// A fresh full load restarts paging at page 0.
				mCurrPage = 0;
			}

			@Override
			public void deliverError(VolleyError error) {
				isLoadingData = false;
				mDataLoadError = true;
				super.deliverError(error);
				mRefreshView.setRefreshing(false);
				handleError();
			}
		};
		wallpaperCategoryRequest.enqueue(LauncherApp.getInstance().getRequestQueue());
	}

	private void loadMore() {
		WallpaperCategoryRequest wallpaperCategoryRequest = new WallpaperCategoryRequest(mCurrPage++) {
			@Override
			protected void deliverResponse(List<WallpaperCategoryAdObj> object) {
				if (object == null) {
					return;
				}
				mIsLoading = true;
				mCategoryAdInfos.addAll(object);
				mIsLoading = false;
			}

			@Override
			public void deliverError(VolleyError error) {
				super.deliverError(error);
				mViewFlipper.setDisplayedChild(2);
			}
		};
		wallpaperCategoryRequest.enqueue(LauncherApp.getInstance().getRequestQueue());
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		if (mLoadMore && scrollState == SCROLL_STATE_IDLE && !mIsLoading) {
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mLoadMore = (firstVisibleItem + visibleItemCount) == totalItemCount;
	}

	@Override
	public void onRefresh() {
		load();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WallpaperCategoryAdObj topicAd = mCategoryAdInfos.get(position);
		// Ad entries (type 1) and type 2 entries open nothing.
		if (topicAd.mType == 1) {
			return;
		}
		
		if (topicAd.mType == 2) {
            return;
        }
		
        if (topicAd == null) {
            return;
        }

    	// After onDetach clears the activity, taps are ignored.
    	if (mActivity == null) {
            return;
        }

    	// Opens the category's wallpapers, passing its n as "tag" together with its url, and logs
    	// the same n.
    	Intent intent = new Intent(getActivity(), WallpaperListActivity.class);
    	intent.putExtra("tag", topicAd.mWallpaperCategory.n);
    	intent.putExtra("url", topicAd.mWallpaperCategory.url);
    	startActivity(intent);
    	Analytics.sendEvent("act_click_wallpaper_category_item", topicAd.mWallpaperCategory.n, false);
	}

	/**
	 *  Set item's span.
	 */
	private void setItemSpan() {
		// Inserts type 0 placeholders at positions 7i-1, the full-width slots 6, 13, 20 and so on,
		// then gives every entry a span by its position mod 14. The loop starts at ad_size+1,
		// which leaves the first ad_size such slots to the ads. Example with no ads and 30
		// categories: real_size 30, totalPage (30+11)/12 = 3, and i runs from 1 to 5, giving
		// indexes 6, 13, 20 and 27. The list grows to 34, so index 34 fails the bound check and is
		// skipped.
		if (null == mAdapter || null == mCategoryAdInfos) {
			return;
		}
	    // Fill empty position.
		int category_size = mCategoryAdInfos.size();
	    int ad_size = 0;
	    if (loadFaceBookAd) {
	    	ad_size = mFaceBookAds.size();
	    }
	    int real_size = category_size - ad_size;
	    int firstPageCount = 12;
	    int totalPage = (real_size + firstPageCount - 1) / 12;
	    for (int i = ad_size + 1; i < totalPage * 2; ++i) {
	    	int page  = i * 7;
	    	int pos_index = page - 1;
	    	// Index 0 is never used and the index must be inside the list, so the list holds at
	    	// least 2 entries whenever get(0) is read.
	    	if (pos_index > 0 && pos_index < mCategoryAdInfos.size()) {
	    		WallpaperCategoryAdObj shadowAd = new WallpaperCategoryAdObj(0,
	    				mCategoryAdInfos.get(0).mWallpaperCategory);
	    		mCategoryAdInfos.add(pos_index, shadowAd);
	    	}
	    }
	    
		for (int pos = 0; pos < mCategoryAdInfos.size(); ++pos) {
			if (mCategoryAdInfos.size() <= pos) {
				break;
			}
			WallpaperCategoryAdObj categoryAd = mCategoryAdInfos.get(pos);
			// Position 22 gives 22 % 14 = 8, so it becomes a large tile.
			int in_index = pos % 14;
			if (in_index == 0 || in_index == 8) {
				if (loadFaceBookAd) {
					categoryAd.setColumnSpan(4);
					categoryAd.setRowSpan(4);
				} else {
					categoryAd.setColumnSpan(16);
					categoryAd.setRowSpan(16);
				}
			} else if (in_index == 6 || in_index == 13) {
				// Type 0 entries at the full-width slots, such as the placeholders, get span 0;
				// any other entry there spans the full row.
				if (0 == categoryAd.mType) {
					categoryAd.setColumnSpan(0);
					categoryAd.setRowSpan(0);
				} else {
					if (loadFaceBookAd) {
						categoryAd.setColumnSpan(6);
						categoryAd.setRowSpan(3);
					} else {
						categoryAd.setColumnSpan(24);
						categoryAd.setRowSpan(15);
					}
				}
			} else {
				if (loadFaceBookAd) {
					categoryAd.setColumnSpan(2);
					categoryAd.setRowSpan(2);
				} else {
					categoryAd.setColumnSpan(8);
					categoryAd.setRowSpan(8);
				}
			}
		}
	}
	
    /**
     * True when entry 0 or entry 6 is not type 0.
     */
    private boolean hasAd() {
        if (mCategoryAdInfos.size() > 0 && mCategoryAdInfos.get(0).mType != 0) {
            return true;
        }
        if (mCategoryAdInfos.size() > 6 && mCategoryAdInfos.get(6).mType != 0) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing before onViewCreated, because the adapter does not exist yet.
     */
    public void notifyAdapter() {
        if (mAdapter != null) {
        	setItemSpan();
            mAdapter.setList(mCategoryAdInfos);
        }
    }

	@Override
	protected void requestBatMobiAd() {
		
	}
}
