/*
 * Runs theme APK, icon pack APK and zip downloads through DownloadProvider and DownloadService,
 * and reports their progress, completion and failure to registered DownloadListener objects. Each
 * enqueue starts the service and registers downloadReceiver the first time it is called, records
 * where the file should land, and starts a polling ProgressHandler. The four shared maps are keyed
 * by download ID: display names, start times and expected destinations. The receiver checks each
 * completion broadcast against the recorded destination, strips the .temp suffix, installs APKs
 * and notifies listeners. The handler keeps polling progress while any named download remains.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import app.selravio.download.providers.DownloadService;
import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.apk.ThemeSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * 下载帮助类，提供方法进行主题，图标包等下载操作。<br>
 * 单例；启动下载服务，注册下载结果广播，对外提供底层下载方法，缓存路径的获取，以及进度监听等。<br>
 */
public class DownloadHelper {

    private static final boolean debug = DebugFlags.DEBUG;

    /**
     * Created lazily by getInstance; the first Context passed is the one kept for the life of the
     * process.
     */
    private static DownloadHelper instance;
    private Context context;
    private ContentResolver resolver;

    private DownloadProvider downloadProvider;
    private ApkDownloader apkStore;

    private boolean enabled;

    private boolean receiverRegistered = false;

    /**
     * ID of the most recent enqueue, overwritten on every call.
     */
    private long lastDownloadId;
    /**
     * Download ID to the package or file name being fetched. Methods test its values to skip or
     * toggle duplicate requests. Its keys are what ProgressHandler polls, so an entry must be
     * removed when a download ends, or polling never stops.
     */
    private HashMap<Long, String> downloadingNames = new HashMap<Long, String>();
    /**
     * Enqueue time in milliseconds per download ID, read by getSpeed.
     */
    private HashMap<Long, Long> startTimes = new HashMap<Long, Long>();
    /**
     * Expected destination path per download ID, used by isEnqueuedFile to accept only completion
     * broadcasts for downloads this helper started.
     */
    private HashMap<Long, String> destinations = new HashMap<Long, String>();
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that first calls getInstance.
     */
    private ProgressHandler progressHandler = new ProgressHandler();
    /**
     * Three URL prefixes below are built from this base, which switches with the debug flag.
     */
    private static final String baseUrl = debug ? "https://test.downloads.example/" : "https://downloads.example/";
    private static final String themeApkUrl = baseUrl + "hitheme/apk/";
    private static final String iconPackApkUrl = baseUrl + "iconpack/apk/";
    private static final String iconPackZipUrl = baseUrl + "iconpack/zip/lite/";



    private DownloadHelper(Context context) {
        this.context = context;
        resolver = this.context.getContentResolver();
        downloadProvider = new DownloadProvider(resolver, "app.selravio.launcher");
        // APK paths come from a store built on the application context rather than the context
        // given here.
        apkStore = ApkDownloader.getInstance(LauncherApp.getInstance());
        enabled = ThemeSettings.isEnabled(context);
    }

    /**
     * Synchronized so that concurrent first calls do not build two instances. Later calls ignore
     * their context argument.
     */
    public synchronized static DownloadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadHelper(context);
        }
        return instance;
    }

    private void startDownloadService() { // 初始化并注册
        // The flag makes the service start and receiver registration happen once, so repeated
        // enqueues do not register the receiver twice.
        if (!receiverRegistered) {
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(context, DownloadService.class);
            Logger.logVerbose("DownloadHelper", "startDownloadService");
            context.startService(serviceIntent);
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
            intentfilter.addAction("android.intent.action.DOWNLOAD_FAILED");
            intentfilter.addAction("android.intent.action.DOWNLOAD_NET_ERROR");
            intentfilter.addAction("android.intent.action.DOWNLOAD_RETRY");
            context.registerReceiver(downloadReceiver, intentfilter);
            receiverRegistered = true;
        }
    }

    /**
     * 下载路径以及进度监听回调接口
     * */
    public interface DownloadListener {

        /**
         * 下载进度回调
         * @param downloadId 下载ID
         * @param percent 百分比
         * <p></>
         * 注意：下载重试时，百分比为 -1
         * */
        public void onDownloadProgress(long downloadId, int percent);

        /**
         * 下载完成回调
         * @param downloadId 下载ID
         * @param downloadFile 下载完成后文件路径
         * */
        public void onDownloadDone(long downloadId, String downloadFile);

        /**
         * 下载失败回调
         * @param downloadId 下载ID
         * @param downloadFile 任务将要下载的文件路径
         * @param reason 失败原因
         * */
        public void onDownloadFailed(long downloadId, String downloadFile, String reason);

    }

    /**
     * Handles the four download broadcasts. Only completion is filtered by isEnqueuedFile.
     * Failure, network error and retry are forwarded to listeners for any ID. Retry reports
     * progress -1 and leaves the download in the name map so polling continues.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("android.intent.action.DOWNLOAD_COMPLETE".equals(action)) {
                long downloadid = intent.getLongExtra("extra_download_id", -1L);
                String file = intent.getStringExtra("extra_download_file");
                // Completions whose ID has no recorded destination, or whose path does not match
                // it, are dropped before any rename, install or listener call.
                if (!isEnqueuedFile(downloadid, file)) {
                    return;
                }
                // The destination entry is cleared once the completion is accepted, so a second
                // completion broadcast for the same ID is ignored.
                destinations.remove(downloadid);
                // 去掉临时文件的 .temp 后缀
                if(!TextUtils.isEmpty(file) && file.endsWith(".temp")) {
                    File tempFile = new File(file);
                    // Cuts the path at the first ".temp", so "/sdcard/Download/a.apk.temp" becomes
                    // "/sdcard/Download/a.apk".
                    File realFile = new File(file.substring(0, file.indexOf(".temp")));
                    try {
                        FileUtils.renameFile(tempFile, realFile);
                    } catch (IOException e) {
                        Logger.logError("DownloadHelper", e.getMessage(), e);
                        // If the rename fails, listeners get a failure with the temporary path,
                        // and the ID leaves the name map so polling can stop.
                        for (DownloadListener listener : listeners) {
                            listener.onDownloadFailed(downloadid, file, "Download failed");
                        }
                        downloadingNames.remove(downloadid);
                        return;
                    }
                    // From here on, listeners and the installer see the final path without the
                    // suffix.
                    file = realFile.getAbsolutePath();
                }

                if (!TextUtils.isEmpty(file)) {
                    // Any completed file ending in .apk is handed to the installer before
                    // listeners hear of it.
                    if (file.endsWith(".apk")) {
                        PackageUtils.installApk(DownloadHelper.this.context, file);
                    }
                }
                for (DownloadListener listener : listeners) {
                    listener.onDownloadDone(downloadid, file);
                }

                downloadingNames.remove(downloadid);

            } else if ("android.intent.action.DOWNLOAD_FAILED".equals(action)) {
                long downloadid = intent.getLongExtra("extra_download_id", -1L);
                String file = intent.getStringExtra("extra_download_file");

                for (DownloadListener listener : listeners) {
                    listener.onDownloadFailed(downloadid, file, "Download failed");
                }

                downloadingNames.remove(downloadid);
            } else if ("android.intent.action.DOWNLOAD_NET_ERROR".equals(action)) {
                long downloadid = intent.getLongExtra("extra_download_id", -1L);
                String file = intent.getStringExtra("extra_download_file");

                for (DownloadListener listener : listeners) {
                    listener.onDownloadFailed(downloadid, file, "Network cannot connect");
                }

                downloadingNames.remove(downloadid);
            } else if ("android.intent.action.DOWNLOAD_RETRY".equals(action)) {
                long downloadid = intent.getLongExtra("extra_download_id", -1L);
                String file = intent.getStringExtra("extra_download_file");
                for (DownloadListener listener : listeners) {
                    listener.onDownloadProgress(downloadid, -1);
                }

            }
        }
    };

    /**
     * Compares absolute paths so that relative and absolute forms of the same file match. Returns
     * false for an unknown ID or an empty path.
     */
    private boolean isEnqueuedFile(long downloadId, String file) {
        String expected = destinations.get(downloadId);
        if (expected == null || TextUtils.isEmpty(file)) {
            return false;
        }
        String path = new File(file).getAbsolutePath();
        String dest = new File(expected).getAbsolutePath();
        // Accepts the exact destination or the destination plus ".temp". For example, destination
        // "/d/a.apk" accepts "/d/a.apk" and "/d/a.apk.temp", and the last clause also accepts
        // "/d/a.apk.temp.x".
        return path.equals(dest) || path.equals(dest + ".temp")
                || (path.endsWith(".temp") && path.substring(0, path.indexOf(".temp")).equals(dest));
    }

    /**
     * Every download goes through here. Callers that want progress polling or duplicate detection
     * must also add the returned ID to downloadingNames.
     */
    public long enqueue(DownloadProvider.Request request) {
        startDownloadService();
        // The destination is read from the request after enqueue, so it must already be set by the
        // caller.
        lastDownloadId = downloadProvider.enqueue(request);
        destinations.put(lastDownloadId, request.getDestinationPath());
        // Starts polling only if no poll is pending, so there is never more than one 100 ms loop.
        if (!progressHandler.hasMessages(1)) {
            progressHandler.sendEmptyMessage(1);
        }
        startTimes.put(lastDownloadId, new Date().getTime());
        return lastDownloadId;
    }

    public void cancel(long... ids) {
        downloadProvider.cancel(ids);
    }

    public void remove(long... ids) {
        downloadProvider.remove(ids);
    }

    /**
     * @return apk的Url
     */
    public static String getApkPath(String packageName) {
        // For example, package "com.x.theme" gives themeApkUrl + "com.x.theme-release.apk".
        return themeApkUrl + packageName + "-release.apk";
    }

    /**
     * 一键下载主题apk
     *
     * @param packageName apk包名
     * @return 该Apk下载任务ID，<br>
     *         使用该ID可进行进度查询，任务取消，任务移除等操作；
     *         文件已存在或已在下载时返回 0
     */
    public long downloadApk(String packageName) {
        String Url = getApkPath(packageName);
        File file = apkStore.getApkFile(packageName);
        long downloadId = 0L;
        // An already downloaded APK is reported to listeners with ID 0 and installed at once, with
        // nothing enqueued.
        if (file.exists()) {
            for (DownloadListener listener : listeners) {
                listener.onDownloadDone(downloadId, file.getAbsolutePath());
            }
            PackageUtils.installApk(context, file.getAbsolutePath());
        } else if (!downloadingNames.containsValue(packageName)) {
            DownloadProvider.Request request = new DownloadProvider.Request(Uri.parse(Url));

            // Downloads go to the store's temporary file, and the receiver then renames them by
            // stripping .temp.
            request.setDestination(
                    apkStore.getTempFile(packageName).getParent(), apkStore.getTempFile(packageName).getName());
            request.setMimeType("application/vnd.android.package");
            request.setNotificationVisibility(0);
            Toast.makeText(context, context.getString(R.string.theme_apk_downing), Toast.LENGTH_SHORT).show();
            downloadId = enqueue(request);
            downloadingNames.put(downloadId, packageName);
        }
        return downloadId;
    }

    /**
     * 下载一个apk并安装
     * @param urlStr apk的url地址
     */
    public long downloadZipToCache(String urlStr) {
        long downloadId = 0L;
        if(TextUtils.isEmpty(urlStr)) {
            return downloadId;
        }
        // The name is the text between the last slash and the last dot, so ".../lite/foo.zip"
        // gives "foo". That name is then used to look up both the finished and temporary APK
        // files.
        String name =  urlStr.substring( urlStr.lastIndexOf("/")+1,  urlStr.lastIndexOf("."));
        File file = apkStore.getApkFile(name);
        if (file.exists()) {
            for (DownloadListener listener : listeners) {
                listener.onDownloadDone(downloadId, file.getAbsolutePath());
            }
            PackageUtils.installApk(context, file.getAbsolutePath());
        } else if (!downloadingNames.containsValue(name)) {
            DownloadProvider.Request request = new DownloadProvider.Request(Uri.parse(urlStr));
            //安装前文件路径
            request.setDestination(
                    apkStore.getTempFile(name).getParent(), apkStore.getTempFile(name).getName());
            request.setMimeType("application/vnd.android.package");
            request.setNotificationVisibility(0);
            Toast.makeText(context, context.getString(R.string.theme_apk_downing), Toast.LENGTH_SHORT).show();
            downloadId = enqueue(request);
            downloadingNames.put(downloadId, name);
        }
        return downloadId;
    }



    /**
     * 下载一个zip文件；若同名文件已在下载，则移除该任务并返回其ID
     *
     * @param url zip的url地址
     * @param fileName 下载zip文件名
     */
    public long downloadZip(String url, String fileName) {
        long downloadId = 0L;

        // Calling again with a name that is already downloading works as a cancel: the task is
        // removed from the provider and from both maps, and its ID is returned.
        if (downloadingNames.containsValue(fileName)) {
            // Breaking right after the removal keeps the key-set iteration from continuing over a
            // map that has just been changed.
            for (Long id : downloadingNames.keySet()) {
                if (downloadingNames.get(id).equals(fileName)) {
                    downloadId = id;
                    remove(downloadId);
                    downloadingNames.remove(id);
                    destinations.remove(id);
                    break;
                }
            }
        } else {
            DownloadProvider.Request request = new DownloadProvider.Request(Uri.parse(url));
            // Zips from this method go to the DIY widget directory. The cache variant below
            // differs only in using the theme no-media directory.
            request.setDestination(FileCacheUtils.getDiyWidgetDir(), fileName);
            request.setMimeType("application/zip");
            // Visibility 1 here, unlike 0 for the APK downloads.
            request.setNotificationVisibility(1);
            downloadId = enqueue(request);
            Logger.logVerbose("DownloadManager", "id:" + downloadId + ", url:" + url);
            downloadingNames.put(downloadId, fileName);
        }

        return downloadId;
    }

    /**
     * 下载一个zip文件到缓存目录；若同名文件已在下载，则移除该任务并返回其ID
     *
     * @param urlStr  zip的url地址
     * @param fileName  下载zip文件名
     */
    public long downloadZipToCache(String urlStr, String fileName) {
        long downloadId = 0L;

        if (downloadingNames.containsValue(fileName)) {
            for (Long id : downloadingNames.keySet()) {
                if (downloadingNames.get(id).equals(fileName)) {
                    downloadId = id;
                    remove(downloadId);
                    downloadingNames.remove(id);
                    destinations.remove(id);
                    break;
                }
            }
        } else {
            DownloadProvider.Request request = new DownloadProvider.Request(Uri.parse(urlStr));
            request.setDestination(FileCacheUtils.getThemeNoMediaDir(), fileName);
            request.setMimeType("application/zip");
            request.setNotificationVisibility(1);
            downloadId = enqueue(request);
            Logger.logVerbose("DownloadManager", "id:" + downloadId + ", url:" + urlStr);
            downloadingNames.put(downloadId, fileName);
        }

        return downloadId;
    }

    /**
     * The ID is not put in downloadingNames, so the progress handler never reports this download,
     * and duplicate requests are not caught. Completion still passes isEnqueuedFile through
     * destinations and installs the APK.
     */
    public void downloadIconPackApk(String packageName) {
        String Url = iconPackApkUrl + packageName + ".apk";
        DownloadProvider.Request request = new DownloadProvider.Request(Uri.parse(Url));
        request.setDestination(getDownloadDir(), packageName + ".apk");
        // The destination path is built first so that an existing file can be installed without
        // enqueuing.
        String fullPath = request.getDestinationPath();
        File file = new File(fullPath);

        if (file.exists()) {
            PackageUtils.installApk(context, fullPath);
        } else {
            request.setMimeType("application/vnd.android.package");
            request.setNotificationVisibility(0);
            enqueue(request);
            Toast.makeText(context, context.getString(R.string.iconpack_apk_downing), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取下载速度（KB/s）
     */
    public float getSpeed(long downloadId) {
        // Averages over the whole time since enqueue. For example, 2,048,000 bytes after 4000 ms
        // gives 2000 KB / 4 s = 500 KB/s. Returns 0 for unknown IDs, no progress or zero elapsed
        // time.
        int[] progress = downloadProvider.getProgress(downloadId);
        Long startTime = startTimes.get(downloadId);
        float speed = 0;
        if ((progress != null && progress.length > 0) && startTime != null) {
            long duration = System.currentTimeMillis() - startTime;
            if (duration > 0) {
                speed = progress[0] / 1024f / (duration / 1000f);
            }
        }
        return speed;
    }

    /**
     * Polls every download in the name map and sends percentages to listeners. It reschedules
     * itself every 100 ms only while the map is non-empty, so it stops when the last download ends
     * until enqueue restarts it.
     */
    class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (downloadingNames.size() > 0) {
                    Set<Long> ids = downloadingNames.keySet();
                    for (Long id : ids) {
                        int[] progress = downloadProvider.getProgress(id);
                        // Tasks with no progress yet or an unknown total (index 1 zero or less)
                        // are skipped for this round.
                        if (progress == null || progress[1] <= 0) {
                            continue;
                        }
                        // Index 0 is the amount done and index 1 is the total, so 512 of 2048
                        // gives 51200 / 2048 = 25 percent.
                        int percent = progress[0] * 100 / progress[1];
                        Logger.logTagged("DownloadManager", " progress: " + percent);
                        for (DownloadListener listener : listeners) {
                            Logger.logTagged("DownloadManager", "handleMessage  onDownloadProgress");
                            listener.onDownloadProgress(id, percent);
                        }
                    }
                    progressHandler.sendEmptyMessageDelayed(1, 100);
                }
            }
        }
    }

    /**
     * Uses the public Downloads directory when external storage is mounted, otherwise a "download"
     * folder in app-private storage, and creates it if it does not exist.
     */
    public String getDownloadDir() {
        File downloadDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            downloadDir = new File(
                    Environment.getExternalStorageDirectory(),
                    Environment.DIRECTORY_DOWNLOADS);
        } else {
            downloadDir = new File(context.getFilesDir(), "download");
        }
        FileUtils.ensureDir(downloadDir);
        return downloadDir.getPath();
    }

    /**
     * Shared by the receiver, the handler and the download methods, and iterated on each event.
     */
    private ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();

    public void addListener(DownloadListener listener) {

        // The same listener object is never added twice, so it gets each callback only once.
        if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);

        Logger.logTagged("DownloadManager", "size:" + listeners.size() + ", mDownloadListeners:" + listeners);
    }

}
