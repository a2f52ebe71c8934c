/*
 * Numeric keypad screen with two jobs: it checks an entered code against the one in LockerPrefs,
 * or it creates a new code by entry and confirmation. It returns RESULT_OK on success. The
 * password_purpose extra picks the mode: 0 verifies the password, 2 verifies the safety code, 1
 * sets a new password, 3 sets a new safety code. Password and safety code modes differ only in
 * title and prompts, since both read and write the same stored value. stage tracks progress (0
 * verifying, 1 first entry, 2 confirmation), and verify runs once the input reaches
 * AppConstants.passwordLength digits.
 */
package app.selravio.launcher.locker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RatingBar;
import android.widget.TextView;

import app.selravio.launcher.R;

import java.lang.ref.WeakReference;

import unnamed.AppConstants;
import unnamed.LockerPrefs;

/**
 * 锁机屏密码创建或验证类
 * 
 */
public class PasswordActivity extends Activity implements View.OnClickListener
{

    /**
     * Holds the activity only weakly, so delayed input resets do not keep a finished activity
     * alive.
     */
    static class PasswordHandler extends Handler
    {

        private WeakReference<PasswordActivity> activityRef;

        public PasswordHandler(final PasswordActivity activity)
        {
            activityRef = new WeakReference<PasswordActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            PasswordActivity activity = activityRef.get();
            if (activity != null)
            {
                activity.processMessage(msg);
            }
        }
    }

    private Handler handler;

    private Vibrator vibrator;

    private Animation shakeAnimation;

    private TextView titleView;

    private TextView promptView;

    private RatingBar indicator;

    /**
     * Digits typed so far; the keypad handler never lets it grow past passwordLength.
     */
    private String input = "";

    /**
     * First entry during creation, kept to compare with the confirmation.
     */
    private String firstEntry;

    /**
     * 0 while verifying, 1 during first entry, 2 during confirmation.
     */
    private int stage;

    private int purpose;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        handler = new PasswordHandler(this);
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.locker_password_shake);
        purpose = getIntent().getIntExtra("password_purpose", 0);
        switch (purpose)
        {
        case 0:
        case 2:
            // 未设置密码时直接返回成功
            if (TextUtils.isEmpty(LockerPrefs.getPassword(this)))
            {
                // With no stored code, verification succeeds at once. finish only schedules
                // closing, so the rest of onCreate still runs.
                setResult(RESULT_OK);
                finish();
            }
            stage = 0;
            break;
        case 1:
        // Creation modes start at first entry.
        case 3:
            stage = 1;
            break;
        // Any other purpose leaves stage at 0, where verify accepts nothing because it also
        // requires purpose 0 or 2.
        default:
            break;
        }

        setContentView(R.layout.activity_locker_password);
    }

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();
        findViewById(R.id.imb_back_title).setOnClickListener(this);

        titleView = (TextView)findViewById(R.id.txt_title);
        promptView = (TextView)findViewById(R.id.txt_prompt);
        indicator = (RatingBar)findViewById(R.id.rtb_indicator);

        findViewById(R.id.lyt_locker_password_keypad_1).setOnClickListener(this);
        findViewById(R.id.lyt_locker_password_keypad_2).setOnClickListener(this);
        findViewById(R.id.lyt_locker_password_keypad_3).setOnClickListener(this);
        findViewById(R.id.lyt_locker_password_keypad_4).setOnClickListener(this);
        findViewById(R.id.lyt_locker_password_keypad_5).setOnClickListener(this);
        findViewById(R.id.lyt_locker_password_keypad_6).setOnClickListener(this);
        findViewById(R.id.lyt_locker_password_keypad_7).setOnClickListener(this);
        findViewById(R.id.lyt_locker_password_keypad_8).setOnClickListener(this);
        findViewById(R.id.lyt_locker_password_keypad_9).setOnClickListener(this);
        findViewById(R.id.lyt_locker_password_keypad_0).setOnClickListener(this);
        findViewById(R.id.lyt_locker_password_keypad_del).setOnClickListener(this);
        findViewById(R.id.lyt_locker_password_keypad_back).setOnClickListener(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        switch (purpose)
        {
        case 0:
            titleView.setText(R.string.locker_password_title_verify);
            promptView.setText(R.string.locker_password_prompt_verify);
            break;
        case 2:
            titleView.setText(R.string.locker_password_title_reset);
            promptView.setText(R.string.locker_safety_code_prompt_verify);
            break;
        case 3:
            titleView.setText(R.string.locker_password_title_reset);
            promptView.setText(R.string.locker_safety_code_prompt_newly);
            break;
        // Purpose 1 and any unknown value show the new password prompt.
        default:
            titleView.setText(R.string.locker_password_title_reset);
            promptView.setText(R.string.locker_password_prompt_newly);
            break;
        }
    }

    @Override
    public void onClick(final View view)
    {
        switch (view.getId())
        {
        case R.id.imb_back_title:
            finish();
            break;
        case R.id.lyt_locker_password_keypad_0:
        case R.id.lyt_locker_password_keypad_1:
        case R.id.lyt_locker_password_keypad_2:
        case R.id.lyt_locker_password_keypad_3:
        case R.id.lyt_locker_password_keypad_4:
        case R.id.lyt_locker_password_keypad_5:
        case R.id.lyt_locker_password_keypad_6:
        case R.id.lyt_locker_password_keypad_7:
        case R.id.lyt_locker_password_keypad_8:
        case R.id.lyt_locker_password_keypad_9:
            // 40 ms vibration as tap feedback.
            vibrator.vibrate(40);
            // Each key's tag holds its digit, and a full input takes no more digits. For example,
            // with passwordLength 4 the fourth tap makes the input 1234, which triggers verify.
            input += (input.length() < AppConstants.passwordLength ? view.getTag() : "");
            indicator.setRating(input.length());
            if (input.length() == AppConstants.passwordLength)
            {
                verify();
            }
            break;
        case R.id.lyt_locker_password_keypad_del:
            // Max keeps delete on an empty input from going below zero, so it does nothing.
            input = input.substring(0, Math.max(0, input.length() - 1));
            indicator.setRating(input.length());
            break;
        case R.id.lyt_locker_password_keypad_back:
            onBackPressed();
            break;
        }
    }

    protected void processMessage(final Message msg)
    {
        switch (msg.what)
        {
        // Message 1 clears the input and the indicator; every reset in this class goes through it.
        case 1:
            input = "";
            indicator.setRating(0);
            break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // 确认密码时，点击返回改为重新输入
        if (purpose == 1 && stage == 2)
        {
            // Back during confirmation returns to first entry instead of closing the screen.
            stage = 1;
            promptView.setText(R.string.locker_password_prompt_newly);
            handler.sendEmptyMessage(1);
        }
        else if (purpose == 3 && stage == 2)
        {
            stage = 1;
            promptView.setText(R.string.locker_safety_code_prompt_newly);
            handler.sendEmptyMessage(1);
        }
        else
        {
            finish();
        }
    }

    private void verify()
    {
        switch (stage)
        {
        case 0:
            // The purpose check stops stage 0 from accepting the code in creation modes.
            if (TextUtils.equals(input, LockerPrefs.getPassword(this)) && (purpose == 0 || purpose == 2))
            {
                setResult(RESULT_OK);
                finish();
            }
            else
            {
                promptView.setText(R.string.locker_password_prompt_try_again);
                vibrator.vibrate(200);
                indicator.startAnimation(shakeAnimation);
                // The reset waits 300 ms so the shake plays on the filled indicator before it
                // clears.
                handler.sendEmptyMessageDelayed(1, 300);
            }
            break;
        case 1:
            if (purpose == 3)
            {
                promptView.setText(R.string.locker_safety_code_prompt_confirm);
            }
            else
            {
                promptView.setText(R.string.locker_password_prompt_confirm);
            }
            // Keeps the first entry and moves to confirmation, clearing the keypad at once.
            firstEntry = input;
            stage = 2;
            this.handler.sendEmptyMessage(1);
            break;
        case 2:
            // A match saves the code and returns OK. A mismatch stays in stage 2, so only the
            // confirmation has to be typed again.
            if (TextUtils.equals(firstEntry, input))
            {
                LockerPrefs.setPassword(this, firstEntry);

                setResult(RESULT_OK);
                finish();
            }
            else
            {
                promptView.setText(R.string.locker_password_prompt_unequal);
                vibrator.vibrate(200);
                indicator.startAnimation(shakeAnimation);
                handler.sendEmptyMessageDelayed(1, 300);
            }
            break;
        }
    }

}
