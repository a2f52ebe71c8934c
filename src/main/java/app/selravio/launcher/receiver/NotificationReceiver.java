/*
 * Turns a featured-content broadcast into a status bar notification that opens the theme screen on
 * a chosen tab. The broadcast's red dot counts decide whether anything is shown and which tab
 * opens. Its request code serves as the pending intent request code and the notification id, and
 * selects the fallback text.
 */
package app.selravio.launcher.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.apk.RedDot;
import app.selravio.launcher.theme.ui.ThemeActivity;

import unnamed.Analytics;
import unnamed.Logger;
import android.support.v4.app.NotificationCompat;

/**
 * 
 * 接收通知广播
 * 
 *
 */
public class NotificationReceiver extends BroadcastReceiver {

    private final static String TAG = "NotificationReceiver";

    /**
     * Set from the broadcast before the builder runs, because the fallback title and message read
     * it; the value 2 picks icon pack text.
     */
    private int requestCode;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("app.selravio.launcher.action.theme.featured.NEW".equals(intent.getAction())) {
            showNotification(context, intent);
        }
    }

    /**
     * 
     * 显示通知
     * @param context
     * @param intent
     */
    private void showNotification(Context context, Intent intent) {
        RedDot dots = intent.getParcelableExtra("dots");
        // A missing dot payload or a zero desktop count only logs and shows nothing.
        if (dots != null && dots.getDeskTopDotsNum() != 0) {
            requestCode = intent.getIntExtra("requestCode", 0);

            String nTitle = intent.getStringExtra("title");
            String nMessage = intent.getStringExtra("message");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.cobo_theme)
                    .setContentTitle(TextUtils.isEmpty(nTitle) ? getNotificationTitle(context)
                            : nTitle).setContentText(
                            TextUtils.isEmpty(nMessage) ? getNotificationMessage(context)
                                    : nMessage)
                    .setAutoCancel(true);

            Intent i = new Intent(context, ThemeActivity.class);
            // type: 1:featured, 2:hot, 3:new, 4: icon, 5: hoticon
            int type = 1;
            // Featured tabs are checked in the order new, featured, hot, falling back to new; any
            // icon pack count then overrides them. For example, a feature count of 2 with an icon
            // pack hot count of 1 gives 1, then 5.
            if (dots.getFeatureNewDotsNum() > 0) {
                type = 3;
            } else if (dots.getFeatureDotsNum() > 0) {
                type = 1;
            } else if (dots.getFeatureHotDotsNum() > 0) {
                type = 2;
            } else {
                type = 3;
            }
            if (dots.getIconPackAllDotsNum() > 0) {
                type = 4;
            } else if (dots.getIconPackHotDotsNum() > 0) {
                type = 5;
            }
            i.putExtra("from", "notification");
            i.putExtra("to", type);

            // FLAG_UPDATE_CURRENT lets a later broadcast with the same request code replace the
            // extras of the existing pending intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            NotificationManager nToMgr = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Reusing the request code as the id replaces any notification already shown under it.
            nToMgr.notify(requestCode, builder.build());
            Analytics.sendScreen("act_show_new_theme_notify", false);
        } else {
            Logger.logTagged(TAG, "onReceive dots=" + (dots == null ? "null" : dots));
        }
    }

    private String getNotificationTitle(Context context) {
        if (requestCode == 2) {
            return context.getResources().getString(R.string.notification_new_iconpack_title);
        }
        return context.getResources().getString(R.string.notification_new_featured_title);
    }

    private String getNotificationMessage(Context context) {
        if (requestCode == 2) {
            return context.getResources().getString(R.string.notification_new_iconpack_message);
        }
        return context.getResources().getString(R.string.notification_new_featured_context);
    }
}
