/*
 * Welcome screen that binds to the theme service when it is created and replays its splash and
 * button animations on every resume. When Start or Back is pressed, it asks the bound service to
 * launch the launcher package and then finishes. The remote interface is known only after
 * onBindSuccess, so a press before binding completes just finishes. The binding is released in
 * onDestroy.
 */
package app.selravio.launcher;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import app.selravio.launcher.theme.service.ServiceConnector;

import unnamed.PrimeAppChecker;
import unnamed.RemoteLauncher;

public class GuideActivity extends Activity implements View.OnClickListener,
        ServiceConnector.BindCallback {

    private final String tag = getClass().getSimpleName();

    private View         splashLayout;
    private Button       startButton;

    private Animation    splashAnimation;
    private Animation    buttonAnimation;

    private ServiceConnector serviceConnector;
    private RemoteLauncher   themeService;
    private TextView         logoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        serviceConnector = ServiceConnector.getIns(LauncherApp.getInstance());
        serviceConnector.bind(this);

        // The activity's animation resources
        splashAnimation = AnimationUtils.loadAnimation(this, R.anim.guide_step0_splash);
        buttonAnimation = AnimationUtils.loadAnimation( this, R.anim.guide_step0_button);
    }

    @Override
    public void onContentChanged() {
        // Runs from setContentView, so the views exist before onResume animates them.
        splashLayout = findViewById(R.id.lyt_splash);
        logoText = (TextView)findViewById(R.id.txt_logo);
        // The prime variant shows its own application name.
        if (PrimeAppChecker.getInstance().isPrimeInstalled()) {
            logoText.setText(R.string.application_prime_name);
        }
        startButton = (Button) findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startEntryAnimations();
    }

    private void startEntryAnimations() {

        splashLayout.startAnimation(splashAnimation);
        startButton.startAnimation(buttonAnimation);
    }

    @Override
    protected void onDestroy() {
        serviceConnector.unbind();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back skips the default behaviour; it launches the launcher package and finishes.
        launchPackageAndFinish("app.selravio.launcher");
    }

    @Override
    public void onBindSuccess() {
        themeService = serviceConnector.getService();
    }

    @Override
    public void onClick(View v) {
        // The Start button shares the Back path.
        if (v.getId() == R.id.btn_start) {
            onBackPressed();
        }
    }

    private void launchPackageAndFinish(String pkgName) {
        // A RemoteException from the call is printed, and finish still happens.
        if (null != themeService) {
            try {
                themeService.launchApp(pkgName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
