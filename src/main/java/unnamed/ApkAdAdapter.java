/*
 * List adapter that shows downloadable APK ads as an icon plus a progress/title view, and drives
 * their download and install on click. onItemClick starts a download through ApkDownloader and
 * records a DownloadState keyed by download URL. DownloadResponseHandler updates that state from
 * network callbacks and posts message 1 through a SafeHandler to this adapter. handleMessage then
 * calls notifyDataSetChanged, so getView rebinds each row from its state. setAds must be called
 * before rows appear; with no list the adapter reports zero items.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.view.DownAppProgressView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import cz.msebera.android.httpclient.Header;

public class ApkAdAdapter extends BaseAdapter implements Handler.Callback {
    private static final String TAG = "pq";
    private List<ApkAdInfo> ads;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private int layoutRes;
    /**
     * Download progress per ad, keyed by downloadUrl; entries are added in startDownload and
     * removed once a finished download has been bound to a row.
     */
    private HashMap<String, DownloadState> downloadStates;
    private ApkDownloader downloadManager;

    public ApkAdAdapter(Context context) {
        this(context, R.layout.apk_ad_item);
    }

    public ApkAdAdapter(Context context, int layoutId) {
        layoutRes = layoutId;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(LauncherApp.getRequestQueue(), BitmapUtils.getBitmapCache());
        downloadManager = ApkDownloader.getInstance(LauncherApp.getInstance());
        downloadStates = new HashMap<String, DownloadState>();
    }

    /**
     * Stores the list as given; already displayed rows change only after notifyDataSetChanged.
     */
    public void setAds(List<ApkAdInfo> ads) {
        this.ads = ads;
    }

    @Override
    public int getCount() {
        if (ads != null) {
            return ads.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getAd(position);
    }

    public ApkAdInfo getAd(int idx) {
        if (ads != null) {
            // Only a null list yields null; an index outside the list makes get throw.
            return ads.get(idx);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ApkAdViewHolder vh = null;
        // Rows are recycled: a new row is inflated and its views cached in a holder stored as the
        // row's tag, and a recycled row reuses that holder.
        if (convertView == null) {
            vh = new ApkAdViewHolder();
            view = inflater.inflate(layoutRes, parent, false);
            vh.iconView = (ImageView) view.findViewById(R.id.icon_img);
            vh.badgeView = (ImageView) view.findViewById(R.id.down_flag_img);
            vh.progressView = (DownAppProgressView) view.findViewById(R.id.down_app_progress_lyt);
            view.setTag(vh);
        } else {
            vh = (ApkAdViewHolder) convertView.getTag();
            view = convertView;
        }
        ApkAdInfo ad = getAd(position);
        // A null state means no download was started through this adapter for the ad's URL.
        bindView(vh, ad, downloadStates.get(ad.downloadUrl));
        return view;
    }

    private void bindView(final ApkAdViewHolder vh, ApkAdInfo ad, DownloadState state) {
        // The URL tag lets the image callback detect that a recycled row now shows another ad and
        // drop the stale bitmap.
        vh.iconView.setTag(ad.iconUrl);
        ImageLoader.ImageListener imgListener = createImageListener(vh, ad);
        imageLoader.get(ad.iconUrl, imgListener);
        // a download was started for this ad
        if (state != null) {
            // Status values are set by DownloadResponseHandler: 4 on start, 3 on progress, 2 on
            // cancel or failure, 1 after a successful download and install request.
            switch (state.status) {
            case 1:
                vh.progressView.setProgress(-1);
                vh.progressView.setTitle(R.string.install);
                // A finished state is consumed on its first bind. Removing it here and telling the
                // downloader to forget the URL sends later binds through the installed/downloaded
                // checks below.
                downloadStates.remove(state.downloadUrl);
                downloadManager.forget(state.downloadUrl);
                break;
            case 2:
                vh.progressView.setProgress(-1);
                vh.progressView.setTitle(ad.title);
                break;
            case 3:
                // Only this status shows a percentage; every other branch passes -1.
                vh.progressView.setProgress(state.progressPercent);
                break;
            case 4:
                vh.progressView.setProgress(-1);
                vh.progressView.setTitle(R.string.downloading);
                break;
            default:
                vh.progressView.setProgress(-1);
                vh.progressView.setTitle(ad.title);
                break;
            }
        } else {
            // Without a tracked download, the label reflects the device: an installed package
            // first, then an APK already saved by the downloader, else the ad title.
            if (PackageUtils.isPackageInstalled(ad.packageName)) {
                vh.progressView.setProgress(-1);
                vh.progressView.setTitle(R.string.installed);
            } else {
                if (downloadManager.isApkDownloaded(ad.downloadUrl, ad.packageName)) {
                    vh.progressView.setProgress(-1);
                    vh.progressView.setTitle(R.string.install);
                } else {
                    vh.progressView.setProgress(-1);
                    vh.progressView.setTitle(ad.title);
                }
            }
        }
    }

    private ImageLoader.ImageListener createImageListener(final ApkAdViewHolder vh, ApkAdInfo ad) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                String url = response.getRequestUrl();
                // Volley's ImageLoader can call onResponse with a null bitmap before the image has
                // loaded, and a recycled row may carry another URL by now; both cases are ignored.
                if (response.getBitmap() == null || !vh.iconView.getTag().equals(url)) {
                    return;
                }
                RoundedCornerDrawable drawable = RoundedCornerDrawable.fromBitmap(response.getBitmap());
                // Corner radius is 15 dp on density-640 screens and 20 dp otherwise, on all four
                // corners.
                if (DimenUtils.isDensity640()) {
                    drawable.setCornerRadii(DimenUtils.dp2px(15), DimenUtils.dp2px(15), DimenUtils.dp2px(15), DimenUtils.dp2px(15));
                } else {
                    drawable.setCornerRadii(DimenUtils.dp2px(20), DimenUtils.dp2px(20), DimenUtils.dp2px(20), DimenUtils.dp2px(20));
                }
                vh.iconView.setImageDrawable(drawable);
                // Icon and badge become visible only after a bitmap is applied, and are hidden
                // again on a load error.
                vh.iconView.setVisibility(View.VISIBLE);
                vh.badgeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onErrorResponse(VolleyError arg0) {
                vh.iconView.setVisibility(View.INVISIBLE);
                vh.badgeView.setVisibility(View.INVISIBLE);
            }
        };
    }

    public void onItemClick(int position) {

        // Click precedence: an installed package does nothing, a running download is cancelled, a
        // saved APK is installed, and only otherwise does a download start.
        ApkAdInfo adInfo = ads.get(position);
        if (PackageUtils.isPackageInstalled(adInfo.packageName)) {
            return;
        }
        if (downloadManager.isDownloading(adInfo.downloadUrl)) {
            downloadManager.cancelDownload(adInfo.downloadUrl);
            return;
        }
        File apkFile = downloadManager.getApkFile(adInfo.packageName);
        if (apkFile.exists()) {
            String apkPath = apkFile.getPath();
            PackageUtils.installApk(LauncherApp.getInstance(), apkPath);
        } else {
            startDownload(adInfo);
        }
    }

    private void startDownload(ApkAdInfo adInfo) {
        // Without a network connection only a toast is shown and no state is recorded.
        if (!NetworkUtils.isNetworkAvailable(LauncherApp.getInstance())) {
            Toast.makeText(LauncherApp.getInstance(), R.string.no_network_toast_tip, Toast.LENGTH_SHORT).show();
            return;
        }

        File saveFile = downloadManager.getApkFile(adInfo.packageName);
        // Both the final APK file and the temp file the handler writes to are prepared before the
        // state is registered.
        FileUtils.prepareFile(saveFile);
        File tempFile = downloadManager.getTempFile(adInfo.packageName);
        FileUtils.prepareFile(tempFile);
        ApkAdAdapter.DownloadState downloadState = new ApkAdAdapter.DownloadState();
        downloadState.packageName = adInfo.packageName;
        downloadState.downloadUrl = adInfo.downloadUrl;
        // The state is registered under the URL before the request starts, so the refresh posted
        // by onStart finds it.
        downloadStates.put(adInfo.downloadUrl, downloadState);
        ApkAdAdapter.DownloadResponseHandler handler = new ApkAdAdapter.DownloadResponseHandler(tempFile, downloadState, this);
        // begin download
        downloadManager.download(adInfo.downloadUrl, handler);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        // Message 1 is the only one acted on; it rebinds all visible rows from downloadStates.
        case 1:
            notifyDataSetChanged();
            break;

        default:
            break;
        }
        // Returning false leaves the message unconsumed, so the Handler may still process it
        // itself.
        return false;
    }

    static class ApkAdViewHolder {
        ImageView iconView;
        ImageView badgeView;
        DownAppProgressView progressView;
    }

    /**
     * Mutable progress record shared between the adapter and its DownloadResponseHandler; the
     * status codes are listed in bindView.
     */
    static class DownloadState {
        public int status;

        public int progressPercent;

        public String packageName;

        public String downloadUrl;
    }

    /**
     * Download callbacks for one ad: each writes into the shared DownloadState and posts message 1
     * so the adapter rebinds.
     */
    static class DownloadResponseHandler extends FileAsyncHttpResponseHandler {
        ApkAdAdapter.DownloadState state;

        SafeHandler handler;

        /**
         * Set by onCancel; once true, progress updates and success handling are ignored.
         */
        boolean cancelled = false;

        /**
         * Last computed percent, -1 when the total size is unknown; onSuccess uses it to reject
         * incomplete downloads.
         */
        int progress = 0;

        int lastPercent;

        /**
         * Starts at -1 so the first progress callback always passes the time check.
         */
        long lastUpdateTime;

        public DownloadResponseHandler(File file,
                ApkAdAdapter.DownloadState st, Handler.Callback adapter) {
            super(file);
            state = st;
            // The SafeHandler delivers messages to the adapter's handleMessage.
            handler = new SafeHandler(adapter);
            lastPercent = -1;
            lastUpdateTime = -1;
            cancelled = false;
            progress = 0;
        }

        @Override
        public void onStart() {
            cancelled = false;
            progress = 0;
            state.status = 4;
            handler.sendEmpty(1);
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onRetry(int retryNo) {
            super.onRetry(retryNo);
        }

        @Override
        public void onCancel() {
            cancelled = true;
            progress = 0;
            // A cancelled download falls back to status 2, which shows the ad title again.
            state.status = 2;
            handler.sendEmpty(1);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File errorResponse) {

            // The partial download file is deleted before the row is reset to status 2.
            errorResponse.delete();
            state.status = 2;
            handler.sendEmpty(1);
            Toast.makeText(LauncherApp.getInstance(), R.string.no_network_toast_tip, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, File file) {
            // Success is accepted only when progress reached 100 or stayed unknown (-1); for
            // example, a response ending at 97 percent is dropped and the row keeps its last
            // state.
            if (cancelled || (progress >= 0 && progress < 100)) {
                return;
            }

            String absfulPath = file.getAbsolutePath();
            // Cuts the path at ".temp" to get the final name; for example, "/d/x.apk.temp" becomes
            // "/d/x.apk". The temp path must contain ".temp".
            String saveFullPath = absfulPath.substring(0, absfulPath.indexOf(".temp"));
            File saveFile = new File(saveFullPath);
            file.renameTo(saveFile);

            PackageUtils.installApk(LauncherApp.getInstance(), saveFile.getAbsolutePath());

            // Status 1 makes the next bind show the install label and discard this state.
            state.status = 1;
            handler.sendEmpty(1);
        }

        @Override
        public void onProgress(long current, long total) {
            if (cancelled) {
                return;
            }
            double per = -1.0;
            if (total > 0) {
                // Percent is truncated: 512 of 2048 bytes gives 25. With a total of 0 or less it
                // stays -1.
                per = current * 1d / total * 100d;
            }
            int percent = (int) per;
            progress = percent;
            long time = SystemClock.elapsedRealtime();
            // Updates are throttled to one per 100 ms of elapsed time, except that 100 percent
            // always passes; an unchanged percent is never reposted.
            if (time - lastUpdateTime > 100 || percent == 100) {
                lastUpdateTime = time;
                if (lastPercent != percent) {
                    lastPercent = percent;
                    state.status = 3;
                    state.progressPercent = percent;
                    // Removing any pending message first keeps at most one refresh queued.
                    handler.removeMessages(1);
                    handler.sendEmpty(1);
                }
            }
        }
    }
}
