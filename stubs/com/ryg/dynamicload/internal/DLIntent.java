// Stand-in for the dynamic-load-apk library's DLIntent (com.ryg.dynamicload), which no registry
// serves: an intent naming a plugin's package and activity class.
package com.ryg.dynamicload.internal;

import android.content.ComponentName;
import android.content.Intent;

public class DLIntent extends Intent {

    public DLIntent(String pluginPackage, String pluginClass) {
        setComponent(new ComponentName(pluginPackage, pluginClass));
    }
}
