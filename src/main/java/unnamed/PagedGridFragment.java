package unnamed;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.selravio.launcher.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of online items fetched page by page (from 0), the way AssortFragment lists its themes:
 * the loading view shows until the first answer and the error view (tap to retry) when a request
 * fails with nothing listed; a retry or refresh loads page 0, which replaces the list, and the next
 * page loads when the end of the list comes near. One request runs at a time. Subclasses send the
 * request of a page (requestPage) and hand its answer to pageLoaded.
 */
public abstract class PagedGridFragment<I> extends RecyclerListFragment implements View.OnClickListener,
        Response.ErrorListener {

    protected final List<I> items = new ArrayList<>();
    private final int spanCount;
    private RelativeLayout loadingView;
    private RelativeLayout errorView;
    private boolean loading;
    /** A refresh asked for while a request was running, sent when that request ends. */
    private boolean refreshPending;
    private int page;
    /** 0 until a page has come. */
    private int pageCount;
    private GridLayoutManager layoutManager;

    protected PagedGridFragment(int spanCount) {
        this.spanCount = spanCount;
    }

    /**
     * Sends the request of the page, answered to this fragment.
     */
    protected abstract void requestPage(int page);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assort, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = (RelativeLayout) view.findViewById(R.id.is_loading);
        loadingView.setVisibility(View.VISIBLE);
        errorView = (RelativeLayout) view.findViewById(R.id.error_loading);
        errorView.setOnClickListener(this);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadPage(0);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        layoutManager = new GridLayoutManager(getContext(), spanCount);
        return layoutManager;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.error_loading) {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            loadPage(0);
        }
    }

    @Override
    public void onRefresh() {
        if (loading) {
            refreshPending = true;
            return;
        }
        loadPage(0);
    }

    @Override
    protected int getItemCount2() {
        return items.size();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // the next page loads when the end of the list comes near
        if (layoutManager.findLastVisibleItemPosition() + layoutManager.getChildCount() * 2 >= getItemCount2()
                && page + 1 < pageCount) {
            loadPage(page + 1);
        }
    }

    /**
     * Takes the answer of a page in: page 0 replaces the list, a later page adds to it.
     */
    protected void pageLoaded(int page, int pageCount, List<? extends I> pageItems) {
        this.page = page;
        this.pageCount = pageCount;
        if (page == 0) {
            items.clear();
        }
        if (pageItems != null) {
            items.addAll(pageItems);
        }
        refreshList();
        refreshLayout.setRefreshing(refreshPending);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loading = false;
        loadPendingRefresh();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        refreshLayout.setRefreshing(refreshPending);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        loading = false;
        loadPendingRefresh();
    }

    private void loadPendingRefresh() {
        if (refreshPending) {
            refreshPending = false;
            loadPage(0);
        }
    }

    private void loadPage(int page) {
        if (loading) {
            return;
        }
        loading = true;
        requestPage(page);
    }
}
