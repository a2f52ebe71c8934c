// Stand-in for the plugin package record of the dynamic-load-apk library (com.ryg.dynamicload,
// DLPluginPackage), which no registry serves: what PluginManager keeps of a loaded plugin APK.
package unnamed;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

public class PluginInfo {
    public final PackageInfo packageInfo;
    public final Resources resources;
    public final AssetManager assetManager;

    public PluginInfo(PackageInfo packageInfo, Resources resources) {
        this.packageInfo = packageInfo;
        this.resources = resources;
        this.assetManager = resources.getAssets();
    }
}
