/*
 * Shows the categories in a pull-to-refresh grid and opens IconGridActivity for a tapped one.
 * initView asks the shared CategoryRequest to fetch. The request calls onRequestDone, which posts
 * MSG_REQ_DONE, and the handler reads the categories and installs a new CategoryAdapter. The
 * fragment registers as a listener in onCreate and removes itself in onDestroy. The image loader
 * uses ThemeService's bitmap LRU cache, the same cache the adapter reads. mCategoryInfos backs
 * both the adapter and the click lookup.
 */
package app.selravio.launcher.theme.zip;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.fragment.LazyLoadFrament;
import app.selravio.launcher.theme.request.CategoryRequest;
import app.selravio.launcher.theme.request.RequestBase.RequestListener;
import app.selravio.launcher.theme.service.ThemeService;
import app.selravio.launcher.view.pull.PullToRefreshGridView;

import unnamed.ImageLoader;
import unnamed.Logger;
import unnamed.RequestQueue;
import unnamed.RequestQueueFactory;

public class CategoryFrag extends LazyLoadFrament implements RequestListener {
    private static final boolean DEG = false;
    private final static String TAG = "CategoryFrag";

    private static final int MSG_INIT_VIEW = 1;
    private static final int MSG_REQ_DONE = 2;

    CategoryRequest mCategoryRequest;
    Context mCt;
    CategoryAdapter mCategoryAdapter;

    private PullToRefreshGridView mPullRefreshGridView;
    GridView mGridView;

    ImageLoader mImageLoader;
    private RequestQueue mImageRequest;

    private TextView mEmptyTv;
    Categorys.CategoryInfo[] mCategoryInfos;

    /**
     * Bound to the thread that creates the fragment, so the adapter is set there, whatever thread
     * calls onRequestDone.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_VIEW:
                    initView();
                    break;

                case MSG_REQ_DONE:
                    // A null result keeps the previous list and adapter, and the empty view keeps
                    // its text.
                    mCategoryInfos = mCategoryRequest.getCategories();

                    if (mCategoryInfos != null) {
                        // The adapter is created for each non-null result, so the grid and
                        // mCategoryInfos always hold the same list.
                        mCategoryAdapter = new CategoryAdapter(mCt, mCategoryInfos, mImageLoader);
                        mGridView.setAdapter(mCategoryAdapter);
                    }
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for the request, the image queue, the adapter and the
        // click intent.
        mCt = LauncherApp.getContext();
        mCategoryRequest = CategoryRequest.getInstance(mCt);
        mCategoryRequest.addRequestListener(this);

        mImageRequest = RequestQueueFactory.create(mCt);
        mImageLoader = new ImageLoader(mImageRequest, ThemeService.getBitmapLruCache());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCategoryRequest.removeRequestListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPullRefreshGridView = (PullToRefreshGridView) inflater.inflate(R.layout.zip_frag_category, container,
                false);
        mGridView = (GridView) mPullRefreshGridView.getRefreshableView();
        // When the view is recreated after data has arrived, the existing adapter is attached
        // again, so the grid doesn't wait for another request.
        if (mCategoryAdapter != null) {
            mGridView.setAdapter(mCategoryAdapter);
        }

        mGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(mCt, IconGridActivity.class);
                // The position indexes mCategoryInfos, the same array the current adapter shows.
                final Categorys.CategoryInfo info = mCategoryInfos[position];

                Logger.log(TAG, "cateId:" + info.id);
                // CategoryInfo is Parcelable, so the activity gets it as an extra under
                // "catory_info".
                i.putExtra("catory_info", info);
                startActivity(i);
            }
        });
        // The empty view shows while the grid has no items. Its text starts as the loading message
        // and changes to the network message when fetchCategory returns false.
        mEmptyTv = new TextView(this.getActivity());
        mEmptyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mEmptyTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        mEmptyTv.setText(R.string.loading_data);
        mPullRefreshGridView.setEmptyView(mEmptyTv);
        delayLoad(100);
        return mPullRefreshGridView;
    }

    @Override
    public void initView() {
        // Before the fragment is attached, the call retries every 20 ms until getActivity returns
        // non-null.
        if (this.getActivity() == null) {
            mHandler.sendEmptyMessageDelayed(MSG_INIT_VIEW, 20);
        } else {
            boolean fetchCategory = mCategoryRequest.fetchCategory();

            Logger.log(TAG, "sc:" + fetchCategory);
            if (!fetchCategory) {
                mEmptyTv.setText(R.string.netwrok_unavailable);
            }
        }
    }

    @Override
    public void onRequestDone() {
        mHandler.sendEmptyMessage(MSG_REQ_DONE);
    }
}
