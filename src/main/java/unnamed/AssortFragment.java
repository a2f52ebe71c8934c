/*
 * Shows a paged three-column grid of themes fetched as JSON from a server URL, each tile drawing
 * the shared wallpaper with the theme's thumbnail over it. Lifecycle callbacks read the arguments,
 * show a loading view and request page 0. Scrolling near the end requests the next page. Responses
 * arrive in onDataLoaded or onErrorResponse, which clear the loading flag and then send any
 * refresh queued meanwhile. Tapping a tile opens DiyThemeApplyActivity with that theme and the
 * wallpaper as JSON.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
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
import app.selravio.launcher.theme.request.URLBuilder;
import app.selravio.launcher.widgetdiy.DiyThemeApplyActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AssortFragment extends RecyclerListFragment implements View.OnClickListener, Response.Listener, Response.ErrorListener {

    class AssortViewHolder extends RecyclerView.ViewHolder {
        final ImageView pictureView;
        final ImageView assortView;

        AssortViewHolder(View view) {
            super(view);


            pictureView = (ImageView)view.findViewById(R.id.img_picture);
            assortView =  (ImageView)view.findViewById(R.id.img_assort);
        }
    }

    @Override
    public void onResponse(Object data) {
        onDataLoaded((DiyThemePage)data);
    }

    private String url;
    private String picture;
    private int majorColor;
    private RequestQueue requestQueue;

    private RelativeLayout loadingView;
    private RelativeLayout errorView;
    private DiyThemePage pageData;
    private List<DiyThemePage.DiyThemeItem> items = new ArrayList<>();
    private boolean loading;
    /** A refresh asked for while a request was running, sent when that request ends. */
    private boolean refreshPending;
    private GridLayoutManager layoutManager;

    /**
     * The bundle keys written here are the ones onCreate reads back, so both must change together.
     */
    public static AssortFragment newInstanceWithArgs(String url, String picture, int majorColor) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("picture", picture);
        args.putInt("major_color", majorColor);

        return newInstance(args);
    }

    public static AssortFragment newInstance(Bundle bundle) {
        AssortFragment assortFragment = new AssortFragment();
        assortFragment.setArguments(bundle);

        return assortFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            url = bundle.getString("url");
            picture = bundle.getString("picture");
            majorColor = bundle.getInt("major_color");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assort, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingView = (RelativeLayout)view.findViewById(R.id.is_loading);
        loadingView.setVisibility(View.VISIBLE);

        errorView = (RelativeLayout)view.findViewById(R.id.error_loading);
        errorView.setOnClickListener(this);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The queue must be set before loadPage, which adds its request to it.
        requestQueue = LauncherApp.getRequestQueue();
        loadPage(0);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Kept in a field because onScrolled reads positions from it.
        layoutManager = new GridLayoutManager(getContext(), 3);
        return layoutManager;
    }

    @Override
    public void onClick(View v) {
        // Only the error view is registered with this listener; a retry shows the spinner again
        // and reloads from page 0.
        if(v.getId() == R.id.error_loading) {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            loadPage(0);
        }
    }

    @Override
    protected void onItemClick(RecyclerView parent, View view, int position, long id) {
        DiyThemePage.DiyThemeItem diyThemeItem = items.get(position);
        DiyThemeInfo widgetDiyTheme = new DiyThemeInfo();
        widgetDiyTheme.theme = diyThemeItem.theme;
        widgetDiyTheme.themeUrl = diyThemeItem.themeUrl;
        widgetDiyTheme.md5 = diyThemeItem.md5;
        widgetDiyTheme.previews = diyThemeItem.previews;

        // A picture with the "name" scheme is sent by its host through URLBuilder; any other
        // picture string is used as the wallpaper unchanged.
        Uri uri = Uri.parse(picture);
        String wallpaperUrl;
        if("name".equals(uri.getScheme())) {
            wallpaperUrl = URLBuilder.buildWallpaperURL(502, uri.getHost());
            widgetDiyTheme.wallpaper = wallpaperUrl;
        } else {
            widgetDiyTheme.wallpaper = picture;
        }

        // The theme and wallpaper travel to the activity as one JSON string.
        DiyThemeApplyActivity.start(getActivity(), DiyThemeInfo.toJson(widgetDiyTheme), 2);
    }

    @Override
    public void onRefresh() {
        if(loading) {
            refreshPending = true;
            return;
        }
        loadPage(0);
    }

    @Override
    protected int getItemCount2() {
        return items == null? 0 : items.size();
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new AssortViewHolder(inflater.inflate(R.layout.item_assort, parent, false));
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DiyThemePage.DiyThemeItem item = items.get(position);

        AssortViewHolder assortViewHolder = (AssortViewHolder)holder;

        // Every tile resolves the same wallpaper from picture; only the thumbnail differs per
        // position.
        Uri uri = Uri.parse(picture);
        String wallpaperUrl;
        if("name".equals(uri.getScheme())) {
            wallpaperUrl = URLBuilder.buildWallpaperURL(501, uri.getHost());
        } else {
            wallpaperUrl = picture;
        }

        // RGB_565 uses two bytes per pixel instead of four, which halves the memory for the
        // repeated wallpaper bitmap.
        Picasso.with(getActivity()).load(Uri.parse(wallpaperUrl)).config(Bitmap.Config.RGB_565).into(assortViewHolder.pictureView);
        Picasso.with(getActivity()).load(item.thumb).into(assortViewHolder.assortView);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // For example, with the last visible position 20, 9 visible children and 30 items, 20 +
        // 9*2 = 38 >= 30, so page nowPage+1 is requested when it is still below totalPage (page 1
        // of 3 after page 0).
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int visibleItemCount = layoutManager.getChildCount();

        // load the next page when nearing the end of the list
        if (lastVisibleItem + visibleItemCount*2 >= getItemCount2()) {
            // pageData is null until the first response, so no further page is asked for before
            // then.
            if(pageData != null && pageData.nowPage+1 < pageData.totalPage) {
                loadPage(pageData.nowPage+1);
            }
        }
    }

    public void onDataLoaded(DiyThemePage data) {
        pageData = data;
        // Page 0 replaces the list, as on first load, retry and refresh; any later page is
        // appended.
        if(data.nowPage == 0) {
            items.clear();
        }

        items.addAll(data.data);
        refreshList();

        // The refresh spinner stays on when a refresh was queued, because loadPendingRefresh is
        // about to send it.
        refreshLayout.setRefreshing(refreshPending);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        // The flag must be cleared before loadPendingRefresh, otherwise loadPage would return at
        // once and the queued refresh would be lost.
        loading = false;
        loadPendingRefresh();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        refreshLayout.setRefreshing(refreshPending);
        loadingView.setVisibility(View.GONE);
        // The error view shows only when nothing is listed; a failed later page leaves the current
        // items on screen.
        errorView.setVisibility(items.isEmpty()? View.VISIBLE : View.GONE);
        loading = false;
        loadPendingRefresh();
    }

    private void loadPendingRefresh() {
        if(refreshPending) {
            refreshPending = false;
            loadPage(0);
        }
    }

    private void loadPage(int page) {
        // Only one request runs at a time. A scroll during a load is dropped (a refresh is sent
        // when it ends), and the flag is cleared only by onDataLoaded or onErrorResponse.
        if(loading) {
            return;
        }
        loading = true;

        Uri uri = Uri.parse(picture);
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("thb", "3");
        paramMap.put("page", page+"");
        // The format writes a literal "%23", the URL-encoded "#", and then eight hex digits, so a
        // majorColor of 0xFF336699 gives "%23ff336699".
        paramMap.put("color", String.format("%%23%1$08x", majorColor));
        // The host of a "name" picture is also sent as the hash parameter.
        if("name".equals(uri.getScheme())) {
            paramMap.put("hash", uri.getHost());
        }

        String fetchUrl = url;
        // The last argument tells the builder whether the URL still lacks a "?".
        fetchUrl = fetchUrl+ UrlBuilder.buildQueryString(getActivity(),paramMap, !url.contains("?"));
        Logger.logDebug(className, "load url:"+fetchUrl);

        GsonRequest gsonRequest = new GsonRequest<DiyThemePage>(fetchUrl, DiyThemePage.class, null, this, this);
        requestQueue.add(gsonRequest);
    }
}
