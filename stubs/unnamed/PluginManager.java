// Stand-in for the dynamic-load-apk library's plugin manager (com.ryg.dynamicload,
// DLPluginManager), which no registry serves. It keeps theme APK files that are not installed
// (plugins): a plugin's package info and resources are loaded through the Android API
// (PackageManager.getPackageArchiveInfo and getResourcesForApplication on the APK file). Plugin
// code is not loaded: launchPlugin starts the named activity as a plain intent.
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.ryg.dynamicload.internal.DLIntent;

import java.io.File;
import java.util.HashMap;

public class PluginManager {
    private static final String TAG = "PluginManager";

    private static PluginManager sInstance;

    private final Context mContext;
    /** APK file that isPluginInstalled looks at for a package it does not know yet. */
    private String mPluginPath;
    /** package name -> APK path of each plugin seen */
    private final HashMap<String, String> mInstalled = new HashMap<String, String>();
    private final HashMap<String, PluginInfo> mLoaded = new HashMap<String, PluginInfo>();

    private PluginManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PluginManager(context);
        }
        return sInstance;
    }

    public synchronized void setPluginPath(String path) {
        mPluginPath = path;
    }

    /**
     * Whether an APK file of the package is known: loaded before, or the file at the plugin path
     * holds it.
     */
    public synchronized boolean isPluginInstalled(String packageName) {
        if (packageName == null) {
            return false;
        }
        String path = mInstalled.get(packageName);
        if (path != null && new File(path).isFile()) {
            return true;
        }
        if (mPluginPath != null && new File(mPluginPath).isFile()) {
            PackageInfo info = readPackageInfo(mPluginPath);
            if (info != null && packageName.equals(info.packageName)) {
                mInstalled.put(packageName, mPluginPath);
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isPluginLoaded(String packageName) {
        return mLoaded.containsKey(packageName);
    }

    /**
     * Loads the APK file's package info and resources; null when it is no readable APK.
     */
    public synchronized PluginInfo loadPlugin(String apkPath) {
        PackageInfo info = readPackageInfo(apkPath);
        if (info == null) {
            Logger.logWarning(TAG, "not a plugin apk: " + apkPath);
            return null;
        }
        try {
            Resources res = mContext.getPackageManager().getResourcesForApplication(info.applicationInfo);
            PluginInfo plugin = new PluginInfo(info, res);
            mInstalled.put(info.packageName, apkPath);
            mLoaded.put(info.packageName, plugin);
            return plugin;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logTaggedError(TAG, "load plugin resources failed: " + apkPath, e);
            return null;
        }
    }

    /**
     * The loaded plugin; a known plugin that is not loaded is loaded first. Null when unknown.
     */
    public synchronized PluginInfo getPlugin(String packageName) {
        PluginInfo plugin = mLoaded.get(packageName);
        if (plugin == null && isPluginInstalled(packageName)) {
            plugin = loadPlugin(mInstalled.get(packageName));
        }
        return plugin;
    }

    /**
     * Drops the loaded resources; the plugin stays known and is loaded again when asked for.
     */
    public synchronized void unloadPlugin(String packageName) {
        mLoaded.remove(packageName);
    }

    public void launchPlugin(Context context, DLIntent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.logTaggedError(TAG, "no activity for plugin " + intent.getComponent(), e);
        }
    }

    private PackageInfo readPackageInfo(String apkPath) {
        PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        return info;
    }
}
