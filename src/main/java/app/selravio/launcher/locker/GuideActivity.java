/*
 * Setup guide that walks the user through switching off the system screen lock, choosing a numeric
 * password or a pattern, and starting the locker. onClick opens the system password settings or
 * the PasswordActivity and PatternActivity screens under request codes 1 to 3. onActivityResult
 * turns each result into a locker type in LockerPrefs (1 swipe, 2 password, 3 pattern, 0 off, as
 * LockerService reads them) and sends locker_effect 2 so the service rebuilds its view. A
 * ViewAnimator switches between the checklist (child 0) and the lock choice panel (child 1); the
 * cancel and start buttons are hidden while the panel is shown.
 */
package app.selravio.launcher.locker;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewAnimator;

import app.selravio.launcher.R;
import app.selravio.launcher.SettingsActivity;
import app.selravio.launcher.view.BannerLayout;

import java.lang.ref.WeakReference;

import unnamed.Analytics;
import unnamed.LockerPrefs;
import unnamed.SystemLockUtils;

/**
 * 锁机屏开启引导页
 */
public class GuideActivity extends Activity implements View.OnClickListener
{

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive.
     * Once the activity is collected, messages are dropped.
     */
    static class GuideHandler extends Handler
    {

        private WeakReference<GuideActivity> activityRef;

        public GuideHandler(final GuideActivity activity)
        {
            activityRef = new WeakReference<GuideActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            GuideActivity activity = activityRef.get();
            if (activity != null)
            {
                activity.processMessage(msg);
            }
        }
    }

    /**
     * Used here only to post the delayed hint screen; processMessage handles no message types.
     */
    private Handler handler;

    private ImageView imgDisableSyslock;

    private ImageView imgPasswordSettings;

    private Button btnCancel, btnStartNow;

    private TextView settingTitle;

    private ViewAnimator contentAnimator;

    private RadioButton rdoPassword, rdoPattern;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handler = new GuideHandler(this);

        // 上传统计
        Analytics.sendScreen("locker_guide_showed", false);

        // 标记引导页已显示
        LockerPrefs.setGuideShown(this, true);

        // Setting the content calls onContentChanged, which looks up the views and attaches the
        // listeners.
        setContentView(R.layout.activity_locker_guide);
    }

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();
        BannerLayout banner = (BannerLayout)findViewById(R.id.lyt_banner);
        banner.setInterval(3000);

        findViewById(R.id.imb_back_title).setOnClickListener(this);

        findViewById(R.id.lyt_disable_syslock).setOnClickListener(this);
        findViewById(R.id.lyt_locker_settings).setOnClickListener(this);
        imgDisableSyslock = (ImageView)findViewById(R.id.img_disable_syslock);
        imgPasswordSettings = (ImageView)findViewById(R.id.img_password_settings);

        btnCancel = (Button)findViewById(R.id.btn_cancel);
        btnStartNow = (Button)findViewById(R.id.btn_start_now);
        settingTitle = (TextView)findViewById(R.id.setting_title);
        contentAnimator = (ViewAnimator)findViewById(R.id.lyt_content);

        rdoPassword = (RadioButton)findViewById(R.id.rdo_locker_password);
        rdoPattern = (RadioButton)findViewById(R.id.rdo_locker_pattern);
        btnCancel.setOnClickListener(this);
        btnStartNow.setOnClickListener(this);
        rdoPassword.setOnClickListener(this);
        rdoPattern.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
        // Request 1 returns from the system lock settings. The result code is ignored and the real
        // lock state is queried, so the step shows as done only when no system lock remains.
        case 1:
            // 检测系统锁是否已关闭
            boolean enabled = SystemLockUtils.isAnyLockEnabled(this);
            if (!enabled)
            {
                imgDisableSyslock.setImageResource(R.drawable.locker_guide_completed);
            }
            break;
        // Request 2 means a password was created. Success selects type 2 and returns to the
        // checklist; failure falls back to swipe type 1. In both cases the service is told to
        // rebuild its locker view.
        case 2:
            if (resultCode == RESULT_OK)
            {
                LockerPrefs.setLockerType(this, 2);
                contentAnimator.setDisplayedChild(0);
                btnCancel.setVisibility(View.VISIBLE);
                btnStartNow.setVisibility(View.VISIBLE);
                imgPasswordSettings.setImageResource(R.drawable.locker_guide_completed);
            }
            else
            {
                LockerPrefs.setLockerType(this, 1);
                imgPasswordSettings.setImageResource(R.drawable.settings_item_more);
            }
            Intent i = new Intent(this, LockerService.class);
            i.putExtra("locker_effect", 2);
            startService(i);
            break;
        // Request 3 means a pattern was drawn. Success still requires a safety code, so
        // PasswordActivity opens with purpose 3 under request 4, and the type is set only when
        // that returns. Cancelling the pattern falls back to swipe and rebuilds the view at once.
        case 3:
            if (resultCode == RESULT_OK)
            {
                Intent intent = new Intent(this, PasswordActivity.class);
                intent.putExtra("password_purpose", 3);
                startActivityForResult(intent, 4);
            }
            else
            {
                LockerPrefs.setLockerType(this, 1);
                imgPasswordSettings.setImageResource(R.drawable.settings_item_more);
                Intent i2 = new Intent(this, LockerService.class);
                i2.putExtra("locker_effect", 2);
                startService(i2);
            }
            break;
        // Request 4 returns from safety code entry after a pattern. Success selects pattern type
        // 3; failure falls back to swipe type 1.
        case 4:
            if (resultCode == RESULT_OK)
            {
                LockerPrefs.setLockerType(this, 3);
                contentAnimator.setDisplayedChild(0);
                btnCancel.setVisibility(View.VISIBLE);
                btnStartNow.setVisibility(View.VISIBLE);
                imgPasswordSettings.setImageResource(R.drawable.locker_guide_completed);
            }
            else
            {
                LockerPrefs.setLockerType(this, 1);
                imgPasswordSettings.setImageResource(R.drawable.settings_item_more);
            }
            Intent i3 = new Intent(this, LockerService.class);
            i3.putExtra("locker_effect", 2);
            startService(i3);
            break;
        }

    }

    @Override
    public void onClick(final View view)
    {
        switch (view.getId())
        {
        case R.id.imb_back_title:
            // The title back button first leaves the lock choice panel and restores the buttons
            // and title. From the checklist it goes to the settings screen.
            if (contentAnimator.getDisplayedChild() == 1)
            {
                contentAnimator.setDisplayedChild(0);
                btnCancel.setVisibility(View.VISIBLE);
                btnStartNow.setVisibility(View.VISIBLE);
                settingTitle.setText(getString(R.string.locker_guide_title));
            }
            else
            {
                Analytics.sendScreen("locker_guide_back", false);
                openSettings();
            }
            break;
        case R.id.lyt_disable_syslock:
            Analytics.sendScreen("locker_guide_syslock", false);
            Intent intent = new Intent();
            intent.setAction(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
            intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            // The outcome returns through onActivityResult as request 1.
            startActivityForResult(intent, 1);
            // The hint screen starts 300 ms after the settings screen is launched, so it is
            // started after that screen.
            handler.postDelayed(new Runnable() {

                @Override
                public void run()
                {
                    // 展示提示页
                    Intent intent = new Intent(GuideActivity.this, SyslockActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            }, 300);
            break;
        case R.id.lyt_locker_settings:
            btnCancel.setVisibility(View.GONE);
            btnStartNow.setVisibility(View.GONE);
            settingTitle.setText(getString(R.string.locker_guide_lock_setting_title));
            contentAnimator.setDisplayedChild(1);
            break;
        case R.id.rdo_locker_password:
            Analytics.sendScreen("locker_guide_password", false);
            Intent intent1 = new Intent(this, PasswordActivity.class);
            // Purpose 1 makes PasswordActivity create a new password by entry and confirmation.
            intent1.putExtra("password_purpose", 1);
            startActivityForResult(intent1, 2);
            break;
        case R.id.rdo_locker_pattern:
            Analytics.sendScreen("locker_guide_pattern", false);
            Intent intent2 = new Intent(this, PatternActivity.class);
            // The pattern screen gets the same purpose 1; its result arrives as request 3.
            intent2.putExtra("password_purpose", 1);
            startActivityForResult(intent2, 3);
            break;
        case R.id.btn_cancel:
            Analytics.sendScreenView("locker_guide_cancel");
            // 取消开启锁机屏
            LockerPrefs.setLockerType(this, 0);
            // With type 0, the rebuild releases the locker view and the locker stays hidden.
            Intent i = new Intent(this, LockerService.class);
            i.putExtra("locker_effect", 2);
            startService(i);

            // Opens the launcher's main screen in a new task, limited to this package.
            Intent intent3 = new Intent("app.selravio.launcher.action.MAIN");
            intent3.setPackage("app.selravio.launcher");
            intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent3);
            break;
        case R.id.btn_start_now:
            Analytics.sendScreen("locker_guide_startnow", false);
            Intent i2 = new Intent(this, LockerService.class);
            // locker_effect 1 sets forceShow in the service and shows the overlay immediately.
            i2.putExtra("locker_effect", 1);
            startService(i2);
            finish();
            break;
        }
    }

    protected void processMessage(final Message msg) {
    }

    @Override
    public void onBackPressed()
    {
        // The system back key always goes to settings, unlike the title back button, which first
        // closes the lock choice panel.
        openSettings();
    }

    /**
     * 返回主设置界面
     */
    private void openSettings() {
        // Finishing after starting settings takes the guide off the back stack.
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        finish();
    }

}
