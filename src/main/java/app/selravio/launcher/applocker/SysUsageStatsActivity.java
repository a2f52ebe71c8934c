package app.selravio.launcher.applocker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.selravio.launcher.R;

/**
 * A tip screen shown over the usage access settings, telling the user to allow this app. A tap
 * anywhere closes it.
 */
public class SysUsageStatsActivity extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sys_usage_stats);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        findViewById(R.id.lyt_container).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

}
