package app.selravio.launcher.widgetdiy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.service.ServiceConnector;

import unnamed.BackKeyFragment;
import unnamed.KeyBackHandler;
import unnamed.Logger;
import unnamed.OnThemeActionListener;
import unnamed.RemoteLauncher;
import unnamed.ThemeApplyFragment;

/**
 * Shows a DIY theme before it is applied (ThemeApplyFragment), with the connection to the
 * launcher's remote service that the fragment asks for. "from" tells where it was opened:
 * 1 an online theme list, 2 a new theme from the assort list, 5 a saved one from the history.
 * Applying goes through the remote service, as DiyActivity's save does, and returns to the
 * launcher; the back key goes to the fragment first.
 */
public class DiyThemeApplyActivity extends FragmentActivity implements OnThemeActionListener,
        KeyBackHandler {

    private static final String TAG = "DiyThemeApplyActivity";

    public ServiceConnector serviceConnection;
    private BackKeyFragment backKeyFragment;

    public static void start(Context context, String themeJson, int from) {
        Intent intent = new Intent(context, DiyThemeApplyActivity.class);
        intent.putExtra("data", themeJson);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceConnection = ServiceConnector.getIns(this);
        serviceConnection.bind(null);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_host, ThemeApplyFragment.newInstance(
                            getIntent().getIntExtra("from", 0), getIntent().getStringExtra("data")))
                    .commit();
        }
    }

    @Override
    public void setBackKeyFragment(BackKeyFragment fragment) {
        backKeyFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        // a running download asks first whether to cancel it
        if (backKeyFragment == null || !backKeyFragment.handleBackKey()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onApplyTheme(String folderName, int from) {
        RemoteLauncher launcher = serviceConnection.getService();
        if (launcher == null) {
            return;
        }
        try {
            launcher.launchApp(folderName);
        } catch (RemoteException e) {
            Logger.logError(TAG, null, e);
            return;
        }
        Intent home = new Intent("app.selravio.launcher.action.MAIN");
        home.setPackage(getPackageName());
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
        finish();
    }
}
