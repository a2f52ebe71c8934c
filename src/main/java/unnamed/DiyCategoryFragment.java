/*
 * Shows picture categories in a two-column grid, loaded through a Gson request that this fragment
 * answers as both listeners. The view starts with the loading panel shown. A response replaces the
 * list and hides both panels. An error hides the loading panel and shows the error panel only when
 * nothing is listed. Tapping the error panel or pulling to refresh reloads the list. Tapping a
 * category lays a child fragment with that category's pictures over the list.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture categories of the DIY theme maker (diythemeTitle.php, the request PictureActivity
 * also makes). Tapping one shows its pictures (OnlineWallpaperFragment) over the list; back
 * returns to the list.
 */
public class DiyCategoryFragment extends RecyclerListFragment implements View.OnClickListener,
        Response.Listener<AssortCategory>, Response.ErrorListener {

    /**
     * The category request adds the common query to this; the picture request adds the category's
     * tag as a "tag" parameter.
     */
    static final String CATEGORY_URL = "http://mgr.themes.example/launcher/diythemeTitle.php";
    static final String PICTURE_URL = "http://mgr.themes.example/launcher/getDiyWallpaperList.php";

    private RelativeLayout loadingView;
    private RelativeLayout errorView;
    /**
     * Backs the adapter: getItemCount2 gives its size and adapter positions index it directly.
     */
    private List<AssortCategory.CategoryData> categories = new ArrayList<>();

    public static DiyCategoryFragment newInstance() {
        return new DiyCategoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assort, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView = (RelativeLayout) view.findViewById(R.id.is_loading);
        // Shown from the start because the first load begins only in onActivityCreated, after the
        // view exists.
        loadingView.setVisibility(View.VISIBLE);
        errorView = (RelativeLayout) view.findViewById(R.id.error_loading);
        errorView.setOnClickListener(this);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onViewCreated has found the panels, because both response callbacks
        // change them.
        load();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), 2);
    }

    @Override
    public void onClick(View v) {
        // Only the error panel has this listener; a retry shows the loading panel again and hides
        // the error panel.
        if (v.getId() == R.id.error_loading) {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            load();
        }
    }

    @Override
    protected void onItemClick(RecyclerView parent, View view, int position, long id) {
        // Positions match this list because the adapter is refreshed from it after every response.
        AssortCategory.CategoryData category = categories.get(position);
        // this fragment leads back navigation, so back first closes the category's pictures
        getFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit();
        // Adding rather than replacing keeps the grid under the pictures, so popping the entry
        // named by the tag shows the list again unchanged.
        getChildFragmentManager().beginTransaction()
                .add(R.id.lyt_list_root, OnlineWallpaperFragment.create(PICTURE_URL + "?tag=" + category.tag))
                .addToBackStack(category.tag)
                .commit();
    }

    @Override
    public void onRefresh() {
        // The refresh spinner is turned off by whichever callback answers.
        load();
    }

    @Override
    protected int getItemCount2() {
        return categories.size();
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty subclass; the item layout's root must be a
        // TextView because bindViewHolder casts it.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_diy_category, parent, false)) {
        };
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(categories.get(position).title);
    }

    @Override
    public void onResponse(AssortCategory data) {
        // Clearing first makes each reload replace the list; a response with null data leaves it
        // empty.
        categories.clear();
        if (data.datas != null) {
            categories.addAll(data.datas);
        }
        refreshList();
        refreshLayout.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        refreshLayout.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        // A failed refresh keeps the categories already shown; only an empty list shows the error
        // panel, for example when the first load fails.
        errorView.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void load() {
        // Each call queues a new request on the shared queue, with the common query built from the
        // current activity.
        LauncherApp.getRequestQueue().add(new GsonRequest<AssortCategory>(
                CATEGORY_URL + UrlBuilder.getCommonQuery(getActivity()), AssortCategory.class, null, this, this));
    }
}
