/*
 * Stands in for Google Analytics' install-campaign receiver (Play services analytics, which no
 * registry serves). Nothing is sent: the referrer it is handed is only written to the debug log.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Analytics", "campaign " + intent.getStringExtra("referrer"));
    }
}
