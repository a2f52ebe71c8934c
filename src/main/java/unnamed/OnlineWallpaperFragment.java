package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import app.selravio.launcher.widgetdiy.AssortActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of the online DIY pictures listed by url, page by page. Tapping one opens the themes that
 * go with it (AssortActivity, the picture as "name://" + its name, its main colour taken from the
 * thumbnail).
 */
public class OnlineWallpaperFragment extends RecyclerListFragment implements View.OnClickListener,
        Response.Listener<WallpaperResponse>, Response.ErrorListener {

    private String url;
    private RelativeLayout loadingView;
    private RelativeLayout errorView;
    private WallpaperResponse pageData;
    private List<WallpaperResponse.Item> items = new ArrayList<>();
    private boolean loading;
    private GridLayoutManager layoutManager;

    public static OnlineWallpaperFragment create(String url) {
        OnlineWallpaperFragment fragment = new OnlineWallpaperFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("url");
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
        int majorColor = 0;
        Drawable thumb = ((ImageView) view).getDrawable();
        if (thumb instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) thumb).getBitmap();
            majorColor = PaletteExtractor.extract(bitmap).getColor(0);
        }
        Intent intent = new Intent(getActivity(), AssortActivity.class);
        intent.setData(Uri.parse("name://" + items.get(position).url));
        intent.putExtra("major_color", majorColor);
        startActivity(intent);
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
        Picasso.with(getActivity())
                .load(URLBuilder.buildWallpaperURL(URLBuilder.POST_WALLPAPER_LIST, items.get(position).url))
                .config(Bitmap.Config.RGB_565)
                .into((ImageView) holder.itemView);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // the next page loads when the end of the list comes near
        if (layoutManager.findLastVisibleItemPosition() + layoutManager.getChildCount() * 2 >= getItemCount2()
                && pageData != null && pageData.page + 1 < pageData.pageCount) {
            loadPage(pageData.page + 1);
        }
    }

    @Override
    public void onResponse(WallpaperResponse data) {
        pageData = data;
        if (data.page == 0) {
            items.clear();
        }
        if (data.items != null) {
            items.addAll(data.items);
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
        String fetchUrl = url + UrlBuilder.buildQueryString(getActivity(), params, !url.contains("?"));
        Logger.logDebug(className, "load url:" + fetchUrl);
        LauncherApp.getRequestQueue().add(new GsonRequest<WallpaperResponse>(fetchUrl, WallpaperResponse.class, null, this, this));
    }
}
