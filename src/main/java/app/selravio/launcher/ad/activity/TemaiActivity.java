/*
 * Logs a screen event, passes a web address to Utils.openUrl, then finishes at once without
 * showing anything itself.
 */
package app.selravio.launcher.ad.activity;

import android.app.Activity;
import android.os.Bundle;

import unnamed.Analytics;
import unnamed.Utils;

public class TemaiActivity extends Activity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.sendScreen("act_click_temai",false);
        Utils.openUrl(this, "http://temai.m.taobao.com/?pid=YOUR_PID");
        finish();
    }
}
