/*
 * Enforces the app lock from a foreground service. Its main-thread Handler polls usage events
 * every 500 ms. Each poll takes the last package moved to the foreground: a locked package that
 * was not just let through gets a full-screen overlay, and any other package in front removes it.
 * The overlay is inflated once and holds a number keypad and a pattern page in a ViewAnimator. A
 * correct entry marks the package as unlocked and removes the view. lockedPackage tells whether
 * the view is attached, and unlockedPackage tells which app skips the check. Both are changed only
 * on the handler's thread, since the binder call is posted there.
 */
package app.selravio.launcher.applocker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import app.selravio.launcher.R;
import app.selravio.launcher.locker.view.PatternView;

import unnamed.AppConstants;
import unnamed.AppLockerPrefs;
import unnamed.IAppLockerService;
import unnamed.Logger;

/**
 * Enforces the app locker: while it is on, the app in front is watched through the usage stats,
 * and when one of AppLockerPrefs' locked apps comes to the front a full-screen check asks for the
 * app locker password (number or pattern, as set). The right password lets the app through until
 * another app comes to the front; back leaves to the home screen. lockApp of IAppLockerService
 * shows the check for a package at once.
 */
public class AppLockerService extends Service implements View.OnClickListener, PatternView.OnPatternListener {

    private static final String TAG = "AppLockerService";

    /**
     * This is also about the longest a locked app can show before the overlay covers it.
     */
    private static final long POLL_INTERVAL = 500;

    private Handler handler;
    private UsageStatsManager usageStatsManager;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Each poll reads events from this time up to now, then moves it to now, so no event is read
     * twice.
     */
    private long lastQueryTime;
    // the app let through until another app comes to the front
    private String unlockedPackage;
    // the app the check is shown for, null while it is hidden
    private String lockedPackage;

    // UI
    private View lockView;
    private ViewAnimator container;
    private ImageView iconView;
    private TextView labelView;
    private TextView promptView;
    private RatingBar indicator;
    private PatternView patternView;
    private Animation shakeAnim;
    private Vibrator vibrator;
    /**
     * Holds the digits typed so far, never more than AppConstants.passwordLength.
     */
    private String input = "";

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            checkForegroundApp();
            // The poll re-posts itself, so it repeats until onDestroy or the next onStartCommand
            // removes it.
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    /**
     * Posted 300 ms after a wrong number so the full row and its shake are seen before it empties;
     * lockApp also runs it directly.
     */
    private final Runnable clearInput = new Runnable() {
        @Override
        public void run() {
            input = "";
            indicator.setRating(0);
        }
    };

    /**
     * Binder calls arrive on a binder thread. Posting to the handler runs lockApp on the same
     * thread as the poll and the views.
     */
    private final IAppLockerService.Stub binder = new IAppLockerService.Stub() {
        @Override
        public void lockApp(final String packageName) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AppLockerService.this.lockApp(packageName);
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // runs in foreground, or Android 8 and later stop it soon after the settings are left
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("locker", getString(R.string.locker_notification_channel), NotificationManager.IMPORTANCE_MIN));
        }
        startForeground(2, new NotificationCompat.Builder(this, "locker").setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(getString(R.string.activity_applock_title)).setPriority(NotificationCompat.PRIORITY_MIN).build());

        handler = new Handler();
        usageStatsManager = (UsageStatsManager) getSystemService("usagestats");
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        shakeAnim = AnimationUtils.loadAnimation(this, R.anim.locker_password_shake);
        // the app that came to the front in the last hour counts as the one in front now
        lastQueryTime = System.currentTimeMillis() - 60 * 60 * 1000;

        layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is the overlay window type allowed from Android 8; earlier
        // versions use TYPE_SYSTEM_ALERT.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // With FLAG_NOT_FOCUSABLE the overlay still gets touches, but key events go to the window
        // beneath it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // The view is built once and reused: lockApp adds it and hideLock removes it.
        lockView = LayoutInflater.from(this).inflate(R.layout.app_locker_check, null);
        container = (ViewAnimator) lockView.findViewById(R.id.lyt_container);
        iconView = (ImageView) lockView.findViewById(R.id.img_icon);
        labelView = (TextView) lockView.findViewById(R.id.txt_label);
        promptView = (TextView) lockView.findViewById(R.id.txt_prompt);
        indicator = (RatingBar) lockView.findViewById(R.id.rtb_indicator);
        patternView = (PatternView) lockView.findViewById(R.id.ptn_pattern);
        patternView.setOnPatternListener(this);
        lockView.findViewById(R.id.lyt_locker_password_keypad_1).setOnClickListener(this);
        lockView.findViewById(R.id.lyt_locker_password_keypad_2).setOnClickListener(this);
        lockView.findViewById(R.id.lyt_locker_password_keypad_3).setOnClickListener(this);
        lockView.findViewById(R.id.lyt_locker_password_keypad_4).setOnClickListener(this);
        lockView.findViewById(R.id.lyt_locker_password_keypad_5).setOnClickListener(this);
        lockView.findViewById(R.id.lyt_locker_password_keypad_6).setOnClickListener(this);
        lockView.findViewById(R.id.lyt_locker_password_keypad_7).setOnClickListener(this);
        lockView.findViewById(R.id.lyt_locker_password_keypad_8).setOnClickListener(this);
        lockView.findViewById(R.id.lyt_locker_password_keypad_9).setOnClickListener(this);
        lockView.findViewById(R.id.lyt_locker_password_keypad_0).setOnClickListener(this);
        lockView.findViewById(R.id.lyt_locker_password_keypad_del).setOnClickListener(this);
        View back = lockView.findViewById(R.id.lyt_locker_password_keypad_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        lockView.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // nothing to enforce while the locker is off or has no password
        if (!AppLockerPrefs.isLockEnabled(this) || TextUtils.isEmpty(AppLockerPrefs.getPassword(this))) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Removing first means repeated start commands still leave a single poll loop.
        handler.removeCallbacks(poll);
        handler.post(poll);
        // If the system kills the service, START_STICKY has it restarted, and onStartCommand
        // checks the settings again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        // The overlay is removed so the window is not left on screen after the service ends.
        hideLock();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Reads the apps that came to the front since the last look, in order; the last one is the app
     * in front.
     */
    private void checkForegroundApp() {
        long now = System.currentTimeMillis();
        UsageEvents events = usageStatsManager.queryEvents(lastQueryTime, now);
        lastQueryTime = now;
        String front = null;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            // Only foreground moves count, and the last one wins. If A is let through and the
            // events are "A front, B front", front becomes B and unlockedPackage is cleared, so A
            // is checked again when it returns.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                front = event.getPackageName();
                // leaving an app that was let through locks it again
                if (!front.equals(unlockedPackage)) {
                    unlockedPackage = null;
                }
            }
        }
        // With no foreground move since the last poll, nothing changes and a shown overlay stays.
        if (front == null) {
            return;
        }
        // An app that is not locked, or was let through, hides the overlay unless it is the very
        // package the overlay is shown for.
        if (AppLockerPrefs.getLockedPackages(this).contains(front) && !front.equals(unlockedPackage)) {
            lockApp(front);
        } else if (!front.equals(lockedPackage)) {
            hideLock();
        }
    }

    /**
     * Shows the password check for the app.
     */
    private void lockApp(String packageName) {
        // A repeat call for the shown package keeps what was typed.
        if (packageName.equals(lockedPackage)) {
            return;
        }
        // If the overlay is already attached for another package, only its contents are swapped,
        // with no second addView.
        boolean showing = lockedPackage != null;
        lockedPackage = packageName;
        handler.removeCallbacks(clearInput);
        clearInput.run();
        patternView.clearPattern();
        // lock type 2 is the pattern, else the number password
        boolean pattern = AppLockerPrefs.getLockType(this) == 2;
        // Child 0 is the number keypad and child 1 is the pattern page.
        container.setDisplayedChild(pattern ? 1 : 0);
        promptView.setText(pattern ? R.string.locker_pattern_prompt_verify : R.string.activity_applock_check_prompt);
        PackageManager pm = getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            iconView.setImageDrawable(pm.getApplicationIcon(info));
            labelView.setText(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            iconView.setImageDrawable(null);
            labelView.setText(packageName);
        }
        if (!showing) {
            try {
                windowManager.addView(lockView, layoutParams);
            } catch (Exception e) {
                // Resetting lockedPackage keeps it true that a non-null value means the view is
                // attached, so hideLock will not try to remove it.
                lockedPackage = null;
                Logger.logTaggedError(TAG, "lockApp", e);
            }
        }
    }

    private void hideLock() {
        // Once lockedPackage is null, further calls do nothing.
        if (lockedPackage != null) {
            lockedPackage = null;
            try {
                windowManager.removeView(lockView);
            } catch (Exception e) {
                Logger.logTaggedError(TAG, "hideLock", e);
            }
        }
    }

    private void unlock() {
        // The package is recorded before hideLock clears lockedPackage.
        unlockedPackage = lockedPackage;
        hideLock();
    }

    private void refuse(int prompt) {
        promptView.setText(prompt);
        vibrator.vibrate(200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyt_locker_password_keypad_1:
            case R.id.lyt_locker_password_keypad_2:
            case R.id.lyt_locker_password_keypad_3:
            case R.id.lyt_locker_password_keypad_4:
            case R.id.lyt_locker_password_keypad_5:
            case R.id.lyt_locker_password_keypad_6:
            case R.id.lyt_locker_password_keypad_7:
            case R.id.lyt_locker_password_keypad_8:
            case R.id.lyt_locker_password_keypad_9:
            case R.id.lyt_locker_password_keypad_0:
                vibrator.vibrate(40);
                // The digit comes from the key's tag, and nothing is appended once the length is
                // reached. With a length of 4, the fourth digit triggers the comparison below.
                input += input.length() < AppConstants.passwordLength ? v.getTag() : "";
                indicator.setRating(input.length());
                // The check runs only on a full row. After a miss the row stays full until
                // clearInput, so digits typed in those 300 ms are dropped.
                if (input.length() == AppConstants.passwordLength) {
                    if (TextUtils.equals(input, AppLockerPrefs.getPassword(this))) {
                        unlock();
                    } else {
                        refuse(R.string.locker_password_prompt_try_again);
                        indicator.startAnimation(shakeAnim);
                        handler.postDelayed(clearInput, 300);
                    }
                }
                break;
            case R.id.lyt_locker_password_keypad_del:
                // Math.max keeps delete on an empty entry at an empty string.
                input = input.substring(0, Math.max(0, input.length() - 1));
                indicator.setRating(input.length());
                break;
            case R.id.lyt_locker_password_keypad_back:
            case R.id.btn_cancel:
                // the locked app stays closed: back to the home screen
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                // A service starting an activity needs FLAG_ACTIVITY_NEW_TASK.
                home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(home);
                // The package is not marked unlocked, so it is checked again the next time it
                // comes to the front.
                hideLock();
                break;
        }
    }

    @Override
    public void onPatternComplete(PatternView view, String pattern) {
        // Both pages compare against the same saved password; the lock type decides only which
        // page is shown.
        if (TextUtils.equals(pattern, AppLockerPrefs.getPassword(this))) {
            unlock();
        } else {
            refuse(R.string.locker_pattern_prompt_try_again);
            // Unlike the keypad, a wrong pattern is cleared at once, with no delay.
            patternView.clearPattern();
        }
    }
}
