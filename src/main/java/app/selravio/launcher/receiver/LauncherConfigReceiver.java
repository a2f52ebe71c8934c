/*
 * Applies the configuration bundle carried by the launcher config broadcast to launcher
 * preferences and ignores other actions.
 */
package app.selravio.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.LauncherPrefs;

public class LauncherConfigReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("app.selravio.launcher.ACTION_LAUNCHER_CONFIG".equals(action)) {
            // getBundleExtra yields null when the extra is absent, and that null is passed on
            // unchanged.
            Bundle extras = intent.getBundleExtra("launcher_config");
            LauncherPrefs.applyLauncherConfig(context, extras);
        }
    }
}
