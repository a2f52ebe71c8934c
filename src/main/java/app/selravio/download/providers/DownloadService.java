/*
 * Runs the queued downloads from DownloadProvider and reports each outcome by broadcast. The
 * service drains the provider's pending tasks each time it is started and each time the provider's
 * content URI changes. It then starts one asynchronous GET per task into the task's destination
 * file. Progress is written back to the provider. Success and failure first call
 * DownloadProvider.finish, and a broadcast goes out only when finish returns true. A failed
 * download also deletes its partly written file before the broadcast.
 */
package app.selravio.download.providers;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;
import unnamed.DownloadProvider;
import unnamed.Logger;
import unnamed.ServerRedirect;

/**
 * Runs the downloads queued in DownloadProvider (it watches the provider's URI for new ones) with
 * loopj, into each request's destination file, and reports the outcome by broadcast:
 * DOWNLOAD_COMPLETE, DOWNLOAD_FAILED (the server answered with an error), DOWNLOAD_NET_ERROR (no
 * answer) and DOWNLOAD_RETRY, each with "extra_download_id" and "extra_download_file".
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";

    /**
     * Shared by every download this service starts. It is built in onCreate, and redirects are
     * followed.
     */
    private AsyncHttpClient mClient;
    private ContentObserver mObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        mClient = ServerRedirect.newAsyncHttpClient();
        mClient.setEnableRedirects(true);
        // The observer's handler uses the main looper, so startPending runs on the main thread
        // from both the observer and onStartCommand.
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                startPending();
            }
        };
        // With notifyForDescendants set to true, changes under child URIs of the provider's
        // content URI also trigger startPending.
        getContentResolver().registerContentObserver(
                DownloadProvider.getContentUri(getPackageName()), true, mObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startPending();
        // START_STICKY lets the system restart the service after it is killed, possibly with a
        // null intent. The intent is never read here, so that case needs no handling.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops provider changes from calling startPending on a destroyed service.
        getContentResolver().unregisterContentObserver(mObserver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable; clients can only start it.
        return null;
    }

    /**
     * Each task handed back by takePending gets its own request, with a handler bound to that
     * task's id and file.
     */
    private void startPending() {
        for (final DownloadProvider.Task task : DownloadProvider.takePending()) {
            final File file = new File(task.request.getDestinationPath());
            File dir = file.getParentFile();
            // The handler writes into the file, so its parent directories are created first when
            // missing.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            Logger.logVerbose(TAG, "start " + task.id + " " + task.request.getUri());
            mClient.get(this, task.request.getUri().toString(), new FileAsyncHttpResponseHandler(file) {
                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    DownloadProvider.setProgress(task.id, bytesWritten, totalSize);
                }

                @Override
                public void onRetry(int retryNo) {
                    report("android.intent.action.DOWNLOAD_RETRY", task, file);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File response) {
                    // The outcome is broadcast only when finish returns true. If it returns false,
                    // the task still ends but nobody is told.
                    boolean queued = DownloadProvider.finish(task.id);
                    if (queued) {
                        report("android.intent.action.DOWNLOAD_COMPLETE", task, file);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, File response) {
                    boolean queued = DownloadProvider.finish(task.id);
                    // The file is deleted before reporting, so on failure "extra_download_file"
                    // names a path that no longer exists.
                    file.delete();
                    if (queued) {
                        // A status code of 0 means no HTTP response arrived, which gives
                        // NET_ERROR. Any server status, such as 404, gives FAILED.
                        report(statusCode == 0 ? "android.intent.action.DOWNLOAD_NET_ERROR"
                                : "android.intent.action.DOWNLOAD_FAILED", task, file);
                    }
                }
            });
        }
    }

    private void report(String action, DownloadProvider.Task task, File file) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        intent.putExtra("extra_download_id", task.id);
        intent.putExtra("extra_download_file", file.getAbsolutePath());
        sendBroadcast(intent);
    }
}
