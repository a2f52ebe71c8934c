/*
 * Groups the device's launcher apps into categories by looking up each package in a category.db
 * SQLite file copied from the assets. A background HandlerThread runs DbCopyTask, which lists the
 * launcher activities and copies the database when needed. getCategories must run off the main
 * thread: it waits on copyLock for the copy to finish, runs the query on the calling thread, then
 * waits on queryLock for queryDone. The copying, queryDone, apps and categories fields are shared
 * between these threads.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CategoryManager {

    private static final String TAG = "qb";

    /**
     * True from startCopyDb until DbCopyTask ends, whether or not the copy succeeded;
     * queryCategories waits on copyLock while it is set.
     */
    private volatile boolean copying = false;

    private volatile boolean queryDone = false;

    private static volatile CategoryManager instance;

    private Context context;

    private List<ResolveInfo> apps;

    /**
     * Maps a category number from the cate column to the package names in it; it stays null until
     * a query matches at least one package.
     */
    private SparseArray<HashSet<String>> categories;

    private static final HandlerThread thread;

    private static final Handler handler;

    static {
        thread = new HandlerThread("CategoryMode");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    private static final Object copyLock = new Object();

    private static final Object queryLock = new Object();

    private CategoryManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked singleton: the volatile field and the second null check under copyLock ensure
     * only one object is created. Only the first caller's context is kept; later calls get the
     * same object whatever context they pass.
     */
    public static CategoryManager getInstance(Context context) {
        if (instance == null) {
            synchronized (copyLock) {
                if (instance == null) {
                    instance = new CategoryManager(context);
                }
            }
        }

        return instance;
    }

    public class CategoryGroup {
        public int type;

        public HashSet<String> packages;

        public CategoryGroup(int type, HashSet<String> packages) {
            this.type = type;
            this.packages = packages;
        }

        @Override
        public String toString() {
            return "(type:" + type + " pkgs:" + packages + ") ";
        }
    }

    /**
     * The flag is set before posting, so repeated calls while a copy is pending do not queue
     * another task.
     */
    public void startCopyDb() {
        if (!copying) {
            copying = true;
            handler.post(new DbCopyTask());
        }
    }

    /**
     * Starts a copy only when none is running and the app list is not yet loaded; the copy is
     * posted before the main-thread check, so a UI-thread call still starts the background load
     * before it throws.
     */
    private void ensureLoaded() {
        if (!copying && isAppListMissing()) {
            startCopyDb();
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalMonitorStateException(
                    TAG + ":queryCategory() please don't call this method in UI thread~");
        }

        queryCategories();
    }

    /**
     * Only call these method when you're sure that the copy task is finish!
     * Otherwise it will wait for the copy task finished.
     *
     * @return the matched categories with their packages, or null if none matched
     */
    public ArrayList<CategoryGroup> getCategories() {
        if (categories == null) {
            ensureLoaded();

            // ensureLoaded has already run the query on this thread, so this loop normally ends at
            // once; an interrupt is printed and the wait resumes.
            while (!queryDone) {
                synchronized (queryLock) {
                    try {
                        queryLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Null means no installed launcher app was found in the database.
        if (categories == null) {
            return null;
        }
        ArrayList<CategoryGroup> list = new ArrayList<>();
        int n = categories.size();
        for (int i = 0; i < n; i++) {
            int type = categories.keyAt(i);
            HashSet<String> apps = categories.valueAt(i);
            if (apps != null) {
                list.add(new CategoryGroup(type, apps));
            }
        }
        Logger.logTagged(TAG, "list:" + list);
        return list;
    }

    private void queryCategories() {
        synchronized (copyLock) {
            // Blocks until DbCopyTask has listed the apps and written the file; the loop rechecks
            // the flag after every wakeup.
            while (copying) {
                try {
                    copyLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        SparseArray<HashSet<String>> parr = new SparseArray<>();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
        long v = db.getVersion();
        long t = System.currentTimeMillis();
        Logger.logTagged(TAG, "query begin----- v:" + v);

        if (apps != null) {
            for (ResolveInfo resolveInfo : apps) {
                String pkg = resolveInfo.activityInfo.packageName;
                if (TextUtils.isEmpty(pkg)) {
                    continue;
                }
                String sql = "SELECT * FROM apk WHERE pkg=?";
                String[] bindVals = {pkg};
                Cursor c = db.rawQuery(sql, bindVals);

                // Only the first row for a package counts. For example, packages a and c with cate
                // 3 and b with cate 5 give {3: {a, c}, 5: {b}}.
                if (c != null && c.moveToFirst()) {
                    String matchPkg = c.getString(c.getColumnIndex("pkg"));
                    int category = c.getInt(c.getColumnIndex("cate"));
                    Logger.logTagged(TAG, "--match pkg:" + matchPkg + " cate:" + category);

                    HashSet<String> packages = parr.get(category);
                    if (packages == null) {
                        packages = new HashSet<>();
                    }
                    packages.add(matchPkg);
                    // When the key is already present, SparseArray.append falls back to put, so
                    // the existing set is stored again rather than duplicated.
                    parr.append(category, packages);
                }
                c.close();
            }
        }
        db.close();
        Logger.logTagged(TAG, "query end----- total time:" + (System.currentTimeMillis() - t));

        // An empty result leaves categories null, so the next getCategories call runs the whole
        // load again.
        if (parr.size() > 0) {
            categories = parr;
        }

        // Waiters in getCategories are released only after categories has been assigned.
        synchronized (queryLock) {
            queryDone = true;
            queryLock.notifyAll();
        }
    }

    private boolean isAppListMissing() {
        return apps == null;
    }

    private boolean needsDbCopy() {
        // Copy unless the file already exists with database version 0
        File file = new File(getDbPath());
        boolean copy = true;
        // The file is opened only to read its user_version and is closed before any copy could
        // replace it.
        if (file.exists()) {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            long v = db.getVersion();
            Logger.logTagged(TAG, "db version:" + v);
            db.close();
            if (v == 0) {
                copy = false;
            }
        }

        return copy;
    }

    private String getDbPath() {
        return context.getFilesDir() + File.separator + "category.db";
    }

    class DbCopyTask implements Runnable {

        private DbCopyTask() {
        }

        @Override
        public void run() {
            try {
                // The app list is loaded before the copy, so it is set even when the copy then
                // fails with an IOException.
                apps = PackageUtils.getLauncherActivities(context);
                if (needsDbCopy()) {
                    InputStream inputStream =
                            context.getResources().getAssets().open("category.db");
                    File outFile = new File(getDbPath());
                    StreamUtils.copyStreamToFile(inputStream, outFile);
                    Logger.logTagged(TAG, "copy sucessed!");
                }

                copying = false;
                synchronized (copyLock) {
                    copyLock.notifyAll();
                }
            } catch (IOException e) {
                Logger.logVerbose(TAG, "copy failed!  " + e.getMessage());
                copying = false;
                synchronized (copyLock) {
                    copyLock.notifyAll();
                }
            }
        }
    }
}
