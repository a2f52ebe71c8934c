/*
 * Fetches a theme archive and an optional remote wallpaper, unpacks them into the theme download
 * folder, saves the preview images, and copies a prepared theme into internal storage. All of this
 * work runs on one static single-thread executor. The HTTP client also runs its requests on that
 * executor, so the unpack task that downloadTheme queues waits behind the downloads queued before
 * it. Listener callbacks are posted to a main-looper handler. The archive maps to 0–89 percent,
 * the wallpaper to 90–98, and unpacking reports 99. importThemeBackup later either reuses an
 * earlier install with an identical wallpaper or copies the downloaded folder.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import cz.msebera.android.httpclient.Header;

/**
 * Downloading diy theme, containing widget, iconpack and wallpaper
 */
public class DiyThemeDownloader {
    private static final String TAG = "xw";
    private AsyncHttpClient httpClient;
    private Context appContext;
    private Handler mainHandler;
    /**
     * Shared by every instance and by every client they create. Because it has a single thread,
     * downloads, unpacking and backup imports run one at a time, in the order they were submitted.
     */
    private static ExecutorService executor;

    static {
        executor = Executors.newSingleThreadExecutor();
    }

    public DiyThemeDownloader(Context appContext) {
        // Keeps the application context rather than the one passed in, so a downloader held by a
        // fragment does not keep an activity alive.
        this.appContext = appContext.getApplicationContext();
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        this.httpClient = ServerRedirect.newAsyncHttpClient();
        // Requests execute on the shared executor, and this is what places them ahead of the
        // unpack task queued later in downloadTheme.
        this.httpClient.setThreadPool(executor);
        // Every listener callback except onStart goes through this handler, so those callbacks run
        // on the main thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Each download handler is tagged with its own URL, so cancelling by these two URLs stops both
     * the archive request and the wallpaper request; ProgressFileHandler.onCancel then deletes the
     * partial file.
     */
    public void cancelDownloads(DiyThemeInfo themeInfo) {
        httpClient.cancelRequestsByTAG(themeInfo.themeUrl, true);
        httpClient.cancelRequestsByTAG(themeInfo.wallpaper, true);
    }

    public void downloadTheme(final DiyThemeInfo themeInfo, final DownloadProgressListener listener) {
        // Returns before onStart, so null input or a rejected name produces no callback at all.
        if (themeInfo == null || listener == null) {
            Logger.logVerbose(TAG, "DiyThemeInfo and DiyThemeDownloaderListener should not be null");
            return;
        }
        // The theme name becomes a file name under the download folder; isPlainName rejects values
        // such as "a/b" or ".." that would point elsewhere.
        if (!isPlainName(themeInfo.theme)) {
            Logger.logVerbose(TAG, "invalid theme name: " + themeInfo.theme);
            return;
        }

        // Called directly on the caller's thread, unlike the later callbacks, which are posted.
        listener.onStart();

        File diyTheme = new File(AppConstants.downloadThemeDir, themeInfo.theme + ".zip");
        String fileMD5 = FileUtils.getFileMd5(diyTheme);
        // The archive is fetched again when it is absent, or when a supplied MD5 differs from the
        // file's MD5, compared ignoring case. When no MD5 is supplied, an existing archive is
        // reused as is.
        if (!diyTheme.exists() || (themeInfo.md5 != null && !themeInfo.md5.equalsIgnoreCase(fileMD5))) {
            FileUtils.prepareFile(diyTheme);
            // Archive bytes map onto 0–89 percent; halfway through the download, 0 + 0.5 × 89
            // truncates to 44.
            ProgressFileHandler fileHandler = new ProgressFileHandler(diyTheme, 0, 89) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    super.onFailure(statusCode, headers, throwable, file);
                    // The base class has already deleted the partial file before the toast is
                    // shown.
                    Toast.makeText(LauncherApp.getInstance(), R.string.no_network_toast_tip, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    super.onSuccess(statusCode, headers, file);
                }

                @Override
                public void onPercentChanged(final int percent) {
                    // Posted so the listener updates the UI on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(percent);
                        }
                    });
                }
            };
            // The tag lets cancelDownloads find this request by the theme URL.
            fileHandler.setTag(themeInfo.themeUrl);
            try {
                httpClient.get(appContext, themeInfo.themeUrl, fileHandler);
            } catch (AssertionError e) {
                Logger.logVerbose(TAG, "download theme error: " + e.getMessage());
            }
        } else {
            // A cached archive that passed the check jumps straight to 89, the top of the archive
            // range.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(89);
                }
            });
        }

        if (isHttpUrl(themeInfo.wallpaper)) {
            File diyWallpaper = new File(AppConstants.downloadWallpaperDir, FileNameUtils.getName(themeInfo.wallpaper));
            // Removing an earlier copy means the request writes into an empty target.
            if (diyWallpaper.exists()) {
                diyWallpaper.delete();
            }

            // Wallpaper bytes map onto 90–98; at half, 90 + 0.5 × 8 gives 94.
            ProgressFileHandler fileHandler2 = new ProgressFileHandler(diyWallpaper, 90, 98) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    super.onFailure(statusCode, headers, throwable, file);
                    Toast.makeText(LauncherApp.getInstance(), R.string.no_network_toast_tip, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPercentChanged(final int percent) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(percent);
                        }
                    });
                }
            };
            fileHandler2.setTag(themeInfo.wallpaper);
            try {
                httpClient.get(appContext, themeInfo.wallpaper, fileHandler2);
            } catch (AssertionError e) {
                Logger.logVerbose(TAG, "download theme error: " + e.getMessage());
            }
        }

        // Queued after the requests above on the same single thread. It therefore sees whatever
        // files those requests left behind.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The archive is extracted next to itself, and success later requires both the
                // folder named after the theme and wallpaper.jpg inside it.
                File diyTheme = new File(AppConstants.downloadThemeDir, themeInfo.theme + ".zip");
                File themeFolder = new File(AppConstants.downloadThemeDir, themeInfo.theme);
                File wallpaperFile = new File(AppConstants.downloadThemeDir,
                        themeInfo.theme + File.separator + "wallpaper.jpg");
                // Without an archive nothing is extracted or copied, so onFinished reports false
                // unless those files already exist from before.
                if (diyTheme.exists()) {
                    Unzipper.extractZip(diyTheme.getAbsolutePath(), AppConstants.downloadThemeDir);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(99);
                        }
                    });

                    // An empty wallpaper value skips the copy, which leaves success depending on a
                    // wallpaper.jpg supplied by the archive.
                    if (!TextUtils.isEmpty(themeInfo.wallpaper)) {
                        if (isLocalUri(themeInfo.wallpaper)) {
                            // 本地图片
                            File wallpaper = new File(Uri.parse(themeInfo.wallpaper).getPath());
                            try {
                                FileUtils.copyFile(wallpaper, wallpaperFile);
                            } catch (IOException e) {
                                Logger.logVerbose(getTag(), "copy local wallpaper file error: " + e.getMessage());
                            }
                        } else {
                            // 联网下载的图片
                            File wallpaper = new File(AppConstants.downloadWallpaperDir,
                                    FileNameUtils.getName(themeInfo.wallpaper));
                            // Reads the file the wallpaper request saved under the last part of
                            // its URL.
                            try {
                                FileUtils.copyFile(wallpaper, wallpaperFile);
                            } catch (IOException e) {
                                Logger.logVerbose(getTag(), "copy online wallpaper file error: " + e.getMessage());
                            }
                        }
                    }
                }
                // Picasso's blocking get is usable here only because this runs on the executor
                // thread rather than the main thread. Previews are saved as preview0, preview1 and
                // so on, each with its link's extension. A failed preview is logged and skipped.
                for (int i = 0; i < themeInfo.previews.length; ++i) {
                    try {
                        String previewLink = themeInfo.previews[i];
                        String previewName = "preview" + i
                                + "." + FileNameUtils.getExtension(previewLink);
                        Bitmap preview = Picasso.with(appContext)
                                .load(previewLink)
                                .get();
                        BitmapUtils.saveBitmapPng(themeFolder.getAbsolutePath(), previewName, preview);
                    } catch (IOException e) {
                        Logger.logTaggedError(getTag(), "startDownloadTheme", e);
                    }
                }
                // The result depends only on the folder and wallpaper.jpg existing, not on whether
                // the previews were saved.
                if (themeFolder.exists() && wallpaperFile.exists()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinished(true);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinished(false);
                        }
                    });
                }
            }
        });
    }

    private boolean isLocalUri(String uri) {
        return uri != null && uri.startsWith("file://");
    }

    private boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * File.getName keeps only the last path part, so "a/b" yields "b" and fails the comparison.
     * "." and ".." pass that comparison and are rejected explicitly.
     */
    private static boolean isPlainName(String name) {
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && new File(name).getName().equals(name);
    }

    /**
     * Makes the downloaded srcFolder available as dstFolder under the internal theme root, on the
     * executor thread, and posts the outcome to the main thread.
     */
    public void importThemeBackup(final String srcFolder, final String dstFolder, final ResultListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File wallpaperFile = null;
                boolean succ = false;
                try {
                    // Both names become paths under theme folders, so a name containing a
                    // separator is turned into an IOException and a false result.
                    if (!isPlainName(srcFolder) || !isPlainName(dstFolder)) {
                        throw new IOException("invalid theme folder: " + srcFolder + ", " + dstFolder);
                    }
                    File backupFolder = new File(AppConstants.downloadThemeDir, srcFolder);
                    // Earlier installs are folders named after srcFolder, followed by "_" and ten
                    // or more digits, optionally negative, as installTheme builds them from the
                    // time in milliseconds.
                    File[] backupThemes = new File(FileCacheUtils.getInternalThemeRoot()).listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return Pattern.matches(srcFolder + "_-?\\d{10,}$", name);
                        }
                    });
                    // listFiles returns null when the root cannot be listed; in that case no reuse
                    // is attempted and the folder is copied.
                    if (backupThemes != null) {
                        File wallpaper = new File(backupFolder, "wallpaper.jpg");
                        String md5Wallpaper = FileUtils.getFileMd5(wallpaper);
                        // The first earlier install whose wallpaper.jpg has the same MD5 as the
                        // downloaded one is chosen for reuse.
                        for (File file : backupThemes) {
                            String md5Current = FileUtils.getFileMd5(new File(file, "wallpaper.jpg"));
                            if (md5Wallpaper.equalsIgnoreCase(md5Current)) {
                                wallpaperFile = file;
                                break;
                            }
                        }
                    }
                    if (wallpaperFile != null) {
                        // Reuse renames that folder to dstFolder, so its old name disappears; the
                        // result is exactly what renameTo returns.
                        succ = wallpaperFile.renameTo(new File(FileCacheUtils.getInternalThemeRoot(), dstFolder));
                    } else {
                        // Otherwise, the widget and iconpack contents are merged into the shared
                        // internal folders, and the whole theme folder is copied under dstFolder.
                        // An IOException from any step leaves succ false.
                        FileUtils.copyDirectory(new File(backupFolder, "widget"),
                                new File(FileCacheUtils.getInternalWidgetDir()));
                        FileUtils.copyDirectory(new File(backupFolder, "iconpack"),
                                new File(FileCacheUtils.getInternalIconPackDir()));
                        FileUtils.copyDirectory(backupFolder, new File(FileCacheUtils.getInternalThemeRoot(), dstFolder));
                        succ = true;
                    }
                } catch (IOException e) {
                    Logger.logVerbose(getTag(), e.getMessage());
                }
                final boolean result = succ;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * onStart runs on the thread that called downloadTheme; onProgress and onFinished arrive on
     * the main thread.
     */
    public interface DownloadProgressListener {
        void onStart();
        void onProgress(int progress);
        void onFinished(boolean succ);
    }

    public interface ResultListener {
        void onResult(boolean succ);
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Maps one download's byte progress onto a slice of the overall percentage. It deletes its
     * target file when the request fails or is cancelled. Subclasses receive each new percentage
     * through onPercentChanged.
     */
    abstract static class ProgressFileHandler extends FileAsyncHttpResponseHandler {
        private int startPercent = 0;
        private int percentRange = 0;
        private int lastPercent = -1;

        public ProgressFileHandler(File file, int startPercent, int endPercent) {
            super(file);
            this.startPercent = startPercent;
            // For the archive this gives 89 − 0 = 89, and for the wallpaper 98 − 90 = 8.
            this.percentRange = endPercent - startPercent;
            // Starting at −1 means the first computed percentage, even 0, is reported.
            this.lastPercent = -1;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
            deleteTargetFile();
        }

        @Override
        public void onCancel() {
            deleteTargetFile();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, File file) {
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            // An unknown or empty length (0 or −1) reports nothing, which also avoids dividing by
            // zero.
            if (totalSize <= 0) {
                return;
            }
            // For 300 of 1000 bytes in the 90–98 slice, 90 + (int)(0.3 × 8) = 90 + 2 = 92.
            int percent = startPercent + (int) (bytesWritten / (totalSize * 1.0) * percentRange);
            // Chunks that do not move the whole-number percentage are not reported, which limits
            // how many posts reach the main thread.
            if (lastPercent != percent) {
                lastPercent = percent;
                onPercentChanged(percent);
            }
        }

        abstract public void onPercentChanged(int percent);
    }
}
