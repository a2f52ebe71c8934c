/*
 * Shows a paged list of wallpapers for one tag, loaded from a URL passed in the intent, and opens
 * WallpaperDetailsActivity for a tapped item. loadData fetches page 0 and replaces the list;
 * loadMore appends page mNextPage when the list is scrolled to the end and comes to rest. A
 * ViewFlipper switches between the list, a loading view and an error view, and tapping the error
 * view reloads from page 0. The flags mLoadMore, mIsLoading and mHasMore are shared between the
 * scroll callbacks and the request callbacks.
 */
package app.selravio.launcher.theme.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.adapter.WallpaperListAdapter;
import app.selravio.launcher.theme.bean.WallpaperImage;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.request.WallpaperListRequest;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;

public class WallpaperListActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AbsListView.OnScrollListener, WallpaperListAdapter.OnItemClickListener {

    private SwipeRefreshLayout mLytRefresh;
    private TextView mTvTitle;
    private ImageView mImgBack;
    private ViewFlipper mViewFlipper;
    private ListView mLvCover;
    private View mLoadingFoot;
    private String mTag;
    private String mUrl;
    private List<WallpaperImage> mWallpaperList;
    private WallpaperListAdapter mAdapter;
    /**
     * True while the last list item is on screen; set by onScroll.
     */
    private boolean mLoadMore = false;
    private boolean mIsLoading = false;
    /**
     * Set once a page request returns null; while true, reaching the end only shows the
     * no-more-data toast.
     */
    private boolean mHasMore = false;
    /**
     * Page index for the next loadMore call; reset to 1 after each successful page-0 load.
     */
    private int mNextPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mTag = intent.getStringExtra("tag");
        mUrl = intent.getStringExtra("url");
        mWallpaperList = new ArrayList<>();

        setContentView(R.layout.wallpaper_category_activity);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        mTvTitle = (TextView) findViewById(R.id.top_title);
        mImgBack = (ImageView) findViewById(R.id.btn_back);
        mViewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        mLvCover = (ListView) findViewById(R.id.lv_cover);
        // Flipper children are used as 0 the refresh list, 1 loading and 2 error.
        mLytRefresh = (SwipeRefreshLayout) mViewFlipper.getChildAt(0);
        mLoadingFoot = findViewById(R.id.lyt_foot);

        mLoadingFoot.setVisibility(View.GONE);
        // Starts on the loading child until the first response arrives.
        mViewFlipper.setDisplayedChild(1);
        mTvTitle.setText(mTag);

        mLytRefresh.setProgressViewOffset(false,
                -DimenUtils.dp2px(35), DimenUtils.dp2px(80));
        mAdapter = new WallpaperListAdapter(this, mWallpaperList, 3);
        mLvCover.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        mImgBack.setOnClickListener(this);
        mLytRefresh.setOnRefreshListener(this);
        mLvCover.setOnScrollListener(this);
        // Tapping the error child goes back to loading and refetches page 0.
        if (mViewFlipper.getChildAt(2) != null) {
            mViewFlipper.getChildAt(2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewFlipper.setDisplayedChild(1);
                    loadData();
                }
            });
        }
        loadData();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onItemClick(View view, WallpaperImage itemData) {
        Analytics.sendEvent("act_click_wallpaper_list_item", mTag + ":" + itemData.img.substring(itemData.img.lastIndexOf("/")), false);
        Intent intent = new Intent(this, WallpaperDetailsActivity.class);
        intent.putExtra("url", itemData.img);
        intent.putExtra("owner", itemData.owner);
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging is triggered only when scrolling stops with the last item visible.
        if (mLoadMore && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mLoadingFoot.setVisibility(View.VISIBLE);
            // Pages only when no request is in flight and no null page has been seen; otherwise
            // the footer is hidden again and the no-more-data toast is shown.
            if (!mIsLoading && !mHasMore) {
                loadMore();
            } else {
                mLoadingFoot.setVisibility(View.GONE);
                Toast.makeText(this, getResources().getString(R.string.no_more_data), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // E.g. first visible 12 plus 6 visible equals a total of 18, so the end is reached.
        mLoadMore = firstVisibleItem + visibleItemCount == totalItemCount;
    }

    /**
     * Used for the first load, pull-to-refresh and retry; a non-empty result replaces the whole
     * list and resets paging.
     */
    private void loadData() {
        new WallpaperListRequest(mUrl, 0) {
            @Override
            protected void deliverResponse(List<WallpaperImage> themes) {
                if (themes != null && themes.size() > 0) {
                    mWallpaperList.clear();
                    mWallpaperList.addAll(themes);
                    mAdapter.notifyDataSetChanged();
                    mViewFlipper.setDisplayedChild(0);
                    mNextPage = 1;
                    mHasMore = false;
                    // After 500 ms a pull-to-refresh spinner, if still shown, is stopped and a
                    // toast confirms the new list.
                    mLytRefresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mLytRefresh.isRefreshing()) {
                                mLytRefresh.setRefreshing(false);
                                Toast toast = Toast.makeText(WallpaperListActivity.this, getText(R.string.loading_new_theme_list), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP, 0, 250);
                                toast.show();
                            }
                        }
                    }, 500);

                } else {
                    // An empty or null page-0 response keeps any current items and shows the error
                    // child only when nothing is loaded.
                    mLytRefresh.setRefreshing(false);
                    if (mWallpaperList.isEmpty()) {
                        mViewFlipper.setDisplayedChild(2);
                    }
                }
            }

            @Override
            public void deliverError(VolleyError error) {
                super.deliverError(error);
                mViewFlipper.setDisplayedChild(2);
            }
        }.enqueue(LauncherApp.getRequestQueue());
    }

    private void loadMore() {
        mIsLoading = true;
        new WallpaperListRequest(mUrl, mNextPage) {
            @Override
            protected void deliverResponse(List<WallpaperImage> themes) {
                mLoadingFoot.setVisibility(View.GONE);
                mIsLoading = false;
                // A null page stops further paging by setting mHasMore.
                if (themes == null) {
                    Toast.makeText(WallpaperListActivity.this, getResources().getString(R.string.no_more_data), Toast.LENGTH_LONG).show();
                    mHasMore = true;
                    return;
                }

                mIsLoading = true;
                mWallpaperList.addAll(themes);
                mAdapter.notifyDataSetChanged();
                mIsLoading = false;
                // mNextPage advances only after a successful append.
                mNextPage++;
            }

            @Override
            public void deliverError(VolleyError error) {
                super.deliverError(error);
                // A paging error replaces the whole list with the error child.
                mViewFlipper.setDisplayedChild(2);
                mLoadingFoot.setVisibility(View.GONE);
                mIsLoading = false;
            }
        }.enqueue(LauncherApp.getRequestQueue());
    }

}
