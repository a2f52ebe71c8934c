/*
 * Serves the launcher's SQLite store through the ContentProvider query, insert, bulkInsert, update
 * and delete calls, where each URI names a table and may add a row id. The store holds desktop
 * favorites, app drawer rows and workspace screens. The nested helper builds the schema on first
 * open. It seeds the desktop from the apps and folders of another installed home app and from a
 * default XML layout, then fills the drawer table on a background thread that signals loadLock
 * when done. Row and screen ids come from in-memory counters seeded from each table's highest _id,
 * and insertRow refuses any row without an explicit _id. A theme can replace the desktop in one
 * transaction, and a few preference flags record one-shot states such as a fresh database or a
 * finished drawer load.
 */
package app.selravio.launcher.datamode;

import android.app.SearchManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.ReplaceAppActivity;
import app.selravio.launcher.layout.LayoutEditActivity;
import app.selravio.launcher.theme.ITheme;
import app.selravio.launcher.theme.IThemeParser;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.AppCore;
import unnamed.DeviceProfile;
import unnamed.CommonPrefs;
import unnamed.HomeMigrateHelper;
import unnamed.LauncherContract;
import unnamed.Logger;
import unnamed.PackageUtils;
import unnamed.XmlUtils;

public class LauncherProvider extends ContentProvider {
    /**
     * Lock the drawers thread takes when it records that the drawer table is filled. It calls
     * notifyAll on it afterwards, so a thread waiting on this object is woken once the drawer rows
     * are committed.
     */
    public static final Object loadLock = new Object();
    private DatabaseHelper dbHelper;
    /**
     * Set when an upgrade from a version-15 database rebuilds the drawer table. loadDrawers then
     * restores each app's hidden state from the saved hidden-app set and clears that set once its
     * rows are committed.
     */
    public static boolean sDatabaseReset = false;
    /**
     * Change notification sent after the helper deletes its widget host on a fresh database, so
     * observers of this URI learn that every widget id held before is gone.
     */
    public static final Uri appWidgetResetUri = Uri.parse("content://app.selravio.launcher.settings/appWidgetReset");

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        // Attached first: a first run's drawers thread, started while the helper is built, stores
        // its loaded flag through the attached provider.
        AppCore.attachProvider(this);
        // Building the helper opens the database at once, because its constructor reads the max
        // ids. A new or old-version file is therefore created or upgraded here, before any query
        // arrives.
        dbHelper = new DatabaseHelper(context);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No selection is passed, so the MIME type depends only on the path. For example,
        // "favorites" gives vnd.android.cursor.dir/favorites, while "favorites/7" yields the where
        // clause "_id=7" and so vnd.android.cursor.item/favorites.
        UriQuery query = new UriQuery(uri, null, null);
        if (TextUtils.isEmpty(query.where)) {
            return "vnd.android.cursor.dir/" + query.table;
        } else {
            return "vnd.android.cursor.item/" + query.table;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        UriQuery query = new UriQuery(uri, selection, selectionArgs);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(query.table);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = qb.query(db, projection, query.where, query.args, null, null, sortOrder);
        // Registering the request URI lets this cursor's observers hear the notifyChange that the
        // write methods send for the same URI, unless a write passes notify=false.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Each row written here must carry its own _id; a row without one throws instead of letting
     * SQLite pick an id. The result is SQLite's insert result, which is -1 on failure.
     */
    private static long insertRow(DatabaseHelper dbHelper, SQLiteDatabase db, String table, String nullColumnHack,
            ContentValues values) {
        if (!values.containsKey("_id")) {
            throw new RuntimeException("Error: attempting to add item without specifying an id");
        }
        return db.insert(table, nullColumnHack, values);
    }

    private static void deleteFavoriteById(String tableName, SQLiteDatabase db, long rowId) {
        Uri uri = LauncherContract.Favorites.buildUri(tableName, rowId, false);
        UriQuery query = new UriQuery(uri, null, null);
        db.delete(query.table, query.where, query.args);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only a bare table URI is accepted here; "favorites/5" throws IllegalArgumentException.
        // The stored row's id is appended to the returned URI.
        UriQuery query = new UriQuery(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // setModifiedTime writes into the caller's ContentValues, so the same object now also
        // holds the "modified" stamp.
        setModifiedTime(values);
        long rowId = insertRow(dbHelper, db, query.table, null, values);
        // A result of 0 or below returns null and sends no change notification.
        if (rowId <= 0) return null;

        uri = ContentUris.withAppendedId(uri, rowId);
        notifyUriChange(uri);
        return uri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        UriQuery query = new UriQuery(uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // All rows go in one transaction. The early return of 0 leaves it unmarked, so
        // endTransaction in the finally block rolls back every row already inserted and nothing is
        // notified. An exception from insertRow, such as a row without _id, unwinds the same way.
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                setModifiedTime(v);
                long rowId = insertRow(dbHelper, db, query.table, null, v);
                if (rowId < 0) return 0;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // One notification covers the whole batch and uses the table URI. The result is the number
        // of values given, not a count read back from SQLite.
        notifyUriChange(uri);
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        UriQuery query = new UriQuery(uri, selection, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The where clause is either the caller's selection on a table URI or "_id=<id>" on a row
        // URI. A row URI that also has a selection throws before anything is deleted.
        int count = db.delete(query.table, query.where, query.args);

        if (count > 0) notifyUriChange(uri);

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        UriQuery query = new UriQuery(uri, selection, selectionArgs);
        setModifiedTime(values);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.update(query.table, values, query.where, query.args);

        // Observers are told only when some row changed, so an update or delete that matches
        // nothing stays silent.
        if (count > 0) notifyUriChange(uri);

        return count;
    }

    private void notifyUriChange(Uri uri) {
        // A missing notify parameter counts as true. Only an explicit value other than "true",
        // such as ?notify=false, suppresses the change notification.
        String notify = uri.getQueryParameter("notify");
        if (notify == null || "true".equals(notify)) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    private void setModifiedTime(ContentValues values) {
        // Stored in milliseconds since the epoch, in the modified column that each table declares
        // as NOT NULL with default 0.
        values.put("modified", System.currentTimeMillis());
    }

    /**
     * Parses a provider URI whose first path segment is the table name and whose optional second
     * segment is a numeric row id.
     */
    static class UriQuery {
        public final String table;
        public final String where;
        public final String[] args;

        UriQuery(Uri uri, String selection, String[] selectionArgs) {
            // With one segment, the caller's selection and arguments pass through unchanged. With
            // two, the id becomes the whole where clause and a caller's selection is refused. Any
            // other count is invalid. ContentUris.parseId reads the last segment, so a non-numeric
            // id fails there.
            if (uri.getPathSegments().size() == 1) {
                table = uri.getPathSegments().get(0);
                where = selection;
                args = selectionArgs;
            } else if (uri.getPathSegments().size() != 2) {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            } else if (!TextUtils.isEmpty(selection)) {
                throw new UnsupportedOperationException("WHERE clause not supported: " + uri);
            } else {
                table = uri.getPathSegments().get(0);
                where = "_id=" + ContentUris.parseId(uri);
                args = null;
            }
        }

        /**
         * This form is used by insert and bulkInsert, which accept only a table URI; it never
         * carries a where clause or arguments.
         */
        UriQuery(Uri uri) {
            if (uri.getPathSegments().size() == 1) {
                table = uri.getPathSegments().get(0);
                where = null;
                args = null;
            } else {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
        }

        @Override
        public String toString() {
            return "table:" + table + " where:" + where + " args:" + args;
        }
    }

    /**
     * The id methods below forward to the helper's in-memory counters, which last as long as this
     * provider's helper.
     */
    public long nextItemId() {
        return dbHelper.nextItemId();
    }

    public long nextDrawerId(){
        return dbHelper.nextDrawerId();
    }
    
    public void setNextItemId(long maxId) {
        dbHelper.setNextItemId(maxId);
    }

    public long nextScreenId() {
        return dbHelper.nextScreenId();
    }

    public void setNextScreenId(long maxId) {
        dbHelper.setNextScreenId(maxId);
    }

    /**
     * Lays the desktop out from the theme's favorites in place of what it held; a theme without
     * items leaves it as it is.
     */
    public void loadThemeFavorites(ITheme theme) {
        // Runs in one transaction on the writable database; the helper method decides pages, slots
        // and leftovers.
        dbHelper.loadThemeFavorites(dbHelper.getWritableDatabase(), theme);
    }

    /**
     * Owns the schema, the three id counters and every routine that seeds rows. Each counter
     * starts at -1, which means it has not yet been read from the database or set by onCreate.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "launcher.db";
        /**
         * A stored version below 15 is migrated in steps, 15 rebuilds only the drawers, and any
         * other mismatch drops and recreates everything, as onUpgrade traces.
         */
        private static final int DATABASE_VERSION = 17;

        /**
         * Built lazily by initFallbackIntents and drained by pops, so each fallback intent is
         * tried at most once during this helper's life.
         */
        private Stack<Intent> fallbackIntents;

        private final Context context;
        private final AppWidgetHost appWidgetHost;

        private long maxItemId = -1;
        private long maxDrawerId = -1;

        private long maxScreenId = -1;
        /**
         * Set by addLauncherShortcuts when a migrated folder has the title it compares against.
         * loadFavoritesFromXml then adds no default folder with that title.
         */
        private boolean googleFolderAdded = false;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
            // Widget ids are allocated from this host and released through it, and onCreate
            // deletes the host as a whole.
            appWidgetHost = new AppWidgetHost(context, 1024);
            // Each condition is tested before getWritableDatabase runs. On a fresh install the
            // first check sees -1, and opening the database then runs onCreate, which sets the
            // counters and inserts rows; the query result then replaces maxItemId with the real
            // highest id. Because onCreate set drawers and screens to 0, the next two checks skip
            // their queries. On an existing database all three counters are read from their
            // tables.
            if (maxItemId == -1) {
                maxItemId = queryMaxItemId(getWritableDatabase());
            }

            if (maxDrawerId == -1){
                maxDrawerId = queryMaxDrawerId(getWritableDatabase());
            }

            if (maxScreenId == -1) {
                maxScreenId = queryMaxScreenId(getWritableDatabase());
            }
        }

        private void notifyWidgetReset() {
            context.getContentResolver().notifyChange(appWidgetResetUri, null);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Fresh counters: item ids continue after 1, and drawer and screen ids after 0. The
            // first values handed out are therefore 2, 1 and 1.
            maxItemId = 1;
            maxDrawerId = 0;
            maxScreenId = 0;
            createTable(db, TABLE_FAVORITES);
            createTable(db, TABLE_DRAWERS);
            createWorkspaceScreensTable(db);

            // The host field is assigned before the database is first opened, so on a fresh
            // database every widget id of the old host is deleted and observers of
            // appWidgetResetUri are told.
            if (appWidgetHost != null) {
                appWidgetHost.deleteHost();
                notifyWidgetReset();
            }

            // The init flag is stored before any rows are written. Migrated apps and folders then
            // take the first item ids and the XML defaults follow. The drawers thread starts last,
            // so onCreate returns without waiting for the drawer rows.
            markDbInitialized();
            addLauncherShortcuts(db);

            loadFavoritesFromXml(db, R.xml.default_workspace);

            startLoadDrawers(db);
        }

        /**
         * The favorites and drawers tables share this single column set; appWidgetId defaults to
         * -1 and modified to 0.
         */
        private void createTable(SQLiteDatabase db, String tableName) {
            db.execSQL("CREATE TABLE " + tableName + "("
                    + "_id INTEGER PRIMARY KEY,"
                    + "title TEXT,"
                    + "intent TEXT,"
                    + "container INTEGER,"
                    + "screen INTEGER,"
                    + "cellX INTEGER,"
                    + "cellY INTEGER,"
                    + "spanX INTEGER,"
                    + "spanY INTEGER,"
                    + "itemType INTEGER,"
                    + "appWidgetId INTEGER NOT NULL DEFAULT -1,"
                    + "isShortcut INTEGER,"
                    + "iconType INTEGER,"
                    + "iconPackage TEXT,"
                    + "iconResource TEXT,"
                    + "themePackage TEXT,"
                    + "themeIconResource TEXT,"
                    + "customTitle TEXT,"
                    + "customIcon BLOB,"
                    + "iconPath TEXT,"
                    + "icon BLOB,"
                    + "uri TEXT,"
                    + "displayMode INTEGER,"
                    + "appWidgetProvider TEXT,"
                    + "isSystem INTEGER NOT NULL DEFAULT 0,"
                    + "category INTEGER NOT NULL DEFAULT -1,"
                    + "isHide INTEGER,"
                    + "notifyNum INTEGER DEFAULT 0,"
                    + "isNew INTEGER DEFAULT 0,"
                    + "lastUpdateTime INTEGER DEFAULT 0,"
                    + "lastCalledTime INTEGER DEFAULT 0,"
                    + "calledNums INTEGER DEFAULT 0,"
                    + "modified INTEGER NOT NULL DEFAULT 0,"
                    + "feature1 INTEGER,"
                    + "feature2 LONG,"
                    + "feature3 TEXT"
                    + ");");
        }

        /**
         * Screens hold only an id and a rank. loadThemeFavorites orders desktop items by looking
         * up the screenRank of each item's screen.
         */
        private void createWorkspaceScreensTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE workspaceScreens (_id INTEGER,screenRank INTEGER,"
                    + "modified INTEGER NOT NULL DEFAULT 0" + ");");
        }

        /**
         * Committed synchronously; wasJustInitDb reads this flag once and removes it.
         */
        private void markDbInitialized() {
            String prefsName = AppCore.getPrefsName();
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("KEY_INIT_DATABASE", true);
            editor.commit();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Adds the modified columns in one transaction. If that fails, the error is only
            // logged and oldVersion stays below 15, so the final check drops every table and
            // rebuilds through onCreate.
            if (oldVersion < 15) {
                db.beginTransaction();
                try {
                    db.execSQL("ALTER TABLE favorites ADD COLUMN modified INTEGER NOT NULL DEFAULT 0;");
                    db.execSQL("ALTER TABLE workspaceScreens ADD COLUMN modified INTEGER NOT NULL DEFAULT 0;");
                    db.setTransactionSuccessful();
                    oldVersion = 15;
                } catch (SQLException ex) {
                    Log.e(LOG_TAG, ex.getMessage(), ex);
                } finally {
                    db.endTransaction();
                }
            }
            
            // Rebuilds only the drawer table and refills it on the drawers thread. Setting
            // oldVersion to 17 skips the destroy step below. Traced: 14 becomes 15 after the first
            // step and then 17 here, keeping the favorites; a stored 16 matches neither step and
            // ends in the destroy step.
            if (15 <= oldVersion && oldVersion < 16) {
                sDatabaseReset = true;
                maxDrawerId = 0;
                createTable(db, TABLE_DRAWERS);
                startLoadDrawers(db);
                oldVersion = 17;
            }

            // Runs for any version that neither step brought to DATABASE_VERSION. onCreate then
            // seeds everything again as on a fresh install, including the widget host reset.
            if (oldVersion != DATABASE_VERSION) {
                Log.w(LOG_TAG, "Destroying all old data.");
                db.execSQL("DROP TABLE IF EXISTS favorites");
                db.execSQL("DROP TABLE IF EXISTS drawers");
                db.execSQL("DROP TABLE IF EXISTS workspaceScreens");
                onCreate(db);
            }
        }

        /**
         * Pre-increments: with maxItemId at 10 this returns 11 and stores 11. A negative value
         * means the counter was never read or set.
         */
        public long nextItemId() {
            if (maxItemId < 0) {
                throw new RuntimeException("Error: max item id was not initialized");
            }
            maxItemId += 1;
            return maxItemId;
        }

        public long nextDrawerId(){
            if(maxDrawerId < 0){
                throw new RuntimeException("Error: max item id was not initialized");
            }
            maxDrawerId += 1;
            return maxDrawerId;
        }
        
        /**
         * Stores maxId + 1, so after setNextItemId(10) the next nextItemId call returns 12.
         */
        public void setNextItemId(long maxId) {
            maxItemId = maxId + 1;
        }

        /**
         * result stays -1 only when the query returns no row, and that case becomes an exception.
         * Otherwise the first column of the single result row is used.
         */
        private long queryMaxItemId(SQLiteDatabase db) {
            long result = -1;
            String sql = "SELECT MAX(_id) FROM favorites";
            Cursor c = db.rawQuery(sql, null);
            if (c != null && c.moveToNext()) {
                result = c.getLong(0);
            }

            if (c != null) {
                c.close();
            }

            if (result == -1) {
                throw new RuntimeException("Error: could not query max item id");
            }
            return result;
        }

        /**
         * Same pattern as queryMaxItemId, applied to the drawers table; it shares that method's
         * error text.
         */
        private long queryMaxDrawerId(SQLiteDatabase db){
            long result = -1;
            String sql = "SELECT MAX(_id) FROM drawers";
            Cursor c = db.rawQuery(sql, null);
            if (c != null && c.moveToNext()){
                result = c.getLong(0);
            }

            if (c != null){
                c.close();
            }

            if (result == -1){
                throw new RuntimeException("Error: could not query max item id");
            }
            return result;
        }
        /**
         * Same pre-increment as nextItemId: with maxScreenId at 3, the next screen id is 4.
         */
        public long nextScreenId() {
            if (maxScreenId < 0) {
                throw new RuntimeException("Error: max screen id was not initialized");
            }
            maxScreenId += 1;
            return maxScreenId;
        }

        /**
         * Unlike setNextItemId, this stores maxId itself, so after setNextScreenId(5) the next
         * nextScreenId call returns 6.
         */
        public void setNextScreenId(long maxId) {
            maxScreenId = maxId;
        }

        /**
         * Reads the highest workspaceScreens _id; a result with no row raises an exception.
         */
        private long queryMaxScreenId(SQLiteDatabase db) {
            long result = -1;
            String sql = "SELECT MAX(_id) FROM workspaceScreens";
            Cursor c = db.rawQuery(sql, null);
            if (c != null && c.moveToNext()) {
                result = c.getLong(0);
            }

            if (c != null) {
                c.close();
            }

            if (result == -1) {
                throw new RuntimeException("Error: could not query max screen id");
            }
            return result;
        }

        /**
         * Copies apps and folders from the first of three other home apps found installed, checked
         * in this fixed order. When none is installed, both lists stay empty and nothing is added.
         */
        private void addLauncherShortcuts(SQLiteDatabase db) {
            List<HomeMigrateHelper.AppEntry> entries = new ArrayList<HomeMigrateHelper.AppEntry>();
            List<HomeMigrateHelper.FolderEntry> fdEntries = new ArrayList<HomeMigrateHelper.FolderEntry>();
            PackageManager pm = context.getPackageManager();
            if (PackageUtils.isPackageInstalled(pm, "com.sec.android.app.launcher")) {
                Uri uri = HomeMigrateHelper.getFavoritesUri("com.sec.android.app.launcher");
                entries = HomeMigrateHelper.queryApps(context, uri, -1, "com.sec.android.app.launcher");
                fdEntries = HomeMigrateHelper.queryFolders(context, uri, "com.sec.android.app.launcher");
            } else if (PackageUtils.isPackageInstalled(pm, "com.google.android.googlequicksearchbox")) {
                Uri uri = HomeMigrateHelper.getFavoritesUri("com.google.android.googlequicksearchbox");
                entries = HomeMigrateHelper.queryApps(context, uri, -1, "com.google.android.googlequicksearchbox");
                fdEntries = HomeMigrateHelper.queryFolders(context, uri, "com.google.android.googlequicksearchbox");
            } else if (PackageUtils.isPackageInstalled(pm, "com.android.launcher")) {
                Uri uri = HomeMigrateHelper.getFavoritesUri("com.android.launcher");
                entries = HomeMigrateHelper.queryApps(context, uri, -1, "com.android.launcher");
                fdEntries = HomeMigrateHelper.queryFolders(context, uri, "com.android.launcher");
            }

            ContentValues item = new ContentValues();
            // Each app becomes a 1x1 desktop item on screen 0 at cell (0,0); every migrated app
            // gets these same coordinates. A failed insert is only logged.
            for (HomeMigrateHelper.AppEntry app : entries) {
                item.clear();
                item.put("container", LauncherModel.CONTAINER_DESKTOP);
                item.put("screen", 0);
                item.put("cellX", 0);
                item.put("cellY", 0);
                item.put("spanX", 1);
                item.put("spanY", 1);
                item.put("title", app.title);
                item.put("intent", app.intent);
                item.put("itemType", 0);
                item.put("_id", nextItemId());
                long rowId = insertRow(this, db, TABLE_FAVORITES, null, item);
                if (rowId < 0) {
                    Logger.logTagged(LOG_TAG, "insert error");
                }
            }

            // The title flag is set before the size check, so a matching folder counts even when
            // it holds one app or none and is skipped.
            for (HomeMigrateHelper.FolderEntry folder :fdEntries) {
                item.clear();
                item.put("container", LauncherModel.CONTAINER_DESKTOP);
                item.put("title", folder.title);
                if("Google".equals(folder.title))
                {
                    googleFolderAdded = true;
                }
                if(folder == null || folder.apps.size() <= 1)
                {
                    continue;
                }

                item.put("screen", 0);
                item.put("cellX", 0);
                item.put("cellY", 0);
                // addFolder adds itemType, spans and _id to item, which is why item is cleared
                // before each child is written.
                long folderId = addFolder(db, item);

                // Children carry the folder's id as container and get no screen or cell.
                for (HomeMigrateHelper.AppEntry app : folder.apps) {
                    item.clear();
                    item.put("container", folderId);
                    item.put("spanX", 1);
                    item.put("spanY", 1);
                    item.put("title", app.title);
                    item.put("intent", app.intent);
                    item.put("itemType", 0);
                    item.put("_id", nextItemId());
                    long rowId = insertRow(this, db, TABLE_FAVORITES, null, item);
                    if (rowId < 0) {
                        Logger.logTagged(LOG_TAG, "insert folder error");
                    }
                }
            }
        }

        /**
         * The drawer rows are written on a new thread that uses the same database object, so
         * onCreate and onUpgrade return before the drawers are filled.
         */
        private void startLoadDrawers(final SQLiteDatabase db){
            new Thread(){
                public void run(){
                    loadDrawers(db);
                }
            }.start();
        }
        private void loadDrawers(SQLiteDatabase db) {
            long t1 = System.currentTimeMillis();
            Logger.logTagged(LOG_TAG, "==========loadDrawers==========");

            List<ResolveInfo> appInfos = PackageUtils.getLauncherActivities(context);
            final PackageManager packageManager = context.getPackageManager();
            // With no launcher activities the method returns at once, so the loaded flag is never
            // stored and loadLock is never notified.
            if (appInfos == null || appInfos.isEmpty()) {
                return;
            }
            // Sorted by trimmed label using the default locale's Collator. Equal labels fall back
            // to ComponentName order, so the same set of apps always gets the same drawer order.
            Collections.sort(appInfos, new Comparator<ResolveInfo>() {

                @Override
                public int compare(ResolveInfo ri1, ResolveInfo ri2) {
                    String label1 = ri1.loadLabel(packageManager).toString().trim();
                    String label2 = ri2.loadLabel(packageManager).toString().trim();
                    int result = Collator.getInstance().compare(label1, label2);
                    if (result == 0) {
                        ComponentName name1 = new ComponentName(ri1.activityInfo.applicationInfo.packageName, ri1.activityInfo.name);
                        ComponentName name2 = new ComponentName(ri2.activityInfo.applicationInfo.packageName, ri2.activityInfo.name);
                        result = name1.compareTo(name2);
                    }
                    return result;
                }
            });

            final ContentValues values = new ContentValues();
            AppCore appCore = AppCore.getInstance();
            // Polls every 10 ms, first until the app core exists and then until it has a device
            // profile, because the grid size comes from that profile. An interrupt is only printed
            // and the polling goes on.
            while (appCore == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                appCore = AppCore.getInstance();
            }
            DeviceProfile profile = AppCore.get().getDeviceProfile();
            while (profile == null) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                profile = AppCore.get().getDeviceProfile();
            }

            int colCount = profile.appsColumns;
            int celLCount = profile.appsRows;
            String componentString;

            Set<String> hiddenApps = null;
            // The saved hidden apps are read only after an upgrade rebuild; on a fresh database
            // every app starts visible.
            if(sDatabaseReset)
            {
                hiddenApps = CommonPrefs.getHiddenApps(context);
            }
            db.beginTransaction();
            try {
                boolean isHidden = false;
                int drawerItemCount = 0;
                for (int i = 0; i < appInfos.size(); i++) {
                    final ResolveInfo info = appInfos.get(i);
                    if(info == null || info.activityInfo == null || TextUtils.isEmpty(info.activityInfo.packageName))
                    {
                        continue;
                    }
                    final String pkgName = info.activityInfo.packageName;
                    ComponentName name = new ComponentName(pkgName,info.activityInfo.name);
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(name);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    if(sDatabaseReset && hiddenApps != null && !TextUtils.isEmpty(componentString = name.flattenToString()))
                    {
                        isHidden = hiddenApps.contains(componentString) ? true : false;
                    }
                    else
                    {
                        isHidden = false;
                    }

                    // Hidden apps take no grid slot of their own
                    int screen = drawerItemCount / (colCount * celLCount);
                    // Worked example with 4 columns and 5 rows (20 per page): a visible app
                    // reached with drawerItemCount 23 gets screen 1 and index 3, so cellX 3 and
                    // cellY 0. A hidden app at that point takes the same screen and index without
                    // advancing the count, so the next app lands on that slot too.
                    int index = drawerItemCount % (colCount * celLCount);
                    if(!isHidden) {
                        drawerItemCount++;
                    }

                    values.clear();
                    int cellX = index % colCount;
                    int cellY = index / colCount;
                    values.put("container", -102);
                    values.put("screen", screen);
                    values.put("cellX", cellX);
                    values.put("cellY", cellY);
                    values.put("itemType", 0);
                    values.put("spanX", 1);
                    values.put("spanY", 1);
                    // Every app, hidden or not, gets its own row and a fresh drawer id; isHide
                    // marks the rows that share a slot.
                    values.put("_id", nextDrawerId());
                    values.put("isHide", isHidden ? 1 : 0);
                    values.put("intent", intent.toUri(0));
                    if (info != null) {
                        values.put("title", info.loadLabel(packageManager).toString());
                    }
                    // Insert results are not checked; the transaction commits whatever rows were
                    // written.
                    insertRow(this, db, TABLE_DRAWERS, null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Clearing the saved set only after the commit keeps it available if the loop above
            // throws.
            if(sDatabaseReset)
            {
                CommonPrefs.clearHiddenApps(context);
            }

            // Marking and notifying under the lock means a thread that checks the flag and then
            // waits on loadLock while holding it cannot miss the wake-up.
            synchronized (loadLock) {
                AppCore.getModel().markDrawersLoaded();
                loadLock.notifyAll();
            }

            long t2 = System.currentTimeMillis();
            Logger.logTagged(LOG_TAG, "==========loadDrawers end==========" + " time:" + (t2 - t1));
        }

        /**
         * Returns how many top-level elements were added; folder children are not counted. Any
         * parse error or RuntimeException, including the one for an invalid folder child, stops
         * the walk and keeps the rows already written.
         */
        private int loadFavoritesFromXml(SQLiteDatabase db, int workspaceResourceId) {
            ContentValues values = new ContentValues();
            PackageManager packageManager = context.getPackageManager();
            int count = 0;

            try {
                XmlResourceParser parser = context.getResources().getXml(workspaceResourceId);
                AttributeSet attrs = Xml.asAttributeSet(parser);
                // Walks the elements nested in the favorites element. The loop ends at that
                // element's closing tag, which is an END_TAG back at the starting depth, or at the
                // end of the document.
                XmlUtils.seekStartTag(parser, TAG_FAVORITES);
                final int depth = parser.getDepth();

                int type;
                while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }

                    boolean added = false;
                    final String name = parser.getName();
                    // Each element's attributes are read through the Favorite styleable, and the
                    // indices below follow that styleable's order. Container defaults to the
                    // desktop; when present, its string is parsed as a long, and a non-numeric
                    // value throws and ends the walk.
                    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Favorite);
                    long container = LauncherModel.CONTAINER_DESKTOP;
                    if (a.hasValue(3)) {
                        container = Long.valueOf(a.getString(3));
                    }
                    String screen = a.getString(8);
                    String cellX = a.getString(15);
                    String cellY = a.getString(16);
                    values.clear();
                    values.put("container", container);
                    // Screen and cells are stored as the strings read, or as null when an
                    // attribute is absent.
                    values.put("screen", screen);
                    values.put("cellX", cellX);
                    values.put("cellY", cellY);
                    if (TAG_FAVORITE.equals(name)) {
                        long id;
                        // -101 is the hotseat container
                        if (container == LauncherModel.CONTAINER_HOTSEAT) {
                            id = addIntentFavorite(db, values, a, packageManager);
                        } else {
                            id = addActivityFavorite(db, values, a, packageManager);
                        }
                        added = id >= 0;
                    } else if (TAG_SEARCH.equals(name)) {
                        added = addSearchWidget(db, values);
                    } else if (TAG_CLOCK.equals(name)) {
                        added = addClockWidget(db, values);
                    } else if (TAG_APPWIDGET.equals(name)) {
                        added = addAppWidgetFromXml(parser, attrs, type, db, values, a, packageManager);
                    } else if (TAG_SHORTCUT.equals(name)) {
                        long id = addShortcutFromXml(db, values, a);
                        added = id >= 0;
                    } else if (TAG_FOLDER.equals(name)) {
                        // The title comes from the title resource when one is given, otherwise
                        // from the default folder name.
                        int titleResId = a.getResourceId(11, -1);
                        String folderTitle = titleResId != -1 ? context.getResources().getString(titleResId) : context.getResources().getString(R.string.folder_name);
                        // When addLauncherShortcuts already saw a folder with this title, no
                        // folder row is added here.
                        if("Google".equals(folderTitle) && googleFolderAdded)
                        {
                            continue;
                        }
                        values.put("title", folderTitle);
                        long folderId = addFolder(db, values);
                        added = folderId >= 0;
                        ArrayList<Long> folderItems = new ArrayList<Long>();
                        int folderDepth = parser.getDepth();
                        // Reads the folder's children up to its own closing tag, each with the
                        // folder id as container. A child is added only while the folder row
                        // exists. A failed folder, or any tag other than favorite or shortcut,
                        // throws, and the outer catch ends the whole walk.
                        while ((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > folderDepth) {
                            if (type != XmlPullParser.START_TAG) {
                                continue;
                            }
                            final String folderItemName = parser.getName();
                            TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.Favorite);
                            values.clear();
                            values.put("container", folderId);
                            if (TAG_FAVORITE.equals(folderItemName) && folderId >= 0) {
                                long id = addActivityFavorite(db, values, ar, packageManager);
                                if (id >= 0) {
                                    folderItems.add(Long.valueOf(id));
                                }
                            } else if (TAG_SHORTCUT.equals(folderItemName) && folderId >= 0) {
                                long id = addShortcutFromXml(db, values, ar);
                                if (id >= 0) {
                                    folderItems.add(Long.valueOf(id));
                                }
                            } else {
                                throw new RuntimeException("Folders can contain only shortcuts");
                            }
                            ar.recycle();
                        }

                        // A folder with fewer than two items is dropped
                        if (folderItems.size() < 2 && folderId >= 0) {
                            // The lone child, if any, is deleted too, and the element is not
                            // counted. A folder whose second child fails to be added therefore
                            // leaves nothing behind.
                            deleteFavoriteById(TABLE_FAVORITES, db, folderId);
                            if (folderItems.size() > 0) {
                                deleteFavoriteById(TABLE_FAVORITES, db, folderItems.get(0));
                            }
                            added = false;
                        }
                    }
                    
                    if (added) {
                        count++;
                    }
                    a.recycle();
                }
            } catch (XmlPullParserException e) {
                Log.w(LOG_TAG, "Got exception parsing favorites.", e);
            } catch (IOException e) {
                Log.w(LOG_TAG, "Got exception parsing favorites.", e);
            } catch (RuntimeException e) {
                Log.w(LOG_TAG, "Got exception parsing favorites.", e);
            }

            // Reads the counter from the table only if it was never set; after onCreate it already
            // holds the last id handed out.
            if (maxItemId == -1) {
                maxItemId = queryMaxItemId(db);
            }
            return count;
        }

        /**
         * Theme page n becomes the n-th screen (screens are reused by rank, added or dropped to
         * match). Favorites stand at their cells, one without an intent taking the next of the
         * desktop's items (a folder with its contents) in page, row, column order; categories
         * become folders of their apps, one without an intent taking the next of the desktop's apps;
         * widgets are bound with their span and widgetConfig (kept in "uri", which the loader hands
         * back); DIY widgets keep their config as provider. The hotseat is left alone.
         */
        void loadThemeFavorites(SQLiteDatabase db, ITheme theme) {
            // copyOf turns a missing list into an empty one and makes a private copy, so sorting
            // the icons leaves the theme's own list untouched.
            ArrayList<IThemeParser.IconItem> icons = copyOf(theme.getIconItems());
            ArrayList<IThemeParser.IconItem> actions = copyOf(theme.getActionItems());
            ArrayList<IThemeParser.CategoryItem> categories = copyOf(theme.getCategoryItems());
            ArrayList<IThemeParser.WidgetItem> widgets = copyOf(theme.getWidgetItems());
            ArrayList<IThemeParser.DiyWidgetItem> diyWidgets = copyOf(theme.getDiyWidgetItems());
            // An empty theme returns before the transaction, so the desktop, screens and widgets
            // stay as they are.
            if (icons.isEmpty() && actions.isEmpty() && categories.isEmpty() && widgets.isEmpty()
                    && diyWidgets.isEmpty()) {
                return;
            }
            // Icons are placed in iconOrder, which decides which desktop item each icon without an
            // intent receives.
            Collections.sort(icons, LayoutEditActivity.iconOrder);
            // pages is at least 1 and one more than the highest screen index of any item. For
            // example, items on screens 0 and 2 give 3 pages.
            int pages = 1;
            for (IThemeParser.IconItem item : icons) {
                pages = Math.max(pages, item.screen + 1);
            }
            for (IThemeParser.IconItem item : actions) {
                pages = Math.max(pages, item.screen + 1);
            }
            for (IThemeParser.CategoryItem item : categories) {
                pages = Math.max(pages, item.screen + 1);
            }
            for (IThemeParser.WidgetItem item : widgets) {
                pages = Math.max(pages, item.screen + 1);
            }
            for (IThemeParser.DiyWidgetItem item : diyWidgets) {
                pages = Math.max(pages, item.screen + 1);
            }

            String[] desktop = new String[]{String.valueOf(LauncherModel.CONTAINER_DESKTOP)};
            db.beginTransaction();
            try {
                // The desktop's items other than widgets (_id, itemType), page by page, row by row.
                ArrayList<long[]> desk = new ArrayList<long[]>();
                // The three excluded item types stay out of desk. The subquery sorts by the rank
                // of each item's screen, then by row, then by column. These ids form the pool that
                // slots without an intent draw from.
                Cursor c = db.query(TABLE_FAVORITES, new String[]{"_id", "itemType"},
                        "container=? AND itemType NOT IN (4,6,8)", desktop, null, null,
                        "(SELECT screenRank FROM workspaceScreens WHERE _id=screen), cellY, cellX");
                while (c.moveToNext()) {
                    desk.add(new long[]{c.getLong(0), c.getLong(1)});
                }
                c.close();
                ArrayList<Long> screens = new ArrayList<Long>();
                c = db.query("workspaceScreens", new String[]{"_id"}, null, null, null, null, "screenRank");
                // The first `pages` screens by rank keep their ids, and any shortfall is filled
                // from nextScreenId. Example: three stored screens and 5 pages reuse three ids and
                // allocate two new ones.
                while (c.moveToNext() && screens.size() < pages) {
                    screens.add(c.getLong(0));
                }
                c.close();
                while (screens.size() < pages) {
                    screens.add(nextScreenId());
                }
                // All screen rows are then replaced by exactly `pages` rows, ranked 0 to pages-1,
                // so screens beyond the theme's count lose their row.
                db.delete("workspaceScreens", null, null);
                ContentValues values = new ContentValues();
                for (int i = 0; i < pages; i++) {
                    values.clear();
                    values.put("_id", screens.get(i));
                    values.put("screenRank", i);
                    insertRow(this, db, "workspaceScreens", null, values);
                }

                // The old desktop's widgets go, giving back their ids.
                c = db.query(TABLE_FAVORITES, new String[]{"appWidgetId"}, "container=? AND itemType=4",
                        desktop, null, null, null);
                // Each desktop widget id is released from the host before the rows of those three
                // types are deleted.
                while (c.moveToNext()) {
                    appWidgetHost.deleteAppWidgetId(c.getInt(0));
                }
                c.close();
                db.delete(TABLE_FAVORITES, "container=? AND itemType IN (4,6,8)", desktop);

                // Icons use itemType 0 and may take a desk item. Actions use itemType 7 and are
                // added only with their own intent.
                for (IThemeParser.IconItem item : icons) {
                    addThemeItem(db, placeValues(values, screens.get(item.screen), item.x, item.y), 0, item.intent, desk);
                }
                for (IThemeParser.IconItem item : actions) {
                    addThemeItem(db, placeValues(values, screens.get(item.screen), item.x, item.y), 7, item.intent, desk);
                }
                for (IThemeParser.CategoryItem item : categories) {
                    // Each category becomes a folder at its cell, with its apps filling cells 0,
                    // 1, 2 and so on of row 0. An app without an intent takes the next desk entry
                    // of itemType 0; if there is none, it is skipped.
                    placeValues(values, screens.get(item.screen), item.x, item.y).put("title", item.title);
                    long folderId = addFolder(db, values);
                    for (int i = 0; i < item.items.size(); i++) {
                        values.clear();
                        values.put("container", folderId);
                        values.put("cellX", i);
                        values.put("cellY", 0);
                        addThemeItem(db, values, 0, item.items.get(i).intent, desk);
                    }
                }
                for (IThemeParser.WidgetItem item : widgets) {
                    if (item.pkgName != null && item.className != null) {
                        // Both provider names are required, otherwise the widget is skipped.
                        // addAppWidget then adds the type, spans, a new host widget id and the
                        // flattened provider.
                        placeValues(values, screens.get(item.screen), item.x, item.y).put("uri", item.widgetConfig);
                        addAppWidget(db, values, new ComponentName(item.pkgName, item.className), item.spanX, item.spanY);
                    }
                }
                for (IThemeParser.DiyWidgetItem item : diyWidgets) {
                    placeValues(values, screens.get(item.screen), item.x, item.y);
                    // No widget id is taken from the host for these rows, so appWidgetId keeps its
                    // column default of -1.
                    values.put("itemType", 8);
                    values.put("spanX", item.spanX);
                    values.put("spanY", item.spanY);
                    values.put("appWidgetProvider", item.widgetConfig);
                    values.put("_id", nextItemId());
                    insertRow(this, db, TABLE_FAVORITES, null, values);
                }
                // The desktop's items that took no slot go, a folder with its contents.
                for (long[] item : desk) {
                    String id = String.valueOf(item[0]);
                    // Matching on container as well as _id is what removes a folder's children
                    // along with it.
                    db.delete(TABLE_FAVORITES, "_id=? OR container=?", new String[]{id, id});
                }
                // Only a run that reaches this line commits; any exception rolls back the screen,
                // deletion and insert work together.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        private static <T> ArrayList<T> copyOf(ArrayList<T> items) {
            return items != null ? new ArrayList<T>(items) : new ArrayList<T>();
        }

        /**
         * Clears values and sets a desktop position, then returns the same object so the caller
         * can chain a put.
         */
        private static ContentValues placeValues(ContentValues values, long screen, int x, int y) {
            values.clear();
            values.put("container", LauncherModel.CONTAINER_DESKTOP);
            values.put("screen", screen);
            values.put("cellX", x);
            values.put("cellY", y);
            return values;
        }

        /**
         * A 1x1 item of the intent; without one, the next of the desktop's items moves to the
         * slot, in a folder the next of its apps (none left: nothing is added).
         */
        private void addThemeItem(SQLiteDatabase db, ContentValues values, int itemType, String intent,
                ArrayList<long[]> desk) {
            // The search runs only for an icon (type 0) without an intent. On the desktop the
            // first remaining desk entry of any type is taken, while inside a folder only entries
            // of itemType 0 qualify. The taken entry is removed from desk and its row is updated
            // in place with the new container, screen and cell.
            for (int i = 0; TextUtils.isEmpty(intent) && itemType == 0 && i < desk.size(); i++) {
                if (values.getAsLong("container") == LauncherModel.CONTAINER_DESKTOP || desk.get(i)[1] == 0) {
                    db.update(TABLE_FAVORITES, values, "_id=?", new String[]{String.valueOf(desk.remove(i)[0])});
                    return;
                }
            }
            // An icon without an intent and with nothing left to take, or an action without an
            // intent, adds nothing.
            if (TextUtils.isEmpty(intent)) {
                return;
            }
            values.put("intent", intent);
            values.put("itemType", itemType);
            values.put("spanX", 1);
            values.put("spanY", 1);
            values.put("_id", nextItemId());
            insertRow(this, db, TABLE_FAVORITES, null, values);
        }

        /**
         * With a package and class, it looks the activity up directly, retrying once under the
         * canonical package name; if both fail it throws NameNotFoundException. The intent's
         * component is set to the name found. Without them, it picks an activity for the intent
         * itself, as traced below.
         */
        private ActivityInfo resolveActivityInfo(PackageManager packageManager, String packageName, String className, Intent intent) throws PackageManager.NameNotFoundException {
            ActivityInfo activityInfo;
            Logger.logTagged(LOG_TAG, " getAvailableActivityInfo packageName: " + packageName + ", className:" + className + " intent:" + intent.toString());
            if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)){
                try {
                    ComponentName cName = new ComponentName(packageName, className);
                    activityInfo = packageManager.getActivityInfo(cName, 0);
                    intent.setComponent(cName);
                } catch (PackageManager.NameNotFoundException nnfe) {
                    String[] packages = packageManager.currentToCanonicalPackageNames(new String[]{packageName});
                    ComponentName cName = new ComponentName(packages[0], className);
                    activityInfo = packageManager.getActivityInfo(cName, 0);
                    intent.setComponent(cName);
                }
            } else {
                // When several activities match, resolveActivity returns the platform's chooser,
                // which is not in the query list, so found stays false.
                ResolveInfo resolved = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                List<ResolveInfo> launchers = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                boolean found = false;
                if (resolved != null) {
                    for (ResolveInfo ri : launchers) {
                        if (resolved.activityInfo.name.equals(ri.activityInfo.name) && resolved.activityInfo.applicationInfo.packageName.equals(ri.activityInfo.applicationInfo.packageName)) {
                            found = true;
                            break;
                        }
                    }
                }

                if (!found) {
                    // When there is no default match, a system app whose package contains one of
                    // the three listed fragments is taken. The outer loop does not stop at a hit,
                    // so the last such app in the list wins.
                    String badApps[] = {"com.cooliris.media", "com.android", "com.miui"};
                    for (int i = 0; i < launchers.size(); i++) {
                        ResolveInfo ri = launchers.get(i);
                        if ((ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            String pkgName = ri.activityInfo.applicationInfo.packageName;
                            for (int j = badApps.length - 1; j >= 0; j--) {
                                if (pkgName.contains(badApps[j])) {
                                    found = true;
                                    resolved = ri;
                                    break;
                                }
                            }
                        }
                    }


                    if (!found && resolved != null) {
                        for (ResolveInfo ri : launchers) {
                            if (resolved.activityInfo.name.equals(ri.activityInfo.name) && resolved.activityInfo.applicationInfo.packageName.equals(ri.activityInfo.applicationInfo.packageName)) {
                                found = true;
                                break;
                            }
                        }
                    }
                }

                // Otherwise the first match is used. When nothing matches, resolved stays as it
                // was, possibly null.
                if (!found && launchers.size() != 0) {
                    resolved = launchers.get(0);
                }
                // The component is set on the caller's intent, so the stored favorite launches
                // exactly this activity. The ActivityInfo comes from querying that intent again,
                // and an empty result gives null.
                ComponentName component = resolved != null ? new ComponentName(resolved.activityInfo.applicationInfo.packageName, resolved.activityInfo.name) : null;
                intent.setComponent(component);
                List<ResolveInfo> launcherList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (launcherList != null && launcherList.size() > 0) {
                    activityInfo = launcherList.get(0).activityInfo;
                } else {
                    activityInfo = null;
                }
            }
            return activityInfo;
        }

        /**
         * Builds the intent from the element's attributes: its action (or MAIN plus LAUNCHER), an
         * extra category, a MIME type and data. A row is written even when no activity resolves,
         * only without a title. Only a NameNotFoundException for a named component skips the row
         * and returns -1.
         */
        private long addActivityFavorite(SQLiteDatabase db, ContentValues values, TypedArray a, PackageManager packageManager) {
            String action = a.getString(0);
            Intent intent;
            if (!TextUtils.isEmpty(action)) {
                intent = new Intent(action);
            } else {
                intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            }

            String category = a.getString(1);
            if (!TextUtils.isEmpty(category)) {
                intent.addCategory(category);
            }

            String uri = a.getString(12);
            if (!TextUtils.isEmpty(uri)) {
                intent.setType(uri);
            }

            String data = a.getString(13);
            if (!TextUtils.isEmpty(data)) {
                intent.setData(Uri.parse(data));
            }

            String packageName = a.getString(7);
            String className = a.getString(2);
            try {
                long id = -1;
                ActivityInfo info = resolveActivityInfo(packageManager, packageName, className, intent);
                // Only the mms-sms type gets a second try, with a fixed component.
                if (info == null && "vnd.android-dir/mms-sms".equals(uri)) {
                    info = resolveActivityInfo(packageManager, "com.google.android.talk", "com.google.android.talk.SigningInActivity", intent);
                }

                // The id is drawn before the insert, so a failed insert still uses up a number.
                id = nextItemId();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                values.put("intent", intent.toUri(0));
                if (info != null) {
                    values.put("title", info.loadLabel(packageManager).toString());
                }
                values.put("itemType", 0);
                values.put("spanX", 1);
                values.put("spanY", 1);
                values.put("_id", id);
                if (insertRow(this, db, TABLE_FAVORITES, null, values) < 0) {
                    return -1;
                } else {
                    return id;
                }
            } catch (PackageManager.NameNotFoundException nnfe) {
                Log.w(LOG_TAG, "Unable to add favorite: " + packageName + "/" + className, nnfe);
                return -1;
            }
        }

        /**
         * Pushed in the order email, settings, camera button. As a stack it yields them in
         * reverse, so the camera-button intent is tried first and email last.
         */
        private void initFallbackIntents() {
            if (fallbackIntents == null) {
                fallbackIntents = new Stack<Intent>();
                Intent mail = new Intent(Intent.ACTION_MAIN, null);
                mail.addCategory(Intent.CATEGORY_APP_EMAIL);
                fallbackIntents.push(mail);
                Intent phone = new Intent("android.settings.SETTINGS", null);
                fallbackIntents.push(phone);
                Intent phone1 = new Intent(Intent.ACTION_CAMERA_BUTTON, null);
                fallbackIntents.push(phone1);
            }
        }

        /**
         * Each popped intent is resolved without a named component, and any error moves on to the
         * next one. On success, the caller's intent gets that activity's component but keeps its
         * own action and categories.
         */
        private ActivityInfo resolveFallbackActivity(PackageManager packageManager, Intent intent) {
            initFallbackIntents();

            while (fallbackIntents.size() > 0) {
                try {
                    Intent fallbackIntent = fallbackIntents.pop();
                    ActivityInfo info = resolveActivityInfo(packageManager, null, null, fallbackIntent);
                    if (info != null) {
                        intent.setComponent(new ComponentName(info.applicationInfo.packageName, info.name));
                        return info;
                    }
                } catch (Exception e) {
                }
            }
            return null;
        }

        /**
         * Resolution order for hotseat favorites: first a component list chosen by the MIME-type
         * attribute (phone, contacts or mms-sms), then the named component, then the fallback
         * intents, and last a placeholder row.
         */
        private long addIntentFavorite(SQLiteDatabase db, ContentValues values, TypedArray a, PackageManager packageManager) {
            String action = a.getString(0);
            Intent intent;
            if (!TextUtils.isEmpty(action)) {
                intent = new Intent(action);
            } else {
                intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
            }

            String category = a.getString(1);
            if (!TextUtils.isEmpty(category)) {
                intent.addCategory(category);
            }

            final String uri = a.getString(12);
            // Only the mms-sms value becomes the intent's type; "phone" and "contacts" only choose
            // a filter list below.
            if (!TextUtils.isEmpty(uri) && "vnd.android-dir/mms-sms".equals(uri)) {
                intent.setType(uri);
            }

            String data = a.getString(13);
            if (!TextUtils.isEmpty(data)) {
                intent.setData(Uri.parse(data));
            }

            String packageName = a.getString(7);
            String className = a.getString(2);
            ActivityInfo info = null;

            if ("phone".equals(uri)) {
                info = findFilteredActivityInfo(packageManager, R.xml.phone_app_filter, intent);
            } else if ("contacts".equals(uri)) {
                info = findFilteredActivityInfo(packageManager, R.xml.contacts_app_filter, intent);
            } else if ("vnd.android-dir/mms-sms".equals(uri)) {
                info = findFilteredActivityInfo(packageManager, R.xml.message_app_filter, intent);
                if (info == null) {
                    try {
                        info = resolveActivityInfo(packageManager, "com.google.android.talk", "com.google.android.talk.SigningInActivity", intent);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }

            if (info == null) {
                try {
                    info = resolveActivityInfo(packageManager, packageName, className, intent);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(LOG_TAG, "Unable to add favorite: " + packageName);
                }
            }
            
            if (info == null) {
                info = resolveFallbackActivity(packageManager, intent);
            }

            if (info == null) {
                LauncherApp.workerHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        HashMap<String, String> map = new HashMap<String, String>(2);
                        map.put("type", uri);
                        map.put("device", Build.MODEL);
                    }
                }, 2000);
                // When nothing resolved, the slot gets a placeholder entry whose kind comes from
                // the same attribute.
                return this.addReplaceAppFavorite(db, values, uri);
            }

            long id = nextItemId();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            values.put("intent", intent.toUri(0));
            if (info != null) {
                values.put("title", info.loadLabel(packageManager).toString());
            }

            values.put("itemType", 0);
            values.put("spanX", 1);
            values.put("spanY", 1);
            values.put("_id", id);
            if (insertRow(this, db, TABLE_FAVORITES, null, values) < 0) {
                return -1;
            } else {
                return id;
            }
        }

        /**
         * The placeholder opens ReplaceAppActivity with extra "type" 1 to 4 for phone, contacts,
         * mms-sms and browser; any other value leaves the extra out. No title is stored.
         */
        private long addReplaceAppFavorite(SQLiteDatabase db, ContentValues values, String uri) {
            long id = nextItemId();
            Intent intent = new Intent();
            intent.setClass(context, ReplaceAppActivity.class);
            if ("phone".equals(uri)) {
                intent.putExtra("type", 1);
            } else if ("contacts".equals(uri)) {
                intent.putExtra("type", 2);
            } else if ("vnd.android-dir/mms-sms".equals(uri)) {
                intent.putExtra("type", 3);
            } else if ("browser".equals(uri)) {
                intent.putExtra("type", 4);
            }

            values.put("intent", intent.toUri(0));
            values.put("itemType", 0);
            values.put("spanX", 1);
            values.put("spanY", 1);
            values.put("_id", id);
            if (insertRow(this, db, TABLE_FAVORITES, null, values) < 0) {
                return -1;
            } else {
                return id;
            }
        }

        /**
         * Candidates come from the XML list in its order. The first one that is also a launcher
         * activity and resolves wins. A lookup error moves on to the next name, and null comes
         * back if none qualify.
         */
        private ActivityInfo findFilteredActivityInfo(PackageManager packageManager, int xmlId, Intent intent) {
            ArrayList<ComponentName> componentNames = readComponentList(xmlId);
            List<ResolveInfo> appInfos = PackageUtils.getLauncherActivities(context);
            ArrayList<ComponentName> validNames = new ArrayList<ComponentName>();
            for (ResolveInfo resInfo : appInfos) {
                validNames.add(new ComponentName(resInfo.activityInfo.applicationInfo.packageName, resInfo.activityInfo.name));
            }
            ActivityInfo result = null;
            for (ComponentName cName : componentNames) {
                try {
                    if (validNames.contains(cName)) {
                        intent.setComponent(cName);
                        result = packageManager.getActivityInfo(cName, 0);
                        if (result != null) {
                            Logger.logTagged(LOG_TAG, "getFilteredActivityInfo ActivityInfo: " + result.toString());
                            break;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {

                }
            }

            return result;
        }

        /**
         * Collects the component attribute of every item element and skips an empty or missing
         * one. A parse error is logged and ends the read, returning what was collected so far.
         */
        private ArrayList<ComponentName> readComponentList(int xmlId) {
            ArrayList<ComponentName> componentNames = new ArrayList<ComponentName>();
            ComponentName componentName;
            XmlResourceParser parser = context.getResources().getXml(xmlId);
            try {
                // The depth is taken before the first event, so the loop runs until the end of the
                // document.
                int depth = parser.getDepth();
                while (true) {
                    int type = parser.next();
                    if ((type != XmlPullParser.END_TAG || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
                        if (type != XmlPullParser.START_TAG) {
                            continue;
                        }
                        final String name = parser.getName();
                        if ("item".equals(name)) {
                            String componentStr = parser.getAttributeValue(null, "component");
                            if (!TextUtils.isEmpty(componentStr)) {
                                componentName = ComponentName.unflattenFromString(componentStr);
                                componentNames.add(componentName);
                            }
                        }
                    } else {
                        break;
                    }
                }
            } catch (XmlPullParserException e) {
                Logger.logTagged(LOG_TAG, "exception:" + e.toString());
            } catch (IOException e) {
                Logger.logTaggedError(LOG_TAG, "Got exception parsing items.", e);
            }

            return componentNames;
        }

        /**
         * Writes itemType 2 and a 1x1 span into the caller's values, which the caller may reuse.
         * Returns -1 when the insert gives 0 or less.
         */
        private long addFolder(SQLiteDatabase db, ContentValues values) {
            values.put("itemType", 2);
            values.put("spanX", 1);
            values.put("spanY", 1);
            long id = nextItemId();
            values.put("_id", id);
            if (insertRow(this, db, TABLE_FAVORITES, null, values) <= 0) {
                return -1;
            } else {
                return id;
            }
        }

        /**
         * Takes the package of the platform's global search activity and returns the first
         * installed widget provider from that package, or null.
         */
        private ComponentName findGlobalSearchWidget() {
            SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
            ComponentName globalSearchActivity = searchManager.getGlobalSearchActivity();
            if (globalSearchActivity == null) {
                return null;
            }
            return findWidgetProvider(globalSearchActivity.getPackageName());
        }

        private ComponentName findWidgetProvider(String packageName) {
            List<AppWidgetProviderInfo> providers = AppWidgetManager.getInstance(context).getInstalledProviders();
            if (providers == null) {
                return null;
            }

            final int providerCount = providers.size();
            for (int i = 0; i < providerCount; i++) {
                ComponentName provider = providers.get(i).provider;
                if (provider != null && provider.getPackageName().equals(packageName)) {
                    return provider;
                }
            }

            return null;
        }

        private boolean addSearchWidget(SQLiteDatabase db, ContentValues values) {
            ComponentName cn = findGlobalSearchWidget();
            // A null provider still reaches addAppWidget, where cn.flattenToString throws after
            // the id is allocated; the catch there releases that id and false is returned.
            return addAppWidget(db, values, cn, 4, 1);
        }

        private boolean addClockWidget(SQLiteDatabase db, ContentValues values) {
            // A fixed component with a 2x2 span. The row is inserted before binding, so it is
            // written whether or not the bind succeeds.
            ComponentName cn = new ComponentName("com.android.alarmclock", "com.android.alarmclock.AnalogAppWidgetProvider");
            return addAppWidget(db, values, cn, 2, 2);
        }

        /**
         * Needs both the package and class attributes. If the receiver is not found, it retries
         * under the canonical package name and returns false when both lookups fail. Spans default
         * to 0 when those attributes are missing.
         */
        private boolean addAppWidgetFromXml(XmlResourceParser parser, AttributeSet attrs, int type, SQLiteDatabase db, ContentValues values, 
                                            TypedArray a, PackageManager packageManager) {
            String packageName = a.getString(7);
            String className = a.getString(2);
            if (packageName == null || className == null) {
                return false;
            }

            boolean hasPackage = true;
            ComponentName cn = new ComponentName(packageName, className);
            try {
                packageManager.getReceiverInfo(cn, 0);
            } catch (Exception e) {
                String[] packages = packageManager.currentToCanonicalPackageNames(new String[]{packageName});
                cn = new ComponentName(packages[0], className);
                try {
                    packageManager.getReceiverInfo(cn, 0);
                } catch (Exception e1) {
                    hasPackage = false;
                }
            }

            if (hasPackage) {
                int spanX = a.getInt(9, 0);
                int spanY = a.getInt(10, 0);
                return addAppWidget(db, values, cn, spanX, spanY);
            }

            return false;
        }

        /**
         * Allocates a widget id, writes the row, then asks to bind the id to the provider. An
         * exception before the row is marked written releases the id. Once the row is marked, an
         * exception from binding is only logged, and the row and id stay.
         */
        private boolean addAppWidget(SQLiteDatabase db, ContentValues values, ComponentName cn, int spanX, int spanY) {
            boolean allocatedAppWidgets = false;
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int appWidgetId = -1;
            try {
                appWidgetId = appWidgetHost.allocateAppWidgetId();
                values.put("itemType", 4);
                values.put("spanX", spanX);
                values.put("spanY", spanY);
                values.put("appWidgetId", appWidgetId);
                values.put("appWidgetProvider", cn.flattenToString());
                values.put("_id", nextItemId());
                insertRow(this, db, TABLE_FAVORITES, null, values);
                allocatedAppWidgets = true;
                appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, cn);
            } catch (RuntimeException e) {
                Log.e(LOG_TAG, "Problem allocating appWidgetId", e);
                if (!allocatedAppWidgets && appWidgetId != -1) {
                    appWidgetHost.deleteAppWidgetId(appWidgetId);
                }
            }

            return allocatedAppWidgets;
        }

        /**
         * Needs a parseable URI plus both icon and title resources; otherwise it returns -1 and
         * writes no row. setFlags replaces the parsed flags with NEW_TASK alone. The icon is
         * stored by resource name together with this app's package, with iconType 0.
         */
        private long addShortcutFromXml(SQLiteDatabase db, ContentValues values, TypedArray a) {
            final Resources resources = context.getResources();
            int icon = a.getResourceId(5, 0);
            int titleRes = a.getResourceId(11, 0);
            String uri = null;
            Intent intent;
            try {
                uri = a.getString(13);
                intent = Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                Log.w(LOG_TAG, "Shortcut has malformed uri: " + uri);
                return -1;
            }

            if (icon == 0 || titleRes == 0) {
                Log.w(LOG_TAG, "Shortcut is missing title or icon resource ID");
                return -1;
            }

            long id = nextItemId();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            values.put("intent", intent.toUri(0));
            values.put("title", resources.getString(titleRes));
            values.put("itemType", 1);
            values.put("spanX", 1);
            values.put("spanY", 1);
            values.put("iconType", 0);
            values.put("iconPackage", context.getPackageName());
            values.put("iconResource", resources.getResourceName(icon));
            values.put("_id", id);
            if (insertRow(this, db, TABLE_FAVORITES, null, values) < 0) {
                return -1;
            } else {
                return id;
            }
        }
    }

    private static final String LOG_TAG = "LauncherProvider";

    private static final String TABLE_FAVORITES = "favorites";
    private static final String TABLE_DRAWERS = "drawers";

    /**
     * Element names recognized by loadFavoritesFromXml: TAG_FAVORITES is the element it seeks, and
     * the others are handled inside it.
     */
    private static final String TAG_FAVORITES = "favorites";
    private static final String TAG_FAVORITE = "favorite";
    private static final String TAG_CLOCK = "clock";
    private static final String TAG_SEARCH = "search";
    private static final String TAG_APPWIDGET = "appwidget";
    private static final String TAG_SHORTCUT = "shortcut";
    private static final String TAG_FOLDER = "folder";

    /**
     * Returns true once after a fresh database was created, removing the flag as it reads it;
     * later calls return false until onCreate runs again. It is synchronized on the provider, so
     * two callers cannot both see true.
     */
    synchronized public boolean wasJustInitDb()
    {
        String prefsName = AppCore.getPrefsName();
        SharedPreferences prefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        boolean ret = prefs.getBoolean("KEY_INIT_DATABASE", false);
        if(ret)
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("KEY_INIT_DATABASE");
            editor.commit();
        }
        Logger.logTagged(LOG_TAG, "isJustInitDb : " + ret);
        return ret;
    }


    /**
     * Returns false until markDrawersLoaded has stored the flag.
     */
    synchronized public boolean shouldLoadDrawers()
    {
        String prefsName = AppCore.getPrefsName();
        return getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getBoolean("KEY_LOAD_DRAWERS", false);
    }

    /**
     * Stored with a synchronous commit, so a later shouldLoadDrawers call sees true.
     */
    synchronized public void markDrawersLoaded()
    {
        String prefsName = AppCore.getPrefsName();
        SharedPreferences prefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("KEY_LOAD_DRAWERS", true);
        editor.commit();
    }

    /**
     * The flag defaults to true, so the first call returns true and stores false, and each later
     * call returns false.
     */
    synchronized public boolean consumeLoadCategoryDb() {
        String prefsName = AppCore.getPrefsName();
        SharedPreferences prefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        boolean ret = prefs.getBoolean("KEY_LOAD_CATEGORY_DATABASE", true);
        if (ret) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("KEY_LOAD_CATEGORY_DATABASE", false);
            editor.commit();
        }

        Logger.logTagged(LOG_TAG, "isJustLoadCategoryDb : " + ret);
        return ret;
    }
}
