/*
 * Starts the launcher activity for any broadcast it receives, without checking the action.
 */
package app.selravio.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.selravio.launcher.Launcher;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        launchLauncher(context);
    }

    private void launchLauncher(Context context) {
        Intent intent = new Intent(context, Launcher.class);
        // A receiver's context is not an activity, so starting one from it needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
