package unnamed;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.widgetdiy.DiyThemeApplyActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One tab of the DIY theme lists: the themes of a list ("featured", "hot", "new") fetched page by
 * page from the DIY theme server, or those of the list URL given instead of a name. Tapping a
 * theme opens it in DiyThemeApplyActivity.
 */
public class ThemeListFragment extends RecyclerListFragment implements View.OnClickListener,
        Response.Listener<DiyThemePage>, Response.ErrorListener {

    static final String LIST_URL = "http://s2.themes.example/launcher_mgr/online_interface/diyAllTheme/allDIyTheme.php";

    private String list;
    private RelativeLayout loadingView;
    private RelativeLayout errorView;
    private DiyThemePage pageData;
    private List<DiyThemePage.DiyThemeItem> items = new ArrayList<>();
    private boolean loading;
    private GridLayoutManager layoutManager;

    public static ThemeListFragment newInstance(String list) {
        ThemeListFragment fragment = new ThemeListFragment();
        Bundle args = new Bundle();
        args.putString("list", list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            list = getArguments().getString("list");
        }
    }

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
        layoutManager = new GridLayoutManager(getContext(), 3);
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
    protected void onItemClick(RecyclerView parent, View view, int position, long id) {
        DiyThemePage.DiyThemeItem item = items.get(position);
        DiyThemeInfo info = new DiyThemeInfo();
        info.theme = item.theme;
        info.themeUrl = item.themeUrl;
        info.md5 = item.md5;
        info.previews = item.previews;
        DiyThemeApplyActivity.start(getActivity(), DiyThemeInfo.toJson(info), 1);
    }

    @Override
    public void onRefresh() {
        loadPage(0);
    }

    @Override
    protected int getItemCount2() {
        return items.size();
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_pic_template, parent, false)) {
        };
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Picasso.with(getActivity()).load(items.get(position).thumb).into((ImageView) holder.itemView);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // the next page loads when the end of the list comes near
        if (layoutManager.findLastVisibleItemPosition() + layoutManager.getChildCount() * 2 >= getItemCount2()
                && pageData != null && pageData.nowPage + 1 < pageData.totalPage) {
            loadPage(pageData.nowPage + 1);
        }
    }

    @Override
    public void onResponse(DiyThemePage data) {
        pageData = data;
        if (data.nowPage == 0) {
            items.clear();
        }
        if (data.data != null) {
            items.addAll(data.data);
        }
        refreshList();
        refreshLayout.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loading = false;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        refreshLayout.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        loading = false;
    }

    private void loadPage(int page) {
        if (loading) {
            return;
        }
        loading = true;

        Map<String, String> params = new LinkedHashMap<>();
        params.put("thb", "3");
        params.put("page", page + "");
        String url = LIST_URL;
        if (list != null && list.startsWith("http")) {
            url = list;
        } else {
            params.put("type", list);
        }
        url += UrlBuilder.buildQueryString(getActivity(), params, !url.contains("?"));
        Logger.logDebug(className, "load url:" + url);
        LauncherApp.getRequestQueue().add(new GsonRequest<DiyThemePage>(url, DiyThemePage.class, null, this, this));
    }
}
