package app.selravio.launcher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import unnamed.ActivityStartUtils;

/**
 * The remove-ads screen: ads go away only when the Prime package is installed, so the button
 * opens that package's store page.
 */
public class RemoveADsActivity extends Activity implements View.OnClickListener {
    private static final String PRIME_PACKAGE = "app.selravio.launcher.prime";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);
        findViewById(R.id.btn_get_prime).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActivityStartUtils.openMarketPageWithReferrer(PRIME_PACKAGE, "remove_ads");
        finish();
    }
}
