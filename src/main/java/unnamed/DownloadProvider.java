package unnamed;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's download queue. enqueue() records a Request under a new id and notifies
 * getContentUri(); DownloadService, which watches that URI, fetches pending downloads and reports
 * progress back here. Progress is {bytes so far, total bytes}, the total being -1 while unknown.
 */
public class DownloadProvider {

    static final int STATUS_PENDING = 0;
    static final int STATUS_RUNNING = 1;

    /** One queued download. */
    public static class Task {
        public final long id;
        public final Request request;
        volatile int status = STATUS_PENDING;
        volatile long current;
        volatile long total = -1;

        Task(long id, Request request) {
            this.id = id;
            this.request = request;
        }
    }

    private static final Map<Long, Task> sTasks = new LinkedHashMap<Long, Task>();
    private static long sNextId = 1;

    private final ContentResolver mResolver;
    private final String mPackageName;

    public DownloadProvider(ContentResolver resolver, String packageName) {
        mResolver = resolver;
        mPackageName = packageName;
    }

    public static Uri getContentUri(String packageName) {
        return Uri.parse("content://" + packageName + ".downloads/my_downloads");
    }

    public long enqueue(Request request) {
        long id;
        synchronized (sTasks) {
            id = sNextId++;
            sTasks.put(id, new Task(id, request));
        }
        mResolver.notifyChange(getContentUri(mPackageName), null);
        return id;
    }

    /** Stops the downloads; their partial files stay. */
    public void cancel(long... ids) {
        synchronized (sTasks) {
            for (long id : ids) {
                sTasks.remove(id);
            }
        }
        mResolver.notifyChange(getContentUri(mPackageName), null);
    }

    /** Stops the downloads and deletes their files. */
    public void remove(long... ids) {
        List<Task> removed = new ArrayList<Task>();
        synchronized (sTasks) {
            for (long id : ids) {
                Task task = sTasks.remove(id);
                if (task != null) {
                    removed.add(task);
                }
            }
        }
        for (Task task : removed) {
            new File(task.request.getDestinationPath()).delete();
        }
        mResolver.notifyChange(getContentUri(mPackageName), null);
    }

    /** {bytes so far, total bytes}; {0, -1} for an unknown or finished id. */
    public int[] getProgress(long id) {
        Task task;
        synchronized (sTasks) {
            task = sTasks.get(id);
        }
        if (task == null) {
            return new int[]{0, -1};
        }
        return new int[]{(int) task.current, (int) task.total};
    }

    /** For DownloadService: the pending downloads, now marked running. */
    public static List<Task> takePending() {
        List<Task> pending = new ArrayList<Task>();
        synchronized (sTasks) {
            for (Task task : sTasks.values()) {
                if (task.status == STATUS_PENDING) {
                    task.status = STATUS_RUNNING;
                    pending.add(task);
                }
            }
        }
        return pending;
    }

    /** For DownloadService. */
    public static void setProgress(long id, long current, long total) {
        Task task;
        synchronized (sTasks) {
            task = sTasks.get(id);
        }
        if (task != null) {
            task.current = current;
            task.total = total > 0 ? total : -1;
        }
    }

    /**
     * For DownloadService: a finished download leaves the queue. Answers whether it was still
     * queued (not cancelled or removed meanwhile).
     */
    public static boolean finish(long id) {
        synchronized (sTasks) {
            return sTasks.remove(id) != null;
        }
    }

    /** What to download and where to. */
    public static class Request {
        private final Uri mUri;
        private String mDir;
        private String mName;
        private String mMimeType;
        private int mNotificationVisibility;

        public Request(Uri uri) {
            mUri = uri;
        }

        public Uri getUri() {
            return mUri;
        }

        public void setDestination(String dir, String name) {
            mDir = dir;
            mName = name;
        }

        public String getDestinationPath() {
            return new File(mDir, mName).getPath();
        }

        public void setMimeType(String mimeType) {
            mMimeType = mimeType;
        }

        public void setNotificationVisibility(int visibility) {
            mNotificationVisibility = visibility;
        }
    }
}
