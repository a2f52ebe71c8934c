/*
 * Lists the widget server's DIY widgets in a two-column paged grid. Each page is fetched with the
 * common query and the page number, parsed into ImagePage and handed to pageLoaded. A tap first
 * saves the preview on screen as a png, then downloads the widget's zip into the DIY widget
 * directory. On success it unpacks the zip into the theme root, the folder LocalWidgetsFragment
 * also scans, and hands the base name to WidgetActivity. On failure it deletes the downloaded file
 * and shows a toast.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.widgetdiy.WidgetActivity;

import com.android.volley.Response;
import com.android.volley.mytoolbox.GsonRequest;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.io.File;

import cz.msebera.android.httpclient.Header;

/**
 * The DIY widgets of the widget server (getDiyWidgetList.php), page by page. Tapping one
 * downloads its package into the DIY widget directory, unpacks it into the theme root and gives
 * it to the widget being configured.
 */
public class OnlineWidgetsFragment extends PagedGridFragment<ImagePage.ImageItem>
        implements Response.Listener<ImagePage> {

    static final String LIST_URL = "https://mgr.widgets.example/launcher/getDiyWidgetList.php";

    public OnlineWidgetsFragment() {
        super(2);
    }

    @Override
    protected void onItemClick(RecyclerView parent, View view, int position, long id) {
        ImagePage.ImageItem item = items.get(position);
        // The base name of the download url names the zip and the png, and it is the widget name
        // handed back on success.
        final String name = FileNameUtils.getBaseName(item.downloadUrl);
        final File zip = new File(FileCacheUtils.getDiyWidgetDir(), name + ".zip");
        FileUtils.prepareFile(zip);
        // the editor's widget gallery and page take a downloaded widget's picture from beside its
        // package
        Drawable preview = ((WidgetActivity.PreviewHolder) parent.getChildViewHolder(view)).preview.getDrawable();
        if (preview instanceof BitmapDrawable) {
            // The png is written before the download starts, so it is in place even if the
            // download then fails.
            FileCacheUtils.saveBitmapAsPng(new File(FileCacheUtils.getDiyWidgetDir(), name + ".png"),
                    ((BitmapDrawable) preview).getBitmap());
        }
        // The handler writes the response body into zip. Its callbacks run later, possibly after
        // the fragment has left its activity, which is why both of them check getActivity for
        // null.
        ServerRedirect.newAsyncHttpClient().get(getActivity(), item.downloadUrl, new FileAsyncHttpResponseHandler(zip) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // The package is unpacked into the theme root, one of the folders that
                // LocalWidgetsFragment scans for widget folders.
                Unzipper.extractZip(file.getAbsolutePath(), FileCacheUtils.getInternalThemeRoot());
                if (getActivity() != null) {
                    ((WidgetActivity) getActivity()).finishWithWidget(name);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Deleting the file keeps a broken package out of the DIY widget directory.
                file.delete();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.diy_widget_down_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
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
    public void onResponse(ImagePage data) {
        pageLoaded(data.page, data.pageCount, data.items);
    }

    @Override
    protected void requestPage(int page) {
        // The page number is appended after the common query string and counts from 0, the same
        // numbering that PagedGridFragment requests.
        String url = LIST_URL + UrlBuilder.getCommonQuery(getActivity()) + "&page=" + page;
        LauncherApp.getRequestQueue().add(new GsonRequest<ImagePage>(url, ImagePage.class, null, this, this));
    }
}
