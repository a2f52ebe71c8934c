package app.selravio.launcher.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Pull to refresh (SwipeRefreshLayout) around a list, plus "load more": when the list is scrolled
 * to its last item while neither loading nor refreshing, the load listener is called once and
 * loading stays on until setLoading(false). The list's scroll events are passed on to the scroll
 * listener.
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    public interface OnScrollListener {
        void onScrollStateChanged(int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private AbsListView mListView;
    private OnLoadListener mLoadListener;
    private OnScrollListener mScrollListener;
    private boolean mLoading;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mListView == null) {
            mListView = findList(this);
            if (mListView != null) {
                mListView.setOnScrollListener(this);
            }
        }
    }

    private static AbsListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AbsListView) {
                return (AbsListView) child;
            }
            if (child instanceof ViewGroup) {
                AbsListView found = findList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mLoadListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // At the last item after the list has been scrolled at all.
        boolean atEnd = totalItemCount > 0 && firstVisibleItem > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (atEnd && !mLoading && !isRefreshing() && mLoadListener != null) {
            mLoading = true;
            mLoadListener.onLoad();
        }
    }
}
