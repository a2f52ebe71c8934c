/*
 * Turns any broadcast it receives into a DialogUtils activity start in a new task, carrying over
 * every extra of the incoming intent.
 */
package app.selravio.launcher.widgetdiy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.selravio.launcher.utils.DialogUtils;

public class WidgetClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent in = new Intent(context, DialogUtils.class);
        in.putExtras(intent);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
    }
}
