/*
 * Opens a screen listing the DIY themes saved on the device by placing a HistoryFragment into a
 * single fragment host layout.
 */
package app.selravio.launcher.widgetdiy;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import app.selravio.launcher.R;

/**
 * The DIY themes saved on this device (HistoryFragment).
 */
public class HistoryActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // Skipped on recreation, when the fragment manager restores the fragment it already holds.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_host, new HistoryFragment())
                    .commit();
        }
    }
}
