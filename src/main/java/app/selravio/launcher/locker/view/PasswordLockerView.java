/*
 * Gates unlocking behind two steps held in a ViewAnimator: a nested swipe LockerView at child 0
 * and a digit keypad at child 1. onInit loads the fade and shake animations and sets the layout,
 * and onContentSet binds the views and sends every key's clicks to onClick. When the swipe locker
 * reports onUnlock, the keypad is shown. Each digit appends the key view's tag to enteredPassword
 * until it reaches AppConstants.passwordLength, and the full entry is then compared with the
 * password stored in LockerPrefs. A match calls unlock(); a miss shakes the indicator and posts
 * clearEntry on the handler, the same runnable that onShow and the back key post to reset the
 * entry.
 */
package app.selravio.launcher.locker.view;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import app.selravio.launcher.R;

import unnamed.AppConstants;
import unnamed.LockerPrefs;

/**
 * Lock screen of type 2, with two container children: swipe locker (0) and numeric keypad (1).
 * After the swipe the stored password is asked for; only the right one unlocks.
 */
public class PasswordLockerView extends LockerView implements View.OnClickListener, LockerView.OnUnlockListener {

    private ViewAnimator container;
    private LockerView   swipeLocker;
    private TextView     prompt;
    private RatingBar    indicator;
    private Animation    fadeInAnimation;
    private Animation    fadeOutAnimation;
    private Animation    shakeAnimation;
    private Vibrator     vibrator;
    /**
     * Digits typed so far. Its length is copied into the indicator's rating, and it is compared
     * only when it holds exactly passwordLength characters.
     */
    private String       enteredPassword = "";
    /**
     * Created in onInit with no looper argument, so it runs clearEntry on the looper of the thread
     * that called onInit.
     */
    private Handler      handler;

    /**
     * Resets both the entry and the indicator together. Going through the handler lets a wrong
     * entry be cleared after a delay while the shake plays.
     */
    private final Runnable clearEntry = new Runnable() {
        @Override
        public void run() {
            enteredPassword = "";
            indicator.setRating(0);
        }
    };

    public PasswordLockerView(final Context context) {
        super(context);
    }

    public PasswordLockerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        super.onInit();
        this.handler = new Handler();
        // Used for the short tap buzz on each digit and the longer buzz on a wrong password;
        // vibrate takes milliseconds.
        this.vibrator = (Vibrator) this.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        this.fadeInAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.fade_in_fast);
        // Both fades are forced to 150 ms, whatever duration the animation resources set.
        this.fadeInAnimation.setDuration(150L);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.fade_out_fast);
        this.fadeOutAnimation.setDuration(150L);
        this.shakeAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.locker_password_shake);
        this.setContentView(R.layout.locker_password);
    }

    @Override
    protected void onContentSet() {
        super.onContentSet();
        this.container = (ViewAnimator) this.findViewById(R.id.lyt_container);
        this.swipeLocker = (LockerView) this.findViewById(R.id.lck_swipe);
        // This view listens to its own nested swipe locker, so finishing the swipe runs onUnlock
        // below and shows the keypad instead of unlocking the whole screen.
        this.swipeLocker.setOnUnlockListener(this);
        this.prompt = (TextView) this.findViewById(R.id.txt_prompt);
        this.indicator = (RatingBar) this.findViewById(R.id.rtb_indicator);

        this.findViewById(R.id.lyt_locker_password_keypad_1).setOnClickListener(this);
        this.findViewById(R.id.lyt_locker_password_keypad_2).setOnClickListener(this);
        this.findViewById(R.id.lyt_locker_password_keypad_3).setOnClickListener(this);
        this.findViewById(R.id.lyt_locker_password_keypad_4).setOnClickListener(this);
        this.findViewById(R.id.lyt_locker_password_keypad_5).setOnClickListener(this);
        this.findViewById(R.id.lyt_locker_password_keypad_6).setOnClickListener(this);
        this.findViewById(R.id.lyt_locker_password_keypad_7).setOnClickListener(this);
        this.findViewById(R.id.lyt_locker_password_keypad_8).setOnClickListener(this);
        this.findViewById(R.id.lyt_locker_password_keypad_9).setOnClickListener(this);
        this.findViewById(R.id.lyt_locker_password_keypad_0).setOnClickListener(this);
        this.findViewById(R.id.lyt_locker_password_keypad_del).setOnClickListener(this);

        // The back key returns to the swipe screen without entering the password.
        final View leftShortcut = this.findViewById(R.id.lyt_locker_password_keypad_back);
        leftShortcut.setVisibility(View.VISIBLE);
        leftShortcut.setOnClickListener(this);
    }

    @Override
    protected void onShow() {
        super.onShow();
        this.swipeLocker.onShow();
        this.prompt.setText(R.string.locker_password_prompt_verify);
        // The animations are removed before switching to child 0 so the reset shows at once, then
        // put back so later swaps between swipe and keypad fade.
        this.container.setInAnimation(null);
        this.container.setOutAnimation(null);
        this.container.setDisplayedChild(0);
        this.container.setInAnimation(this.fadeInAnimation);
        this.container.setOutAnimation(this.fadeOutAnimation);
        // Clears any digits left over from the last time the view was shown.
        this.handler.post(this.clearEntry);
    }

    @Override
    public void onHide() {
        // The nested swipe locker is hidden before the base class hides this view.
        this.swipeLocker.onHide();
        super.onHide();
    }

    @Override
    public void onUnlock(final LockerView locker) {
        // The swipe is done, so the keypad comes next. With no stored password the view unlocks
        // straight away.
        this.container.setDisplayedChild(1);
        // TextUtils.isEmpty treats null and "" alike. The keypad is still switched in first, then
        // unlock() is called.
        if (TextUtils.isEmpty(LockerPrefs.getPassword(this.getContext()))) {
            this.unlock();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Shows the nested swipe locker again, returns to child 0 with the verify prompt and
            // clears the entry, the same steps as onShow.
            case R.id.lyt_locker_password_keypad_back:
                this.swipeLocker.onShow();
                this.container.setDisplayedChild(0);
                this.prompt.setText(R.string.locker_password_prompt_verify);
                this.handler.post(this.clearEntry);
                break;
            case R.id.lyt_locker_password_keypad_del:
                // Drops the last digit. Math.max keeps substring's end at 0, so deleting on an
                // empty entry leaves it empty instead of throwing.
                this.enteredPassword = this.enteredPassword.substring(0, Math.max(0, this.enteredPassword.length() - 1));
                this.indicator.setRating(this.enteredPassword.length());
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
                this.vibrator.vibrate(40L);
                // The key's tag is appended only while the entry is shorter than passwordLength;
                // once it is full, further taps append "". For example, with a length of 4 and
                // "123" entered, tapping 5 gives "1235" and starts the check below.
                this.enteredPassword += this.enteredPassword.length() < AppConstants.passwordLength ? v.getTag() : "";
                this.indicator.setRating(this.enteredPassword.length());
                if (this.enteredPassword.length() == AppConstants.passwordLength) {
                    // TextUtils.equals compares by content and accepts null, so when no password
                    // is stored a full entry never matches here.
                    if (TextUtils.equals(this.enteredPassword, LockerPrefs.getPassword(this.getContext()))) {
                        this.unlock();
                    } else {
                        this.prompt.setText(R.string.locker_password_prompt_try_again);
                        this.vibrator.vibrate(200L);
                        this.indicator.startAnimation(this.shakeAnimation);
                        // The full indicator stays while it shakes, then the entry is cleared.
                        this.handler.postDelayed(this.clearEntry, 300L);
                    }
                }
                break;
        }
    }
}
