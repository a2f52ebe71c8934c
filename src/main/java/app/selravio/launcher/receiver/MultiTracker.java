/*
 * Classifies the install referrer broadcast into one acquisition channel, stores that channel in
 * launcher preferences and reports it to the channel tracker, the analytics helpers and the
 * reporter. The same broadcast is first forwarded to the Google Analytics campaign receiver so its
 * campaign tracking still happens. When the debug flag is set, all of this is skipped.
 */
package app.selravio.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import unnamed.Analytics;
import unnamed.ChannelTracker;
import unnamed.DebugFlags;
import unnamed.LauncherPrefs;
import unnamed.Reporter;

public class MultiTracker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // With the debug flag set, neither the campaign receiver nor any channel record sees the
        // broadcast.
        if (DebugFlags.DEBUG) {
            return;
        }
        // tracker google
        CampaignTrackingReceiver mCampaignTrackingReceiver = new CampaignTrackingReceiver();
        mCampaignTrackingReceiver.onReceive(context, intent);

        // classify the install referrer
        String referrer = intent.getStringExtra("referrer");
        // The raw referrer goes to the reporter before classification, even when it is null or
        // empty.
        Reporter.setChannel(referrer, "");
        if (TextUtils.isEmpty(referrer)) {
            LauncherPrefs.setChannel(context, "org");
            ChannelTracker.track("org");
            Analytics.reportReferrerWithValue("org", null);
            Reporter.send(context, "in_org");
        } else if (referrer.startsWith("af_tranid")) {
            LauncherPrefs.setChannel(context, "appsflyer");
            ChannelTracker.track("appsflyer");
            Analytics.reportReferrerWithValue("appsflyer", null);
            Reporter.send(context, "in_af");
        } else if (referrer.startsWith("mat_click_id")) {
            LauncherPrefs.setChannel(context, "mat");
            ChannelTracker.track("mat");
            Analytics.reportReferrerWithValue("mat", null);
            Reporter.send(context, "in_mat");
        } else if (referrer.startsWith("utm_source")) {
            // "utm_source=" is 11 characters, so substring(11) keeps only its value; for
            // "utm_source=abc&utm_medium=x" the campaign becomes "abc" and lands in the theme
            // channel. A referrer of 11 characters or fewer records no channel at all.
            if (referrer.length() > 11) {
                String camp = referrer.substring(11);
                int end = camp.indexOf('&');
                if (end >= 0) {
                    camp = camp.substring(0, end);
                }
                if (camp.equals("coboiconpack")) {
                    LauncherPrefs.setChannel(context, "iconpack");
                    ChannelTracker.track("iconpack");
                    Analytics.reportReferrerWithValue("iconpack", null);
                    Reporter.send(context, "in_icon");
                } else {
                    LauncherPrefs.setChannel(context, "theme");
                    ChannelTracker.track("theme");
                    Analytics.reportReferrerWithValue("theme", camp);
                    Reporter.send(context, "in_theme", camp);
                }
            }
        } else {
            // Unrecognised referrers are reported in full instead of as a channel value.
            LauncherPrefs.setChannel(context, "others");
            ChannelTracker.track("others");
            Analytics.reportReferrer(referrer);
            Reporter.send(context, "in_others");
        }
    }

}
