/*
 * Shows a paged list of wallpaper albums with ad entries mixed in, inside a ViewFlipper that shows
 * child 1 while loading, child 0 once data is ready and child 2 after a failure. The view setup in
 * onViewCreated ends with the inherited load(). The loadData override fetches page 0, replaces the
 * contents of mAlbumAdInfos and calls addAdToData, and the addFaceBookAd override inserts ad
 * entries into that same list. allLoadFinish hands the list to the adapter and resets paging.
 * Reaching the bottom of the list then calls loadMore, which appends later pages to the same list.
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
import app.selravio.launcher.theme.adapter.WallpaperAlbumAdapter;
import app.selravio.launcher.theme.bean.WallpaperAlbumAdObj;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.request.WallpaperAlbumRequest;
import app.selravio.launcher.view.RefreshLayout;

import com.android.volley.VolleyError;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdData;
import unnamed.AdLoader;
import unnamed.Analytics;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

public class WallpaperAlbumFragment extends AdBaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    private static final String TAG = WallpaperAlbumFragment.class
            .getSimpleName();

    /**
     * Set in onAttach and cleared in onDetach, so the delayed toast checks it for null before
     * using it.
     */
    private ThemeActivity mActivity;
    private ViewFlipper mViewFlipper;
    private ObservableListView mListAlbum;
    private WallpaperAlbumAdapter mAlbumListAdapter;
    private List<WallpaperAlbumAdObj> mAlbumAdInfos;
    /**
     * Set by onScroll whenever the last adapter row is on screen.
     */
    private boolean mLoadMore = false;
    /**
     * True while a loadMore request is pending, so scrolling cannot start a second request for the
     * same page.
     */
    private boolean mIsLoading = false;
    /**
     * Becomes true when a page comes back null, which stops further loadMore calls; allLoadFinish
     * resets it to false.
     */
    private boolean mHasMore = false;
    /**
     * Page passed to the next loadMore; allLoadFinish sets it to 1 because loadData already
     * fetched page 0, and each appended page increments it.
     */
    private int mNextPage = 0;
    private boolean isOnPause = false;
    private RefreshLayout mRefreshView;
    public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";
    

    public static WallpaperAlbumFragment newInstance() {
        return new WallpaperAlbumFragment();
    }

    public WallpaperAlbumFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity is not a ThemeActivity.
        mActivity = (ThemeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mViewFlipper = (ViewFlipper) inflater.inflate(
                R.layout.activity_album_list, container, false);
        // The base call gets nulls and its result is ignored; the inflated flipper is the root
        // view.
        super.onCreateView(null, null, null);
        return mViewFlipper;
    }

	@Override
	protected void clear() {
		if (mAlbumAdInfos != null) {
			mAlbumAdInfos.clear();
		}
	}

	@Override
	protected void addFaceBookAd(int position, AdData adData) {
		// List.add(index, e) throws IndexOutOfBoundsException for an index past the end, so an
		// out-of-range slot goes to the front instead. With 4 items, position 5 becomes 0, while
		// position 4 equals the size and appends at the end.
		if(mAlbumAdInfos.size() < position) {
			position = 0;
		}
        // Type 1 marks an ad entry, which onItemClick ignores.
        WallpaperAlbumAdObj albumObj = new WallpaperAlbumAdObj(
                1, adData);
        mAlbumAdInfos.add(position, albumObj);
	}

	@Override
	protected void loadFaceBookAd(Context context,
			AdLoader.AdLoadListener adLoadListener) {
		AdLoader.getInstance().load(context, adLoadListener);
	}

	@Override
	protected void allLoadFinish() {
		// The adapter receives the same list object that later pages are appended to.
		mAlbumListAdapter.setList(mAlbumAdInfos);
        mViewFlipper.setDisplayedChild(0);
        mNextPage = 1;
        mHasMore = false;
        // After 500 ms, if the pull-to-refresh spinner is still showing, it is stopped and a toast
        // is shown 250 px below the top; the activity check skips the toast once detached or
        // finishing.
        mRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRefreshView.isRefreshing()) {
                    mRefreshView.setRefreshing(false);
                    if (mActivity != null && !mActivity.isFinishing()) {
                        Toast toast = Toast.makeText(mActivity,
                                getText(R.string.loading_new_theme_list),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP, 0, 250);
                        toast.show();
                    }
                }
            }
        }, 500);
	}

	@Override
	protected void loadError() {
		  mViewFlipper.setDisplayedChild(2);
	}
	
	@Override
	protected int getAdLocation(int position) {
		// Maps the ad slot index to a list position: 0 to 1, 1 to 5, 2 to 9, and any other index
		// also to 9.
		int location = 9;
		switch (position) {
		case 0:
			location = 1;
			break;
		case 1:
			location = 5;
			break;
		case 2:
			location = 9;
			break;
		default:
			break;
		}
		return location;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefreshView = (RefreshLayout) view.findViewById(R.id.refresh_view);
        mListAlbum = (ObservableListView) view.findViewById(R.id.listview);
        mViewFlipper.setDisplayedChild(1);
        mRefreshView.setProgressViewOffset(false, DimenUtils.dp2px(75), DimenUtils.dp2px(130));
        // An empty 108 dp header reserves space above the first album and shifts every item
        // position by one, which onItemClick undoes.
        final int headerHeight = DimenUtils.dp2px(108);
        final View headerView = new View(mActivity);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        mListAlbum.addHeaderView(headerView);
        mAlbumListAdapter = new WallpaperAlbumAdapter(mActivity);
        // Created here, after the views exist; clear() checks it for null because it may run
        // before this point.
        mAlbumAdInfos = new ArrayList<WallpaperAlbumAdObj>();
        mListAlbum.setAdapter(mAlbumListAdapter);
        mListAlbum.setOnItemClickListener(this);
        mRefreshView.setOnRefreshListener(this);
        mListAlbum.setOnScrollListener(this);
        // Child 2 is the error page; tapping it goes back to the loading view and starts over.
        if (null != mViewFlipper.getChildAt(2)) {
            mViewFlipper.getChildAt(2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewFlipper.setDisplayedChild(1);
                    load();
                }
            });
        }

        // Only a parent implementing ObservableScrollViewCallbacks receives scroll events, and the
        // optional initial position is applied at the first global layout, once the list has rows
        // to select.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ObservableScrollViewCallbacks) {
            Bundle args = getArguments();
            if (args != null && args.containsKey(ARG_INITIAL_POSITION)) {
                final int initialPosition = args.getInt(ARG_INITIAL_POSITION, 0);
                ScrollUtils.addOnGlobalLayoutListener(mListAlbum, new Runnable() {
                    @Override
                    public void run() {
                        mListAlbum.setSelection(initialPosition);
                    }
                });
            }
            mListAlbum.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentFragment);
        }
        load();
    }

    @Override
	public void onResume() {
		super.onResume();
        if(isOnPause){
            isOnPause = false;
        }
	}
    
    @Override
	public void onPause() {
		super.onPause();
        isOnPause = true;
	}

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The list has one header view before the items.
        int curPosition = position - 1;
        if (curPosition < 0 || curPosition >= mAlbumAdInfos.size()) {
            return;
        }
        WallpaperAlbumAdObj albumObj = mAlbumAdInfos.get(curPosition);
        // Ad entries (type 1) and type 2 entries open nothing.
        if (albumObj.mType == 1) {
            return;
        }
        
        if (albumObj.mType == 2) {
            return;
        }
        
        if (null == albumObj) {
            return;
        }

        // Opens the album's wallpapers, passing its t as "tag" together with its url, and logs the
        // same t as the analytics label.
        Intent intent = new Intent(getActivity(), WallpaperListActivity.class);
        intent.putExtra("tag", albumObj.mAlbum.t);
        intent.putExtra("url", albumObj.mAlbum.url);
        startActivity(intent);
        Analytics.sendEvent("act_click_wallpaper_album_item", albumObj.mAlbum.t, false);
    }

    @Override
    public void onRefresh() {
        load();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Request the next page only when scrolling comes to rest with the last row visible,
        // nothing loading and no null page seen.
        if (mLoadMore && scrollState == SCROLL_STATE_IDLE && !mIsLoading && !mHasMore) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True only when the last row, header included, is visible: first 3 plus visible 7 equals
        // total 10.
        mLoadMore = (firstVisibleItem + visibleItemCount) == totalItemCount;
    }

	@Override
	protected void loadData() {
		// isLoadingData and mDataLoadError are inherited fields.
		isLoadingData = true;
        // A null page 0 leaves the current list untouched and skips addAdToData.
        WallpaperAlbumRequest wallpaperAlbumRequest = new WallpaperAlbumRequest(0) {
            @Override
            protected void deliverResponse(List<WallpaperAlbumAdObj> object) {
                isLoadingData = false;
            	mDataLoadError = false;
            	if (object == null) {
                    return;
                }
                // The contents are replaced rather than the list object itself, because the
                // adapter holds this same reference.
                mAlbumAdInfos.clear();
                mAlbumAdInfos.addAll(object);
                addAdToData();
            }

            @Override
            public void deliverError(VolleyError error) {
                isLoadingData = false;
            	mDataLoadError = true;
                super.deliverError(error);
                handleError();
            }
        };
        wallpaperAlbumRequest.enqueue(LauncherApp.getRequestQueue());
	}
    
    private void loadMore() {
        // Set before the request is queued so that scroll events arriving during the request do
        // not trigger another one.
        mIsLoading = true;
        WallpaperAlbumRequest wallpaperAlbumRequest = new WallpaperAlbumRequest(mNextPage) {
            @Override
            protected void deliverResponse(List<WallpaperAlbumAdObj> object) {
                mIsLoading = false;
                if (object == null) {
                    // A null page ends paging until the next full load.
                    mHasMore = true;
                    return;
                }

                mIsLoading = true;
                mAlbumAdInfos.addAll(object);
                // The adapter is updated before mNextPage advances, so a failure here leaves the
                // same page to be requested again.
                mAlbumListAdapter.setList(mAlbumAdInfos);
                mIsLoading = false;
                mNextPage++;
            }

            @Override
            public void deliverError(VolleyError error) {
                mIsLoading = false;
                super.deliverError(error);
                // A failed later page swaps the whole view to the error page, and tapping that
                // page reloads from page 0.
                mViewFlipper.setDisplayedChild(2);
            }
        };
        wallpaperAlbumRequest.enqueue(LauncherApp.getRequestQueue());
    }
}
