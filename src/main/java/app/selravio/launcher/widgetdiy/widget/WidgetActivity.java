/*
 * Shows a paged grid of downloadable widget packages, fetched as JSON through a Volley queue, and
 * lets the user pick one. Clicking a package that is already valid on disk applies it at once.
 * Otherwise the package zip and its preview image download in parallel, and each completion posts
 * MSG_DOWNLOAD_READY; handleMessage applies the widget only after both downloadDone and
 * previewReady are set. Applying either relayouts an existing widget id through prefs and
 * DiyWidgetService, or hands a new widget's name and pixel size back to the caller through
 * setResult. Scrolling to the end while idle requests the next page, and page 0 always replaces
 * the list.
 */
package app.selravio.launcher.widgetdiy.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.IThemeParser;
import app.selravio.launcher.theme.common.utils.WidgetUtil;
import app.selravio.launcher.widgetdiy.DiyWidgetService;
import app.selravio.launcher.widgetdiy.layout.TitleLayout;
import app.selravio.launcher.widgetdiy.view.CustomNetworkImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapUtils;
import unnamed.DownloadHelper;
import unnamed.FileCacheUtils;
import unnamed.FileNameUtils;
import unnamed.FileUtils;
import unnamed.ImageCacheProvider;
import unnamed.ImagePage;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.SafeHandler;
import unnamed.UrlBuilder;
import unnamed.Unzipper;
import unnamed.Utils;
import unnamed.WidgetDiyPrefs;

/**
 * The activity is its own listener for page requests, pull-to-refresh, grid scrolling and clicks,
 * and its handler callback serves as the single place where download results are acted on.
 */
@SuppressWarnings({"ResultOfMethodCallIgnored", "unchecked"})
public class WidgetActivity extends Activity implements Handler.Callback,
        SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        Response.ErrorListener, Response.Listener {
    private final String TAG = getClass().getSimpleName();

    // Chooses the apply mode: true means relayout the widget id passed in, false means return a
    // new widget's size to the caller.
    private boolean hasAppWidgetId = false;
    private boolean pendingRetry = false;
    // Set on every item click before downloadWidget runs, so the progress dialog is shown for
    // user-started downloads.
    private boolean showProgress = false;//显示进度
    // Set from the download listener and read only in handleMessage, where it must be true
    // together with previewReady before the widget is applied.
    private boolean downloadDone;
    private boolean previewReady;
    // Written just before each MSG_ERROR is posted, and shown as a toast when that message is
    // handled.
    private String errorMessage;
    // True while a page request is in flight; both page callbacks clear it, and scroll-triggered
    // loading waits until it is false.
    private boolean loading = false;

    private final static int MSG_DOWNLOAD_READY = 1001;
    private final static int MSG_ERROR = 1002;

    // If the extra is absent, the default of 0 equals AppWidgetManager.INVALID_APPWIDGET_ID, which
    // makes hasAppWidgetId false.
    private int appWidgetId = 0;
    private DownloadHelper downloader;
    // Id of the current zip download; the shared download listener ignores completions carrying
    // any other id.
    private long downloadId;

    // Accumulates every page received so far and is the adapter's only data source.
    private List<ImagePage.ImageItem> items = new ArrayList<>();
    // Last page received, used to compute the next page number; it is null until the first page
    // arrives.
    private ImagePage response;
    private GridView gridView;
    private PreviewAdapter adapter;

    // Kept up to date by onScroll and read by onScrollStateChanged.
    private boolean atListEnd;
    private LoadingDialog progressDialog;

    // 连续下载失败次数
    private int failCount;

    private RelativeLayout loadingLayout;
    private RelativeLayout errorLayout;

    // UI元素
    private TitleLayout titleLayout;
    private SwipeRefreshLayout refreshLayout;
    // The item whose download is pending; the download callbacks validate this item, and
    // handleMessage applies it.
    private ImagePage.ImageItem selectedItem;
    /**
     * 已有的桌面窗口
     */
    private ArrayList<IThemeParser.WidgetItem> usingWidgets;
    // Download and preview callbacks post MSG_DOWNLOAD_READY or MSG_ERROR through this handler,
    // which is built with this activity as its callback.
    private SafeHandler messageHandler = new SafeHandler(WidgetActivity.this);

    // Success listener for the GsonRequest built in loadPage, so the object is an ImagePage.
    @Override
    public void onResponse(Object o) {
        showWidgetList((ImagePage) o);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_widget);

        Intent intent = getIntent();
        // A missing extra yields 0, which is the invalid id, so the activity falls back to the
        // new-widget branch of applyWidget.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        hasAppWidgetId = appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID;
        // May be null when the caller sent no list; getView checks for this.
        usingWidgets = intent.getParcelableArrayListExtra("using_widget");
    }

    @Override
    public void onContentChanged() {
        // Runs inside setContentView, so it runs before the intent extras above are read. This is
        // harmless because page data, and hence any getView call, arrives only after onCreate
        // returns.
        super.onContentChanged();

        titleLayout = (TitleLayout) findViewById(R.id.tl_title);
        // 设置刷新控件
        DisplayMetrics s = getResources().getDisplayMetrics();
        int startY = Utils.dpToPx(5.0F, s);
        // The spinner travels 10 dp below its start, e.g. 20 px more at density 2.0.
        int endY = startY + (int) (10 * s.density);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.accent);
        refreshLayout.setProgressViewOffset(false, startY, endY);
        refreshLayout.setOnRefreshListener(this);

        loadingLayout = (RelativeLayout) findViewById(R.id.is_loading);
        errorLayout=(RelativeLayout)findViewById(R.id.error_loading);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error panel swaps it for the loading panel and restarts from the
                // first page.
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                loadPage(0);
            }
        });
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        // 设置本地列表
        adapter = new PreviewAdapter(this);
        gridView = (GridView) findViewById(R.id.grd_albums);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(this);

        progressDialog = new LoadingDialog(this);
        // The first page request, made as soon as the views are wired.
        loadPage(0);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Mirrors the activity title into the custom title bar, so titleLayout must already be
        // found by onContentChanged.
        titleLayout.setTitleText(title);
    }

    public void showWidgetList(ImagePage imagePage) {
        refreshLayout.setRefreshing(false);
        this.response = imagePage;
        // Page 0 comes from the first load, a refresh or an error retry, and replaces the list;
        // any later page is appended.
        if (imagePage.page == 0) {
            items.clear();
        }
        items.addAll(imagePage.items);
        adapter.notifyDataSetChanged();
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        loading=false;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

        // A failed page load shows the error panel in place of the loading panel, even when
        // earlier pages are already listed.
        refreshLayout.setRefreshing(false);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        loading=false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DOWNLOAD_READY:
                // A fresh download posts this message twice, once for the zip and once for the
                // preview, and the first arrival does nothing. If the preview was already cached,
                // previewReady is set synchronously, so the single zip message applies the widget.
                if (downloadDone&&previewReady) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismissOrMarkDone(true);
                    }
                    applyWidget(selectedItem,
                            hasAppWidgetId);
                }
                break;
            case MSG_ERROR:
                if (progressDialog.isShowing()) {
                    progressDialog.dismissOrMarkDone(true);
                }
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                break;
        }
        // Returning false reports the message as unhandled by the callback.
        return false;
    }

    public void loadPage(int page) {

        // The common query from UrlBuilder is followed by a zero-based page parameter, e.g.
        // "&page=2" for the third page.
        final String url = "https://mgr.widgets.example/launcher/getDiyWidgetList.php" + UrlBuilder.getCommonQuery(this) + "&page=" + page;
        Logger.logDebug(TAG,url);
        loading = true;
        GsonRequest<ImagePage> request = new GsonRequest<>(
                url,
                ImagePage.class,
                null,
                this,
                this
        );
        // The response goes to onResponse or onErrorResponse.
        LauncherApp.getRequestQueue().add(request);
    }

    private void applyWidget(ImagePage.ImageItem item, boolean directApply) {
        // The widget is identified everywhere by the base name of its download URL; this name is
        // the saved layout, the unzip folder and the "widget" extra.
        final String widgetName = FileNameUtils.getBaseName(item.downloadUrl);
        if (directApply) {
            // 已有小组件被点击
            // 若当前已解压则不重新解压
            unzipWidget(widgetName);
            // The widget id is mapped to its layout name before the relayout service starts, so
            // the service can look up the new layout.
            WidgetDiyPrefs.saveWidgetLayout(this, appWidgetId, widgetName);
            Intent i = new Intent(this, DiyWidgetService.class);
            i.setAction("app.selravio.launcher.widgetdiy.WIDGET_RELAYOUT");
            i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            startService(i);
            Intent data = new Intent();
            data.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            data.putExtra("widget", widgetName);
            setResult(RESULT_OK, data);
            finish();
        } else {
            // 新的widget
            Intent data = new Intent();
            data.putExtra("widget", widgetName);
            // Width and height arrive as dp strings and are converted to pixels for the current
            // display; non-numeric text makes Float.parseFloat throw NumberFormatException.
            int width = Utils.dpToPx(Float.parseFloat(item.width), getResources().getDisplayMetrics());
            int height = Utils.dpToPx(Float.parseFloat(item.height), getResources().getDisplayMetrics());

            data.putExtra("width", width);
            data.putExtra("height", height);
            setResult(RESULT_OK, data);
            finish();
        }
    }



    private void unzipWidget(String widgetName) {
        // An existing entry under the theme root counts as already unpacked and is never
        // re-extracted.
        File require = new File(FileCacheUtils.getInternalThemeRoot(), widgetName);
        if (require.exists()) {
            return;
        }
        require = new File(FileCacheUtils.getDiyWidgetDir(), widgetName + ".zip");
        // If neither the unpacked entry nor the cached zip exists, nothing is extracted.
        if (require.exists()) {
            Unzipper.extractZip(require.getAbsolutePath(),
                    FileCacheUtils.getInternalThemeRoot());
        }
    }

    private void downloadWidget(
            final ImagePage.ImageItem item
    ) {
        // 显示进度对话框
        if (showProgress && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        // 开始下载
        failCount = 0;
        if (downloader == null) {
            // The listener is registered once, on the first download, and reused for later ones;
            // it reads the current downloadId and selectedItem fields, not the item passed in.
            downloader = DownloadHelper.getInstance(LauncherApp.getInstance());
            downloader.addListener(new DownloadHelper.DownloadListener() {
                @Override
                public void onDownloadDone(long downloadId, String filePath) {
                    //下载状态，true 下载完成，false 下载失败
                    if (downloadId != WidgetActivity.this.downloadId) {
                        return;
                    }
                    // Success is judged by checking the selected item's package, not by the
                    // returned file path.
                    if (WidgetUtil.isValidDiyWidgetPackage(selectedItem)) {
                        downloadDone = true;
                        messageHandler.sendEmpty(MSG_DOWNLOAD_READY);
                        Logger.logVerbose(TAG, selectedItem.downloadUrl + "下载完成!");
                    } else {
                        downloadDone = false;
                        errorMessage=getString(R.string.diy_widget_down_failed);
                        messageHandler.sendEmpty(MSG_ERROR);
                    }
                }

                @Override
                public void onDownloadProgress(long downloadId, int i) {
                    // A progress value of -1 marks a failure. The first one is tolerated, and the
                    // second (failCount 2) reports an error and cancels the download.
                    if (i == -1) {
                        failCount++;
                        if (failCount > 1) {
                            downloadDone = false;
                            errorMessage=getString(R.string.diy_widget_down_failed);
                            messageHandler.sendEmpty(MSG_ERROR);
                            downloader.cancel(new long[]{downloadId});
                        }
                    }
                }

                @Override
                public void onDownloadFailed(long downloadId, String fileName, String errorMsg) {
                    downloadDone = false;
                    errorMessage=errorMsg;
                    messageHandler.sendEmpty(MSG_ERROR);
                    downloader.cancel(new long[]{downloadId});
                }
            });
        }
        try {
            // 下载预览图
            downloadPreview(item);
            // The preview is requested before the zip, and an IllegalArgumentException from either
            // step is reported as a download failure.
            downloadId = downloader.downloadZip(item.downloadUrl,
                    FileNameUtils.getName(item.downloadUrl));
        } catch (IllegalArgumentException ex) {
            Logger.logError(TAG,
                    ex.getStackTrace().toString(),
                    ex);
            errorMessage=getString(R.string.diy_widget_down_failed);
            messageHandler.sendEmpty(MSG_ERROR);
        }
    }

    private static void closeQuietly(FileOutputStream out) {
        try {
            // A failed close is ignored so that callers in finally blocks and error paths cannot
            // throw.
            out.close();
        } catch (IOException ignored) {
        }
    }

    private void downloadPreview(ImagePage.ImageItem item) {
        try {
            final String name = FileNameUtils.getName(item.previewUrl);
            // The cached preview is named after the last component of its URL, inside the same
            // directory as the widget zips.
            File file = new File(FileCacheUtils.getDiyWidgetDir(),
                    name);
            // A non-empty cached file counts as ready without posting a message; an empty file is
            // downloaded again.
            if (file.exists() && file.length() != 0) {
                previewReady = true;
            } else {
                // The stream is opened before the request is queued, so both the success path and
                // the error path close it.
                final FileOutputStream out = FileUtils.openOutputStream(file);
                ImageRequest request = new ImageRequest(item.previewUrl, new Response.Listener() {

                    @Override
                    public void onResponse(Object o) {
                        writePreview((Bitmap) o);
                    }
                    public void writePreview(Bitmap response) {
                        try {
                            // PNG is lossless, so the quality argument of 100 has no effect on the
                            // output.
                            response.compress(Bitmap.CompressFormat.PNG, 100, out);
                        } finally {
                            closeQuietly(out);
                        }
                        previewReady = true;
                        messageHandler.sendEmpty(MSG_DOWNLOAD_READY);
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeQuietly(out);
                        previewReady = false;
                        errorMessage=getResources().getString(R.string.diy_widget_down_preview_failed);
                        messageHandler.sendEmpty(MSG_ERROR);
                        Logger.logTagged(TAG, "onErrorResponse:" + error);
                    }
                });
                request.setShouldCache(true);
                LauncherApp.getRequestQueue().add(request);
            }
        } catch (IOException ex) {
            Logger.logError(TAG, null,
                    ex);
            errorMessage=getResources().getString(R.string.diy_widget_down_preview_failed);
            messageHandler.sendEmpty(MSG_ERROR);
        } catch (Exception e) {
            Logger.logError(TAG, null, e);
        }
    }

    @Override
    public void onRefresh() {
        // Reloads page 0, which clears and refills the list when it arrives.
        refreshLayout.setRefreshing(true);
        loadPage(0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // An item already valid on disk is applied immediately, and anything else is downloaded
        // first.
        ImagePage.ImageItem clickedItem = (ImagePage.ImageItem) adapter.getItem(position);
        selectedItem = clickedItem;
        if (WidgetUtil.isValidDiyWidgetPackage(
                clickedItem
        )) {
            applyWidget(clickedItem, hasAppWidgetId);
            return;
        } else {
            showProgress = true;
            // Mirrors the apply mode into pendingRetry.
            pendingRetry = !hasAppWidgetId;
            downloadWidget(clickedItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loading starts only when scrolling stops at the end with no request in flight. With no
        // page yet, page 0 is retried. Otherwise, with pageCount 3, page 1 loads page 2, and page
        // 2 stops because 2 + 1 < 3 is false.
        if (!loading && atListEnd && scrollState == SCROLL_STATE_IDLE) {
            if(response==null){
                loadPage(0);
                return;
            }
            if (response.page + 1 < response.pageCount) {
                loadPage(response.page + 1);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The end is reached when the visible window reaches the last row, e.g. 8 + 6 == 14. An
        // empty grid gives 0 + 0 == 0, which also counts as the end.
        atListEnd = (firstVisibleItem + visibleItemCount == totalItemCount);
    }


    // Caches a grid cell's child views in the cell's tag, so recycled cells skip findViewById.
    class ViewHolder {
        CustomNetworkImageView cover;
        ImageView applySign;

        public ViewHolder(View root) {
            cover = (CustomNetworkImageView) root.findViewById(R.id.siv_cover);
            applySign = (ImageView) root.findViewById(R.id.preview_apply_sign);
        }
    }


    public class PreviewAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ImageLoader imageLoader;

        public PreviewAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // Previews use their own request queue and a shared bitmap cache, separate from the
            // queue that loads pages.
            imageLoader = new ImageLoader(ImageCacheProvider.getInstance(LauncherApp.getInstance()).getRequestQueue(),
                    BitmapUtils.getBitmapCache());
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImagePage.ImageItem item = items.get(position);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_diy_widget,
                        parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.cover.setImageUrl(item.previewUrl, imageLoader);

            // Reset on every bind because cells are recycled. The mark is shown when any widget in
            // use has a widgetConfig equal to this item's package base name.
            holder.applySign.setVisibility(View.INVISIBLE);
            if (usingWidgets != null) {
                for (IThemeParser.WidgetItem wi : usingWidgets) {
                    if (TextUtils.equals(FileNameUtils.getBaseName(item.downloadUrl), wi.widgetConfig)) {
                        holder.applySign.setVisibility(View.VISIBLE);
                    }
                }
            }
            return convertView;
        }
    }

}
