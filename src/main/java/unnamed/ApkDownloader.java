/*
 * Tracks APK downloads by URL and decides where downloaded files live on disk. One shared instance
 * owns an AsyncHttpClient and a map from URL to its RequestHandle. download stores each handle,
 * isDownloading and cancelDownload look it up, and forget drops it. Files are named name.apk, or
 * name.apk.temp for the temp file, inside getDownloadDir. isApkDownloaded checks that the file
 * exists and, when given an MD5, that the file's digest matches it.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;

public class ApkDownloader {
    private static final String DOWNLOAD_DIR = "cobolauncher" + File.separator + "download";
    private static final String TAG = "rq";

    private static ApkDownloader sInstance;

    /**
     * Creates the instance lazily on the first call; later calls ignore the context they pass and
     * return the same object.
     */
    public static ApkDownloader getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new ApkDownloader(c);
        }
        return sInstance;
    }

    private HashMap<String, RequestHandle> requestHandles;
    private Context context;
    private AsyncHttpClient client;

    private ApkDownloader(Context context) {
        // The application context is kept so that the long-lived instance holds no Activity.
        this.context = context.getApplicationContext();
        client = ServerRedirect.newAsyncHttpClient();
        client.setMaxConnections(10);
        // Each request gets one retry and an 8000 ms timeout.
        client.setMaxRetriesAndTimeout(1, 8000);
        client.setEnableRedirects(true);

        requestHandles = new HashMap<String, RequestHandle>();
    }

    public void download(String url, FileAsyncHttpResponseHandler responseHandler) {
        RequestHandle handle = client.get(context, url, responseHandler);
        // Starting the same URL again replaces the stored handle, so later queries see only the
        // newest request.
        requestHandles.put(url, handle);
    }

    public boolean isDownloading(String url) {
        RequestHandle handle = requestHandles.get(url);
        // Returns false for a URL that was never started, was forgotten, or whose request finished
        // or was cancelled.
        if (handle != null && !handle.isFinished() && !handle.isCancelled()) {
            return true;
        }
        return false;
    }

    /**
     * Apk文件是否已下载
     */
    public boolean isApkDownloaded(String md5, String name) {
        // A null or blank md5 counts any existing file as downloaded; otherwise the trimmed value
        // is compared with the file's digest.
        File file = getApkFile(name);
        if (file.exists()) {
            if (md5 == null || md5.trim().length() == 0) {
                return true;
            }
            return md5Matches(file, md5.trim());
        }
        return false;
    }

    /**
     * Reads the file in 8 KB chunks through MD5 and compares the hex result case-insensitively;
     * any exception, such as a missing file, gives false.
     */
    private static boolean md5Matches(File file, String md5) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                String hex = Integer.toHexString(b & 0xff);
                // Integer.toHexString gives "a" for byte 0x0a, so a '0' is prepended to keep two
                // digits per byte and 32 characters in total.
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString().equalsIgnoreCase(md5);
        } catch (Exception e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void forget(String url) {
        requestHandles.remove(url);
    }

    public boolean cancelDownload(String url) {
        RequestHandle handle = requestHandles.get(url);
        if (handle != null && !handle.isCancelled() && !handle.isFinished()) {
            // The handle is removed only after a cancel attempt; finished requests stay in the map
            // until forget is called.
            boolean result = handle.cancel(true);
            requestHandles.remove(url);
            return result;
        }
        return false;
    }

    public File getDownloadDir() {
        String stage = Environment.getExternalStorageState();

        // When external storage is mounted, the directory under its root is returned without being
        // created here.
        if (Environment.MEDIA_MOUNTED.equals(stage)) {
            return new File(Environment.getExternalStorageDirectory(), DOWNLOAD_DIR);
        } else {
            File downloadDir = new File(context.getFilesDir(), "download");

            // If neither filesDir/download nor its parent is a directory and creating the parent
            // fails, the public Downloads folder on external storage is used instead.
            if (!(downloadDir.isDirectory() || downloadDir.getParentFile().isDirectory())) {
                if (!downloadDir.getParentFile().mkdirs()) {
                    downloadDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
                }
            }
            FileUtils.ensureDir(downloadDir);

            return downloadDir;
        }
    }

    public File getApkFile(String name) {
        File dir = getDownloadDir();
        // The name is used verbatim as the file stem.
        return new File(dir.getAbsolutePath() + File.separator + name + ".apk");
    }

    public File getTempFile(String name) {
        File dir = getDownloadDir();
        return new File(dir.getAbsolutePath() + File.separator + name + ".apk.temp");
    }
}
