package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.request.URLBuilder;
import app.selravio.launcher.widgetdiy.AssortActivity;

import com.android.volley.Response;
import com.android.volley.mytoolbox.GsonRequest;
import com.squareup.picasso.Picasso;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Grid of the online DIY pictures listed by url, page by page. Tapping one opens the themes that
 * go with it (AssortActivity, the picture as "name://" + its name, its main colour taken from the
 * thumbnail).
 */
public class OnlineWallpaperFragment extends PagedGridFragment<WallpaperResponse.Item>
        implements Response.Listener<WallpaperResponse> {

    private String url;

    /**
     * The framework recreates fragments through the empty constructor, so the url travels in the
     * arguments, where it survives recreation.
     */
    public OnlineWallpaperFragment() {
        super(3);
    }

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
        // create is what puts the url into the arguments.
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
    }

    @Override
    protected void onItemClick(RecyclerView parent, View view, int position, long id) {
        // majorColor stays 0 when the thumbnail shown is not a bitmap, for example while it is
        // still loading.
        int majorColor = 0;
        Drawable thumb = ((ImageView) view).getDrawable();
        if (thumb instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) thumb).getBitmap();
            // The colour taken is the first entry of the palette extracted from the shown
            // thumbnail.
            majorColor = PaletteExtractor.extract(bitmap).getColor(0);
        }
        Intent intent = new Intent(getActivity(), AssortActivity.class);
        intent.setData(Uri.parse("name://" + items.get(position).url));
        intent.putExtra("major_color", majorColor);
        startActivity(intent);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_pic_template, parent, false)) {
        };
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RGB_565 stores 2 bytes per pixel instead of 4, which halves each thumbnail's memory but
        // keeps no alpha.
        Picasso.with(getActivity())
                .load(URLBuilder.buildWallpaperURL(URLBuilder.POST_WALLPAPER_LIST, items.get(position).url))
                .config(Bitmap.Config.RGB_565)
                .into((ImageView) holder.itemView);
    }

    @Override
    public void onResponse(WallpaperResponse data) {
        pageLoaded(data.page, data.pageCount, data.items);
    }

    @Override
    protected void requestPage(int page) {
        Map<String, String> params = new LinkedHashMap<>();
        // LinkedHashMap keeps insertion order, so thb comes before page in the query string.
        params.put("thb", "3");
        params.put("page", page + "");
        // The flag is true only when the url has no "?" of its own yet.
        String fetchUrl = url + UrlBuilder.buildQueryString(getActivity(), params, !url.contains("?"));
        Logger.logDebug(className, "load url:" + fetchUrl);
        // The fragment is both the success and the error listener, so failures reach
        // PagedGridFragment.onErrorResponse.
        LauncherApp.getRequestQueue().add(new GsonRequest<WallpaperResponse>(fetchUrl, WallpaperResponse.class, null, this, this));
    }
}
