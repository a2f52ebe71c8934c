/*
 * Reads home screen layouts from other launchers' favorites content providers and returns them as
 * AppEntry and FolderEntry lists. queryHomeActivities finds installed home activities, keeps known
 * launcher packages once each and drops those whose provider reports no rows; getFavoritesUri maps
 * a package to its provider URI. queryFolders lists top-level folders and fills each one through
 * queryApps, which also lists top-level apps when given -1. Every query filters on favorites table
 * columns, adds workspace_id = 0 for the HTC launcher package, logs and swallows exceptions, and
 * closes its cursor in finally.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.selravio.launcher.LauncherApp;

import java.util.ArrayList;
import java.util.List;

public class HomeMigrateHelper {
    
    /**
     * One shortcut row: the raw intent URI string and the title as stored by the source launcher.
     */
    public static class AppEntry {
        public String intent;
        public String title;
    }
    
    /**
     * A folder row's _id and title; apps is filled in afterwards by queryFolders.
     */
    public static class FolderEntry {
        public String folderId;
        public String title;
        public ArrayList<AppEntry> apps;
    }
    
    public static Uri getFavoritesUri(String packageName) {
        StringBuffer sb = new StringBuffer();
        sb.append("content://");
        if ("com.android.launcher".equals(packageName)) {
            sb.append("com.android.launcher.settings");
        } else if ("com.android.launcher2".equals(packageName)) {
            sb.append("com.android.launcher2.settings");
        } else if ("com.android.launcher3".equals(packageName)) {
            sb.append("com.android.launcher3.settings");
        } else if ("com.sec.android.app.launcher".equals(packageName)) {
            sb.append("com.sec.android.app.launcher.settings");
        } else if ("com.sec.android.app.easylauncher".equals(packageName)) {
            sb.append("com.sec.android.app.easylauncher.settings");
        } else if ("com.htc.launcher".equals(packageName)) {
            sb.append("com.htc.launcher.settings");
        } else if ("com.google.android.googlequicksearchbox".equals(packageName)) {
            sb.append("com.google.android.launcher.settings");
        }
        
        sb.append("/");        
        sb.append("favorites");
        
        if ("com.android.launcher".equals(packageName)) {
            if (countApps(Uri.parse(sb.toString()),packageName) == 0) {
                return Uri.parse("content://com.android.launcher2.settings/favorites");
            }
        }
        
        return Uri.parse(sb.toString());
    }
    
    /**
     * Filters the home activities in three passes. Example: if the query returns launcher3 twice
     * plus an unrelated home app, the first pass drops the unrelated app, the second keeps only
     * the first launcher3 entry, and the third drops launcher3 as well if countFavorites returns 0
     * for it.
     */
    public static List<ResolveInfo> queryHomeActivities() {
        Context context = LauncherApp.getInstance();
    	List<ResolveInfo> infoList = null;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        
        // Intent resolution requires a filter to declare every category on the intent, so only
        // activities listing all four categories match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_MONKEY);
        final PackageManager packageManager = context.getPackageManager();
        // 所有带home类型的
        infoList = packageManager.queryIntentActivities(intent, 0);
        
        // 去除非launcher的
        for (int i = infoList.size() - 1; i >= 0; --i) {
            final ResolveInfo resolveInfo = infoList.get(i);
            final String packageName = resolveInfo.activityInfo.packageName;
            
            Logger.logTagged("HomeMigrate", "packageName:" + packageName);
            if (null == packageName) {
                continue;
            }
            // Matching is by substring for com.android.launcher, so launcher2 and launcher3 pass
            // too, but exact for the other three packages; the Google search box package is
            // removed here even though getFavoritesUri maps it.
            if (!packageName.contains("com.android.launcher") 
                    && !packageName.equals("com.sec.android.app.launcher") 
                    && !packageName.equals("com.sec.android.app.easylauncher") 
                    && !packageName.equals("com.htc.launcher")) {
                infoList.remove(i);
            }
        }
        
        // 去除包名重复的
        for (int i = 0; i<infoList.size(); i++) {
            // Scans from the end down toward i, so removals never disturb indices still to be
            // checked; the first entry of each package survives.
            for (int j = infoList.size() - 1; j > i; --j) {
                if (infoList.get(i).activityInfo.packageName.equals(
                        infoList.get(j).activityInfo.packageName)) {
                    infoList.remove(j);
                }
            }
        }
        
        // 去除没有收藏夹的
        for (int i = infoList.size() - 1; i >= 0; --i) {
            // countApps returns 0 on any query failure, so a launcher whose provider cannot be
            // read is dropped as well.
            if (countFavorites(infoList.get(i)) == 0) {
                infoList.remove(i);
            }
        }

        return infoList;
    }
    
    private static int countFavorites(ResolveInfo resolveInfo) {
        return countApps(getFavoritesUri(resolveInfo.activityInfo.packageName)
                , resolveInfo.activityInfo.packageName);
    }
    
    /**
     * Returns the top-level folder rows (itemType 2 or 3, container -100, appWidgetId -1) with
     * their apps attached. If reading fails, the error is logged, and the folders read before the
     * failure are still returned and filled.
     */
    public static ArrayList<FolderEntry> queryFolders(
            Context context, Uri uri, String packageName) {
        Logger.logTagged("HomeMigrate", "queryLauncherFolders");
        ArrayList<FolderEntry> folders = new ArrayList<FolderEntry>();
        
        Cursor c = null;
        
        try {
            String selection = null;
            if (packageName.equals("com.htc.launcher")) {
                selection = new StringBuilder()
                    .append(" appWidgetId = -1")
                    .append(" and (itemType = 2 or itemType = 3)")
                    .append(" and container  = -100 ")
                    .append(" and workspace_id = 0")
                    .toString();
            } else {
                selection = new StringBuilder()
                    .append(" appWidgetId = -1")
                    .append(" and (itemType = 2 or itemType = 3)")
                    .append(" and container  = -100 ")
                    .toString();
            }     
            
            c = context.getContentResolver().query(
                    uri, null, selection, null, null);

            final int idIndex = c.getColumnIndexOrThrow("_id");
            final int titleIndex = c.getColumnIndexOrThrow("title");
            
            if(c.moveToFirst()) {
                do {                
                    FolderEntry item = new FolderEntry();
                    item.folderId = c.getString(idIndex);
                    item.title = c.getString(titleIndex);
                    Logger.logTagged("HomeMigrate", "folder title:" + item.title);
                    folders.add(item);
                } while(c.moveToNext());
            }
        } catch (Exception e) {
            Logger.logError("HomeMigrate", "Qurey folders num error! e:" + e.toString(), e);
        } finally {
            if (c != null) {
                c.close();
            }    
        }
        
        int folderNum = folders.size();
        // Runs after the folder cursor is closed; each folder's _id string is parsed and unboxed
        // to the int container id that queryApps expects.
        for (int i = 0; i < folderNum; i++) {
            folders.get(i).apps =  queryApps(
                    context, uri, Integer.valueOf(folders.get(i).folderId),packageName);
        }
        
        return folders;
    }
    
    
    /**
     * containerId chooses the rows: -1 reads container -100 rows whose cell lies in 0 to 3 and
     * whose span lies in 1 to 4, a positive id reads the rows of that container, and 0 or any
     * other negative returns an empty list without a query. Rows from other home packages, from
     * packages starting with app.selravio.launcher or app.theme, or from the gallery package are
     * skipped, and repeated rows are kept once.
     */
    public static ArrayList<AppEntry> queryApps(Context context, Uri uri, int containerId, String packageName) {
        Logger.logTagged("HomeMigrate", "queryLauncherApps :" + uri + ", packageName:" + packageName);
        ArrayList<AppEntry> appList = new ArrayList<AppEntry>();
        Cursor c = null;
        try {
            String selection = " appWidgetId = -1" 
                + " and (itemType = 0 or itemType =1)" 
                + " and (container = " + containerId + ") ";
            
            String selectionIgnoreWorkspace = new StringBuilder()
                .append(" appWidgetId = -1" )
                .append(" and (itemType = 0 or itemType =1)")
                .append(" and (container = -100)")
                .append(" and (cellX >= 0 and cellX < 4)")
                .append(" and (cellY >=0 and cellY < 4)")
                .append(" and (spanX > 0 and spanX < 5)")
                .append(" and (spanY > 0 and spanY < 5) ")
                .toString();
            
            if (packageName.equals("com.htc.launcher")) {
                selection += " and workspace_id = 0";
                selectionIgnoreWorkspace += " and workspace_id = 0";
            }
            
            if (containerId == -1) {
                c = context.getContentResolver().query(uri, null,
                        selectionIgnoreWorkspace, null, null);
            } else if (containerId > 0) { // 大于0为文件夹类型
                c = context.getContentResolver().query(uri, null,
                        selection, null, null);
            } else {
                return appList;
            }
            
            // 找出别的home包名
            ArrayList<String> processedPkgs = PackageUtils.queryHomePackageNames(context.getPackageManager());
            
            final int intentIndex = c.getColumnIndexOrThrow("intent");
            final int titleIndex = c.getColumnIndexOrThrow("title");
            if(c.moveToFirst()) {
                do {                
                    AppEntry item = new AppEntry();
                    // Intent.parseUri below can throw URISyntaxException, which ends the whole
                    // loop through the catch while keeping the rows already collected.
                    item.intent = c.getString(intentIndex);
                    
                    // intent解析出包名
                    Intent intent = Intent.parseUri(item.intent, 0);
                    String pkg = intent.getPackage();
                    // The package comes from the intent's package first and from its component
                    // second; a row with neither is skipped, and continue inside this do-while
                    // still advances through moveToNext.
                    if (TextUtils.isEmpty(pkg)) {
                        if (intent.getComponent() == null) {
                            continue;
                        }
                        pkg = intent.getComponent().getPackageName();
                    }
                    
                    item.title = c.getString(titleIndex);
                    
                    Logger.logTagged("HomeMigrate", "intent:" + item.intent + ", title:" + item.title
                            + ", pkg:" + pkg);
                    // 去除其他home app
                    if (processedPkgs.contains(pkg)
                            || pkg.startsWith("app.selravio.launcher")
                            || pkg.startsWith("app.theme")
                            || pkg.equals("com.sec.android.gallery3d")) {
                        Logger.logTagged("HomeMigrate", "is launcher");
                    } else {                    
                        // Duplicates need an equal intent string and an equal title, so the same
                        // intent stored under two titles is kept twice.
                        if (!containsApp(appList, item)) {
                            appList.add(item);
                        } else {
                            Logger.logTagged("HomeMigrate", "contained");
                        }
                    }
                } while(c.moveToNext());
            }
        } catch (Exception e) {
            Logger.logError("HomeMigrate", "Qurey apps num error! e:" + e.toString(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }    
        return appList;
    }
    
    private static boolean containsApp(ArrayList<AppEntry> appList, AppEntry newEntry) {
        for (AppEntry item : appList) {
            if (item.intent.equals(newEntry.intent)
                    && item.title.equals(newEntry.title)) {
                return true;
            }
        }
        
        return false;
    }
    
    
    /**
     * Adds up two queries: top-level rows of itemType 0 to 3 whose cell is within 0 to 3 and whose
     * span is within 1 to 4, plus app rows inside any container above 0. Example: 5 matching
     * top-level rows and 7 rows inside folders give 12. On an exception the count reached so far
     * is returned, which is 0 if the first query fails.
     */
    private static int countApps(Uri uri, String packageName) {
        Logger.logTagged("HomeMigrate", "Qurey apps num uri:" + uri + ", packageName:" + packageName);
        Context context = LauncherApp.getInstance();
        int appCount = 0;
        Cursor c = null;
        try {
            String selection = " appWidgetId = -1" 
                + " and container = -100" 
                + " and (itemType = 0 or itemType = 1 or itemType = 2 or itemType = 3)"
                + " and (cellX >= 0 and cellX < 4)"
                + " and (cellY >=0 and cellY < 4)"
                + " and (spanX > 0 and spanX < 5)"
                + " and (spanY > 0 and spanY < 5) ";
                
            String folderFilter = " appWidgetId = -1" 
                + " and container > 0" 
                + " and (itemType = 0 or itemType = 1) ";

            // The HTC variants are the same two filters with workspace_id = 0 appended.
            if ("com.htc.launcher".equals(packageName)) {
                selection = new StringBuilder()
                    .append(" appWidgetId = -1")
                    .append(" and container = -100")
                    .append(" and (itemType = 0 or itemType = 1 or itemType = 2 or itemType = 3)")
                    .append(" and (cellX >= 0 and cellX < 4)")
                    .append(" and (cellY >=0 and cellY < 4)")
                    .append(" and (spanX > 0 and spanX < 5)")
                    .append(" and (spanY > 0 and spanY < 5) ")
                    .append(" and workspace_id = 0")
                    .toString();

                folderFilter =  new StringBuilder()
                    .append(" appWidgetId = -1")
                    .append(" and container > 0")
                    .append(" and (itemType = 0 or itemType = 1) ")
                    .append(" and workspace_id = 0")
                    .toString();
            }
            c = context.getContentResolver().query(
                    uri, null, selection, null, null);
            
            if (c != null) {
                appCount += c.getCount();
                c.close();
                // Set to null so the finally block does not close the first cursor again when the
                // second query returns null or throws.
                c = null;
            }
                        
            c = context.getContentResolver().query(
                    uri, null, folderFilter, null, null);
            if (c != null) {
                appCount+= c.getCount();
            }
        } catch (Exception e) {
            Logger.logError("HomeMigrate", "Qurey apps num error!", e);
        } finally {
            if (c != null) {
                c.close();
            }    
        }
        
        Logger.logTagged("HomeMigrate", "Qurey apps num :" + appCount);
        return appCount;
    }
}
