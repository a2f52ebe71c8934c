package app.selravio.launcher.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Pull to refresh (SwipeRefreshLayout) around a list, plus "load more": when the list is scrolled
 * to its last item (or shows it without scrolling while setMoreLeft says more is left) while
 * neither loading nor refreshing, the load listener is called once and loading stays on until
 * setLoading(false). The list's scroll events are passed on to the scroll listener.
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
    private boolean mMoreLeft;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // found before the list's first layout, which tells its scroll position
        if (mListView == null) {
            mListView = findList(this);
            if (mListView != null) {
                mListView.setOnScrollListener(this);
            }
        }
        super.onLayout(changed, left, top, right, bottom);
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

    /** Whether the load listener has more to load (a list that fits the view then asks too). */
    public void setMoreLeft(boolean moreLeft) {
        mMoreLeft = moreLeft;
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
        // At the last item after the list has been scrolled at all, or with the end in view of a
        // list that fits and more left to load.
        boolean atEnd = totalItemCount > 0 && (firstVisibleItem > 0 || mMoreLeft)
                && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (atEnd && !mLoading && !isRefreshing() && mLoadListener != null) {
            mLoading = true;
            mLoadListener.onLoad();
        }
    }
}
