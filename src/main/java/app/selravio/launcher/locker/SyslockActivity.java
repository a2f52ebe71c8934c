/*
 * Shows one of two tips, depending on whether SystemLockUtils reports any system lock as enabled,
 * and closes when its container is tapped.
 */
package app.selravio.launcher.locker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.selravio.launcher.R;

import unnamed.SystemLockUtils;

public class SyslockActivity extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_locker_syslock);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Any tap on the container dismisses the screen.
        findViewById(R.id.lyt_container).setOnClickListener(this);

        TextView tipsView = (TextView) findViewById(R.id.txt_tips);
        tipsView.setText(SystemLockUtils.isAnyLockEnabled(this)
                ? R.string.locker_syslock_tips_has_secure : R.string.locker_syslock_tips_no_secure);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

}
