/*
 * Lets the user choose the locker type (none, swipe, password or pattern) and chains
 * PasswordActivity and PatternActivity through request codes to reach it. When a password or
 * pattern lock is active, any change first launches the matching verifier, using pendingMode as
 * its request code. This lets onActivityResult know which change was asked for once verification
 * returns. Each path in onActivityResult ends in applyLockType, which stores the type, syncs the
 * radio buttons and notifies LockerService. A separate row opens the system's set-password screen
 * and then shows SyslockActivity.
 */
package app.selravio.launcher.locker;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import app.selravio.launcher.R;

import java.lang.ref.WeakReference;

import unnamed.Analytics;
import unnamed.LockerPrefs;

public class SettingsActivity extends Activity implements View.OnClickListener {

    /**
     * The checked button is set by code from the stored type, so a click whose flow is later
     * cancelled is undone by reapplying the saved type.
     */
    RadioGroup styleGroup;

    private Handler handler;
    /**
     * Request code for the verifier, naming the change waiting behind verification: 0 none, 1
     * swipe, 2 password, 4 pattern.
     */
    private int pendingMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only used here to delay the SyslockActivity launch.
        this.handler = new SettingsHandler(this);

        setContentView(R.layout.activity_locker_settings);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        findViewById(R.id.imb_back_title).setOnClickListener(this);

        styleGroup = (RadioGroup) findViewById(R.id.rdg_locker_style);
        findViewById(R.id.rdo_locker_none).setOnClickListener(this);
        findViewById(R.id.rdo_locker_swipe).setOnClickListener(this);
        findViewById(R.id.rdo_locker_password).setOnClickListener(this);
        findViewById(R.id.rdo_locker_pattern).setOnClickListener(this);

        findViewById(R.id.lyt_disable_syslock).setOnClickListener(this);

        // Passing the stored type re-validates it and checks the matching radio button on first
        // display.
        applyLockType(LockerPrefs.getLockerType(this));
    }

    // Request codes: 0 none, 1 swipe, 2 password (after verify), 3 new password,
    // 4 pattern (after verify), 5 new pattern, 6 backup password for the pattern.
    // Lock types: 0 none, 1 swipe, 2 password, 3 pattern.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // On any non-OK result the stored type is reapplied, which moves the radio button
                // back to what is actually saved.
                if (resultCode == RESULT_OK) applyLockType(0);
                else applyLockType(LockerPrefs.getLockerType(this));
                break;
            case 1:
                if (resultCode == RESULT_OK) applyLockType(1);
                else applyLockType(LockerPrefs.getLockerType(this));
                break;
            case 2:
                // A verified switch to password still needs the new password, so request 3
                // follows.
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, PasswordActivity.class);
                    intent.putExtra("password_purpose", 1);
                    startActivityForResult(intent, 3);
                } else
                    applyLockType(LockerPrefs.getLockerType(this));
                break;
            case 3:
                if (resultCode == RESULT_OK) applyLockType(2);
                else applyLockType(LockerPrefs.getLockerType(this));
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, PatternActivity.class);
                    intent.putExtra("password_purpose", 1);
                    startActivityForResult(intent, 5);
                } else
                    applyLockType(LockerPrefs.getLockerType(this));
                break;
            case 5:
                // A pattern lock also requires a backup password (purpose 3) before the type
                // becomes pattern; failing that step leaves the stored type unchanged.
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, PasswordActivity.class);
                    intent.putExtra("password_purpose", 3);
                    startActivityForResult(intent, 6);
                } else
                    applyLockType(LockerPrefs.getLockerType(this));
                break;
            case 6:
                if (resultCode == RESULT_OK) applyLockType(3);
                else applyLockType(LockerPrefs.getLockerType(this));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_back_title:
                finish();
                break;
            case R.id.rdo_locker_none:
                Analytics.sendEvent("locker_settings_settype", "none", false);
                // Leaving a secure lock requires the current secret first; without one, the change
                // applies at once.
                if (isSecureLockEnabled()) {
                    pendingMode = 0;
                    launchVerifyActivity();
                } else
                    applyLockType(0);
                break;
            case R.id.rdo_locker_swipe:
                Analytics.sendEvent("locker_settings_settype", "swipe", false);
                if (isSecureLockEnabled()) {
                    pendingMode = 1;
                    launchVerifyActivity();
                } else
                    applyLockType(1);
                break;
            case R.id.rdo_locker_password:
                Analytics.sendEvent("locker_settings_settype", "password", false);
                if (isSecureLockEnabled()) {
                    pendingMode = 2;
                    launchVerifyActivity();
                } else {
                    // With no secure lock, a new password goes straight to creation under request
                    // 3, skipping verification.
                    Intent intent = new Intent(this, PasswordActivity.class);
                    intent.putExtra("password_purpose", 1);
                    startActivityForResult(intent, 3);
                }
                break;
            case R.id.rdo_locker_pattern:
                Analytics.sendEvent("locker_settings_settype", "pattern", false);
                if (isSecureLockEnabled()) {
                    // 4 rather than 3, so the verifier's result leads into new-pattern entry in
                    // onActivityResult.
                    pendingMode = 4;
                    launchVerifyActivity();
                } else {
                    Intent intent = new Intent(this, PatternActivity.class);
                    intent.putExtra("password_purpose", 1);
                    startActivityForResult(intent, 5);
                }
                break;

            case R.id.lyt_disable_syslock:
                Intent intent = new Intent();
                intent.setAction(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);
                // SyslockActivity is started through the handler 300 ms after the system screen is
                // requested, not together with it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SettingsActivity.this, SyslockActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                }, 300);
                break;
        }
    }

    private boolean isSecureLockEnabled() {
        // Only password (2) and pattern (3) count as secure; each call rereads the stored type.
        return LockerPrefs.getLockerType(this) == 2
                || LockerPrefs.getLockerType(this) == 3;
    }

    private void launchVerifyActivity() {
        // Other stored types start nothing; every caller first checks isSecureLockEnabled.
        switch (LockerPrefs.getLockerType(this)) {
            case 2:
                Intent passwordIntent = new Intent(this, PasswordActivity.class);
                passwordIntent.putExtra("password_purpose", 0);
                startActivityForResult(passwordIntent, pendingMode);
                break;
            case 3:
                Intent patternIntent = new Intent(this, PatternActivity.class);
                patternIntent.putExtra("password_purpose", 0);
                startActivityForResult(patternIntent, pendingMode);
                break;
        }
    }

    private void applyLockType(int type) {
        switch (type) {
            case 0:
                // Switching to none or swipe clears the stored password; the stored pattern is
                // left as it is.
                LockerPrefs.setLockerType(this, 0);
                LockerPrefs.setPassword(this, "");
                break;
            case 1:
                LockerPrefs.setLockerType(this, 1);
                LockerPrefs.setPassword(this, "");
                break;
            case 2:
                // A password or pattern type is stored only if the matching secret exists;
                // otherwise it falls back to swipe, e.g. applyLockType(2) with an empty password
                // saves type 1 and checks the swipe button.
                if (!TextUtils.isEmpty(LockerPrefs.getPassword(this)))
                    LockerPrefs.setLockerType(this, 2);
                else
                    LockerPrefs.setLockerType(this, 1);
                break;
            case 3:
                if (!TextUtils.isEmpty(LockerPrefs.getPattern(this)))
                    LockerPrefs.setLockerType(this, 3);
                else
                    LockerPrefs.setLockerType(this, 1);
                break;
        }

        // The buttons follow the stored value, not the requested one, so a fallback to swipe is
        // shown as well.
        switch (LockerPrefs.getLockerType(this)) {
            case 0:
                styleGroup.check(R.id.rdo_locker_none);
                break;
            case 1:
                styleGroup.check(R.id.rdo_locker_swipe);
                break;
            case 2:
                styleGroup.check(R.id.rdo_locker_password);
                break;
            case 3:
                styleGroup.check(R.id.rdo_locker_pattern);
                break;
        }

        // Every call, even one that changes nothing, sends LockerService a start request with
        // locker_effect 2.
        Intent intent = new Intent(this, LockerService.class);
        intent.putExtra("locker_effect", 2);
        startService(intent);
    }

    /**
     * Messages from SettingsHandler arrive here; nothing is done with them.
     */
    protected void onMessage(Message msg) {

    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it reachable; once
     * it has been collected, messages are dropped.
     */
    static class SettingsHandler extends Handler {
        private WeakReference<SettingsActivity> activityRef;

        public SettingsHandler(SettingsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingsActivity activity = activityRef.get();
            if (null != activity) {
                activity.onMessage(msg);
            }
        }
    }
}
