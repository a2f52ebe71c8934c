package unnamed;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.widgetdiy.DiyThemeApplyActivity;

import com.android.volley.Response;
import com.android.volley.mytoolbox.GsonRequest;
import com.squareup.picasso.Picasso;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One tab of the DIY theme lists: the themes of a list ("featured", "hot", "new") fetched page by
 * page from the DIY theme server, or those of the list URL given instead of a name. Tapping a
 * theme opens it in DiyThemeApplyActivity.
 */
public class ThemeListFragment extends PagedGridFragment<DiyThemePage.DiyThemeItem>
        implements Response.Listener<DiyThemePage> {

    static final String LIST_URL = "http://s2.themes.example/launcher_mgr/online_interface/diyAllTheme/allDIyTheme.php";

    private String list;

    public ThemeListFragment() {
        super(3);
    }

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
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_pic_template, parent, false)) {
        };
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Picasso.with(getActivity()).load(items.get(position).thumb).into((ImageView) holder.itemView);
    }

    @Override
    public void onResponse(DiyThemePage data) {
        pageLoaded(data.nowPage, data.totalPage, data.data);
    }

    @Override
    protected void requestPage(int page) {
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
