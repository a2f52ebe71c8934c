/*
 * Runs a lock screen in three stages, held as the children of one ViewAnimator: a swipe locker
 * (child 0), a pattern pad (child 1) and a numeric safety-code keypad (child 2). A finished swipe
 * leads to the pattern pad, and a matching pattern unlocks. Ten wrong patterns in a row switch to
 * the keypad and start a 60 second Timer. Delayed view changes (clearing the pattern, clearing
 * typed digits, ending the lockout) all go through one Handler, so they run on that handler's
 * thread and never on the Timer thread. onInit creates the handler and animations before setting
 * the layout, onContentSet wires the views, and onShow resets stages, counter and timer each time
 * the locker appears.
 */
package app.selravio.launcher.locker.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import app.selravio.launcher.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AppConstants;
import unnamed.LockerPrefs;

public class PatternLockerView extends LockerView implements View.OnClickListener, LockerView.OnUnlockListener, PatternView.OnPatternListener {

    /**
     * Holds the stages by index: 0 swipe, 1 pattern pad, 2 keypad. Every setDisplayedChild call in
     * this class relies on that order.
     */
    private ViewAnimator container;
    private LockerView   swipeLocker;
    private TextView     prompt;
    private PatternView  pattern;
    private Button       cancelButton;
    private TextView     passwordPrompt;
    private RatingBar    indicator;
    private Animation    fadeInAnimation;
    private Animation    fadeOutAnimation;
    private Animation    shakeAnimation;
    private Vibrator     vibrator;
    /**
     * Wrong patterns since the last onShow or since the last lockout ended. Reaching 10 starts a
     * lockout, and onUnlock routes to the keypad while it is 10 or more.
     */
    private AtomicInteger mistakeCount;
    /**
     * A new Timer is made for each lockout. It is cancelled on unlock, in onShow and when its
     * message is handled.
     */
    private Timer        timer;
    /**
     * Digits typed on the keypad so far; onClick never lets it grow past
     * AppConstants.passwordLength.
     */
    private String       enteredPassword = "";
    private Handler      handler;

    public PatternLockerView(final Context context) {
        super(context);
    }

    public PatternLockerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // The no-argument Handler binds to the looper of the thread running onInit, and every
        // posted or delayed change below is handled there.
        this.handler = new MessageHandler(this);

        this.vibrator = (Vibrator) this.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        this.fadeInAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.fade_in_fast);
        // Both fades are cut to 150 ms whatever the animation resources say, so stage switches
        // stay quick.
        this.fadeInAnimation.setDuration(150L);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.fade_out_fast);
        this.fadeOutAnimation.setDuration(150L);
        this.shakeAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.locker_password_shake);
        this.mistakeCount = new AtomicInteger(0);

        this.setContentView(R.layout.locker_pattern);
    }

    @Override
    protected void onContentSet() {
        super.onContentSet();

        this.container = (ViewAnimator) this.findViewById(R.id.lyt_container);

        this.swipeLocker = (LockerView) this.findViewById(R.id.lck_swipe);
        this.swipeLocker.setOnUnlockListener(this);

        this.prompt = (TextView) this.findViewById(R.id.txt_prompt);

        this.pattern = (PatternView) this.findViewById(R.id.ptn_pattern);
        this.pattern.setOnPatternListener(this);

        this.cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        this.cancelButton.setOnClickListener(this);

        // Searched inside child 2 because the keypad reuses the txt_prompt id; a search over the
        // whole view, as for prompt, could return the pattern pad's prompt instead.
        this.passwordPrompt = (TextView) this.container.getChildAt(2).findViewById(R.id.txt_prompt);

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

        // The keypad's back key is made visible and wired here so the user can leave the keypad
        // for the swipe stage.
        final View leftShortcut = this.findViewById(R.id.lyt_locker_password_keypad_back);
        leftShortcut.setVisibility(View.VISIBLE);
        leftShortcut.setOnClickListener(this);
    }

    @Override
    protected void onShow() {
        super.onShow();
        this.swipeLocker.onShow();
        this.prompt.setText(R.string.locker_pattern_prompt_verify);
        // Animations are removed so the jump back to the swipe stage is instant, then restored for
        // later stage changes.
        this.container.setInAnimation(null);
        this.container.setOutAnimation(null);
        this.container.setDisplayedChild(0);
        this.container.setInAnimation(this.fadeInAnimation);
        this.container.setOutAnimation(this.fadeOutAnimation);
        // Each showing starts with no misses and no lockout. The timer is cancelled and any
        // pending end-of-lockout message is dropped, so one left from an earlier showing cannot
        // move the container.
        this.mistakeCount.set(0);
        this.cancelSafetyTimer();
        this.handler.removeMessages(MSG_HANDLE_SAFETY_PASSWORD);
        // These are queued, not done inline, so the pattern and digits are cleared when the
        // handler next processes its queue.
        this.handler.sendEmptyMessage(MSG_CLEAR_PATTERN);
        this.handler.sendEmptyMessage(MSG_CLEAR_ENTERED_PASSWORD);
    }

    @Override
    public void onHide() {
        this.swipeLocker.onHide();
        super.onHide();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Cancel on the pattern pad returns to the swipe stage and restores the first prompt,
            // which a wrong attempt may have changed to try-again.
            case R.id.btn_cancel:
                this.swipeLocker.onShow();
                this.container.setDisplayedChild(0);
                this.prompt.setText(R.string.locker_pattern_prompt_verify);
                break;
            case R.id.lyt_locker_password_keypad_back:
                this.swipeLocker.onShow();
                this.container.setDisplayedChild(0);
                // Leaving the keypad does not end the lockout: the 60 second timer keeps running,
                // and until it fires the swipe leads back to the keypad.
                break;
            case R.id.lyt_locker_password_keypad_del:
                // Drops the last digit. Math.max keeps the end index at 0 on an empty entry, so
                // delete with nothing typed does nothing instead of throwing.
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
                // Each digit key carries its digit as its tag. Once the entry is full, further
                // presses append an empty string, so the length never goes past passwordLength.
                this.enteredPassword += this.enteredPassword.length() < AppConstants.passwordLength ? v.getTag() : "";
                this.indicator.setRating(this.enteredPassword.length());
                // The comparison runs only at full length; for example, with a length of 4 the
                // fourth digit triggers the check against the stored password.
                if (this.enteredPassword.length() == AppConstants.passwordLength) {
                    if (TextUtils.equals(this.enteredPassword, LockerPrefs.getPassword(this.getContext()))) {
                        // A correct code stores locker type 1 and empties the stored password and
                        // pattern before unlocking. With the pattern empty, onUnlock later unlocks
                        // straight after the swipe.
                        LockerPrefs.setLockerType(this.getContext(), 1);
                        LockerPrefs.setPassword(this.getContext(), "");
                        LockerPrefs.setPattern(this.getContext(), "");
                        this.unlock();
                        // The lockout timer is cancelled so its message cannot move the container
                        // after the unlock.
                        this.cancelSafetyTimer();
                    } else {
                        // On a wrong code the prompt changes and the dots shake. The digits are
                        // cleared 300 ms later, so the user sees the full row fail before it
                        // empties.
                        this.passwordPrompt.setText(R.string.locker_password_prompt_unequal);
                        this.vibrator.vibrate(200L);
                        this.indicator.startAnimation(this.shakeAnimation);
                        this.handler.sendEmptyMessageDelayed(MSG_CLEAR_ENTERED_PASSWORD, 300L);
                    }
                }
                break;
        }
    }

    @Override
    public void onUnlock(final LockerView locker) {
        // The swipe is done, so the pattern pad comes next, or the keypad while a lockout runs.
        // With no stored pattern, the view unlocks straight away.
        this.container.setDisplayedChild(this.mistakeCount.get() >= 10 ? 2 : 1);
        // The pattern is read from preferences on every swipe, so a pattern cleared by a correct
        // safety code takes effect at once.
        if (TextUtils.isEmpty(LockerPrefs.getPattern(this.getContext()))) {
            this.unlock();
            this.cancelSafetyTimer();
        }
    }

    @Override
    public void onPatternComplete(final PatternView pattern, final String password) {
        // The pad stays disabled until MSG_CLEAR_PATTERN re-enables it through clearPattern. After
        // a match no clear is queued here, so it stays disabled until the next onShow.
        pattern.setEnabled(false);
        // The path arrives encoded as a column letter plus a row number for each dot, for example
        // "A0B1", and is compared with the stored pattern string.
        if (TextUtils.equals(LockerPrefs.getPattern(this.getContext()), password)) {
            this.vibrator.vibrate(40L);
            this.unlock();
            this.cancelSafetyTimer();
        } else {
            // A miss vibrates longer (200 ms against 40 ms) and marks the pad mistaken, which
            // redraws it in the mistaken drawable state until the clear 300 ms later.
            this.mistakeCount.incrementAndGet();
            this.vibrator.vibrate(200L);
            this.pattern.setMistaken(true);
            this.prompt.setText(R.string.locker_pattern_prompt_try_again);
            this.handler.sendEmptyMessageDelayed(MSG_CLEAR_PATTERN, 300L);
            // Exactly the 10th consecutive miss opens the keypad. The counter stays at 10 while the
            // lockout runs and is reset when it ends, so ten more misses are needed before the
            // next lockout.
            if (this.mistakeCount.get() == 10) {
                this.container.setDisplayedChild(2);
                this.container.setInAnimation(this.fadeInAnimation);
                this.container.setOutAnimation(this.fadeOutAnimation);
                this.passwordPrompt.setText(R.string.locker_safety_code_prompt_verify);
                // TimerTask runs on the Timer's own thread, so it only posts a message, and the
                // view changes happen in processMessage on the handler's thread.
                this.timer = new Timer();
                this.timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        PatternLockerView.this.handler.sendEmptyMessage(MSG_HANDLE_SAFETY_PASSWORD);
                    }
                }, 60000L);
            }
        }
    }

    /**
     * Timer.cancel has no further effect on a timer that is already cancelled, so every exit path
     * calls this freely. The field keeps the cancelled Timer rather than being set to null.
     */
    private void cancelSafetyTimer() {
        if (null != this.timer) {
            this.timer.cancel();
        }
    }

    /**
     * Message codes read by processMessage; onShow uses MSG_HANDLE_SAFETY_PASSWORD to drop a
     * pending end of lockout.
     */
    private static final int MSG_CLEAR_PATTERN = 1;
    private static final int MSG_CLEAR_ENTERED_PASSWORD = 2;
    private static final int MSG_HANDLE_SAFETY_PASSWORD = 3;

    /**
     * Holds the view only weakly, so queued delayed messages do not keep a discarded view alive.
     * Messages that arrive after the view is collected are dropped.
     */
    static class MessageHandler extends Handler {

        private WeakReference<PatternLockerView> viewRef;

        public MessageHandler(final PatternLockerView view) {
            this.viewRef = new WeakReference<PatternLockerView>(view);
        }

        @Override
        public void handleMessage(final Message msg) {
            final PatternLockerView view = this.viewRef.get();
            if (view != null) {
                view.processMessage(msg);
            }
        }
    }

    protected void processMessage(final Message message) {
        switch (message.what) {
            case MSG_CLEAR_PATTERN:
                // clearPattern also resets the mistaken state and re-enables the pad that
                // onPatternComplete disabled.
                this.pattern.clearPattern();
                break;
            case MSG_CLEAR_ENTERED_PASSWORD:
                // Runs in onShow and 300 ms after a wrong code, so the indicator empties and the
                // next attempt starts from zero digits.
                this.enteredPassword = "";
                this.indicator.setRating(0);
                break;
            // After the 60 second lockout, returns from the keypad to the pattern pad with a fresh
            // mistake count. A swipe screen (left by the keypad's back key) stays, so the swipe is
            // not skipped.
            case MSG_HANDLE_SAFETY_PASSWORD:
                this.mistakeCount.set(0);
                if (this.container.getDisplayedChild() == 2) {
                    this.container.setDisplayedChild(1);
                }
                this.container.setInAnimation(this.fadeInAnimation);
                this.container.setOutAnimation(this.fadeOutAnimation);
                // The timer has already fired here; cancelling it ends its background thread.
                this.cancelSafetyTimer();
                break;
        }
    }
}
