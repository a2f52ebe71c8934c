/*
 * Any broadcast delivered here, whatever its action, opens TestActivity; the new-task flag is
 * needed because a receiver's context is not an Activity.
 */
package app.selravio.launcher.widgetdiy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.selravio.launcher.TestActivity;

public class SecretReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent testIntent = new Intent(context, TestActivity.class);
        testIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(testIntent);
    }
}
