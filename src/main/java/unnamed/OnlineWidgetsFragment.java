package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.widgetdiy.WidgetActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * The DIY widgets of the widget server (getDiyWidgetList.php), page by page. Tapping one
 * downloads its package into the DIY widget directory, unpacks it into the theme root and gives
 * it to the widget being configured.
 */
public class OnlineWidgetsFragment extends RecyclerListFragment implements View.OnClickListener,
        Response.Listener<ImagePage>, Response.ErrorListener {

    static final String LIST_URL = "http://mgr.widgets.example/launcher/getDiyWidgetList.php";

    private RelativeLayout loadingView;
    private RelativeLayout errorView;
    private ImagePage pageData;
    private List<ImagePage.ImageItem> items = new ArrayList<>();
    private boolean loading;
    private GridLayoutManager layoutManager;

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
        layoutManager = new GridLayoutManager(getContext(), 2);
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
        ImagePage.ImageItem item = items.get(position);
        final String name = FileNameUtils.getBaseName(item.downloadUrl);
        final File zip = new File(FileCacheUtils.getDiyWidgetDir(), name + ".zip");
        FileUtils.prepareFile(zip);
        // the editor's widget gallery and page take a downloaded widget's picture from beside its
        // package
        Drawable preview = ((WidgetActivity.PreviewHolder) parent.getChildViewHolder(view)).preview.getDrawable();
        if (preview instanceof BitmapDrawable) {
            FileCacheUtils.saveBitmapAsPng(new File(FileCacheUtils.getDiyWidgetDir(), name + ".png"),
                    ((BitmapDrawable) preview).getBitmap());
        }
        ServerRedirect.newAsyncHttpClient().get(getActivity(), item.downloadUrl, new FileAsyncHttpResponseHandler(zip) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                Unzipper.extractZip(file.getAbsolutePath(), FileCacheUtils.getInternalThemeRoot());
                if (getActivity() != null) {
                    ((WidgetActivity) getActivity()).finishWithWidget(name);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                file.delete();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.diy_widget_down_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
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
        return new WidgetActivity.PreviewHolder(inflater.inflate(R.layout.item_widget_preview, parent, false));
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Picasso.with(getActivity()).load(items.get(position).previewUrl)
                .into(((WidgetActivity.PreviewHolder) holder).preview);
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
    public void onResponse(ImagePage data) {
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
        String url = LIST_URL + UrlBuilder.getCommonQuery(getActivity()) + "&page=" + page;
        LauncherApp.getRequestQueue().add(new GsonRequest<ImagePage>(url, ImagePage.class, null, this, this));
    }
}
