/*
 * Keeps an in-memory list of launchable activities and records how it changes as packages are
 * added, removed or updated. Each change edits items and also appends the affected entries to
 * newItems, removedItems or updatedItems, so a caller can read those deltas and then call clear(),
 * which empties items as well. Package operations first ask PackageManager for the package's
 * MAIN/LAUNCHER activities through queryLauncherActivities, then pass new entries through addItem,
 * which applies the optional filter and drops duplicate components. The IconCache given to the
 * constructor is handed to every new AppInfo2 and is told to drop icons for removed or changed
 * components.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class AppListManager {
    
    /**
     * The current entries; the three delta lists below only grow until clear() resets all four.
     */
    public ArrayList<AppInfo2> items = new ArrayList<AppInfo2>(42);
    public ArrayList<AppInfo2> newItems = new ArrayList<AppInfo2>(42);
    public ArrayList<AppInfo2> removedItems = new ArrayList<AppInfo2>();
    public ArrayList<AppInfo2> updatedItems = new ArrayList<AppInfo2>();    
    
    private IconCache callback;
    private ComponentFilter filter;
    
    public AppListManager(IconCache callback, ComponentFilter filter) {
        this.callback = callback;
        this.filter = filter;
    }
    
    /**
     * Adds the entry to both items and newItems unless the filter rejects its componentName or an
     * entry with an equal componentName is already present; a null filter accepts everything.
     * Adding the same component twice leaves one entry and one newItems record.
     */
    public void addItem(AppInfo2 item) {
        if(null != filter && !filter.accept(item.componentName)) {
            return;
        }        
        final boolean contains = containsComponent(items, item.componentName);
        if(contains) {   
            // 之前已经加过
            return;
        }
        items.add(item);
        newItems.add(item);
    }
    
    public void clear() {
        items.clear();
        newItems.clear();
        removedItems.clear();
        updatedItems.clear();               
    }
    
    /**
     * Adds one entry per launcher activity of the package, each flagged isNew; a package with no
     * launcher activity adds nothing.
     */
    public void addPackage(Context context, String packageName) {
        final List<ResolveInfo> appsList = queryLauncherActivities(context, packageName);
        if (appsList.size() > 0) {              
            for (ResolveInfo item : appsList) {
                AppInfo2 info = new AppInfo2(context.getPackageManager(), item, callback, null);
                info.isNew = true;
                addItem(info);
            }                                
        }  
    }
    
    /**
     * Same as the two-argument form, except that isNewInstall sets the isNew flag instead of true.
     */
    public void addPackage(Context context, String packageName, boolean isNewInstall) {
        final List<ResolveInfo> appsList = queryLauncherActivities(context, packageName);
        if (appsList.size() > 0) {              
            for (ResolveInfo item : appsList) {
                AppInfo2 info = new AppInfo2(context.getPackageManager(), item, callback, null);
                info.isNew = isNewInstall;
                addItem(info);
            }                                
        }  
    }    
    
    /**
     * Matches on each entry's intent component rather than on item.componentName, and clears the
     * whole icon cache afterwards instead of removing single icons.
     */
    public void removePackage(String packageName) {
        List<AppInfo2> items = this.items;
        
        // Walks backwards so that remove(i) never shifts an entry that has not been visited yet.
        for(int i = items.size() - 1; i >= 0; --i) {
            final AppInfo2 item = items.get(i);
            final ComponentName componentName = item.intent.getComponent();
            if(null != componentName) {
                if(packageName.equals(componentName.getPackageName())) {
                    removedItems.add(item);                                  
                    items.remove(i);
                }   
            }      
        }  
        
        callback.clearCache();
    }
    
    /**
     * Brings the list in line with the package's current launcher activities. Example: items hold
     * pkg/.Main and pkg/.Old and the query returns .Main and .New; the first pass removes .Old,
     * the second refreshes .Main into updatedItems and adds .New through addItem, so it lands in
     * newItems without isNew being set here.
     */
    public void updatePackage(Context context, String packageName) {
        final List<ResolveInfo> appsList = queryLauncherActivities(context, packageName);
        
        if (appsList.size() > 0) {
            // 先从list里面删除
            for(int i = items.size() - 1; i >= 0; --i) {
                final AppInfo2 item = items.get(i);
                final ComponentName componentName = item.intent.getComponent();
                if(null != componentName) {
                    if(packageName.equals(componentName.getPackageName())) {
                        boolean needRemove = false;
                        
                        // Only the class name is compared, because the package already matched
                        // above.
                        if(!containsClass(appsList, componentName)) {
                            needRemove = true;
                        }
                        
                        if(needRemove) {
                            removedItems.add(item);    
                            callback.removeIcon(componentName);
                            items.remove(i);
                        }
                    }   
                }      
            }
            
            // 更新或者添加item
            for (int i = 0, size = appsList.size(); i < size; i++) {
                ResolveInfo info = appsList.get(i);
                
                // Looks up by the intent's component, so an entry kept by the first pass is
                // refreshed rather than added a second time.
                final AppInfo2 item = findItem(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                if(item == null) {
                    final AppInfo2 newItem = new AppInfo2(context.getPackageManager(), info, callback, null);
                    addItem(newItem);
                } else {
                    // The old icon is dropped before applyToItem rebuilds the entry from the fresh
                    // ResolveInfo.
                    callback.removeIcon(item.componentName);
                    callback.applyToItem(item, info, null);
                    updatedItems.add(item);
                }                                               
            }
        }
        else {
            // 如果已经获得不到ResolveInfo了，只能从列表里遍历，删除
            for(int i = items.size() - 1; i >= 0; --i) {
                final AppInfo2 item = items.get(i);
                final ComponentName componentName = item.intent.getComponent();
                if(null != componentName) {
                    if(packageName.equals(componentName.getPackageName())) {                        
                        removedItems.add(item);    
                        callback.removeIcon(componentName);
                        items.remove(i);
                    }   
                }      
            }
        }
    }   
    
    /**
     * Returns one ResolveInfo per MAIN/LAUNCHER activity of the package, or an empty list in place
     * of null so callers can test size() directly.
     */
    public static List<ResolveInfo> queryLauncherActivities(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);    
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);
        
        // 如果这个包有多个ResoveInfo。这里返回多个item
        List<ResolveInfo> appsList = packageManager.queryIntentActivities(mainIntent, 0);   
        if(null == appsList) {
            appsList = new ArrayList<ResolveInfo>();
        } 
        return appsList;
    }
    
    private static boolean containsClass(List<ResolveInfo> appsList, ComponentName componentName) {
        final String className = componentName.getClassName();
        for(ResolveInfo resolveInfo : appsList) {
            if(resolveInfo.activityInfo.name.equals(className)) {
                return true;
            }
        }   
        return false;
    }
    
    /**
     * Entries whose componentName is null never match.
     */
    private static boolean containsComponent(ArrayList<AppInfo2> items, ComponentName componentName) {
        for (int i = 0, size = items.size(); i < size; i++) {    
            final AppInfo2 appInfo = items.get(i);
            if(null != appInfo.componentName) {
                if(appInfo.componentName.equals(componentName)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Returns the first entry whose intent component has both the package and the class name, or
     * null.
     */
    private AppInfo2 findItem(String packageName, String className) {
        for(AppInfo2 item : items) {
            final ComponentName cn = item.intent.getComponent();
            if(null != cn && packageName.equals(cn.getPackageName()) && className.equals(cn.getClassName())) {
                return item;
            }
        }
        
        return null;
    }        
}
