/*
 * Shows the app-lock screen: a digit keypad or a drawn pattern first verifies the stored password
 * or sets a new one, and a list of launchable apps then lets the user choose which packages are
 * locked and switch the lock on or off. The intent extra "password_purpose" and the fields
 * purpose, state and changed form a small state machine that the keypad path (verifyInput) and the
 * pattern path (onPatternComplete) share. Both paths write the same password preference and record
 * the lock type: 1 for digits, 2 for pattern. A ViewAnimator switches between the keypad, pattern
 * and list children. Edits to the locked set and the enable switch are saved through
 * AppLockerPrefs, AppLockerService is started or stopped to match, and a dialog sends the user to
 * the system usage-access settings when that permission is missing.
 */
package app.selravio.launcher.applocker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import app.selravio.launcher.R;
import app.selravio.launcher.locker.view.PatternView;
import app.selravio.launcher.theme.common.utils.DimenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.AppConstants;
import unnamed.AppInfo;
import unnamed.Analytics;
import unnamed.AppLockerPrefs;
import unnamed.CustomDialog;
import unnamed.LaunchableAppLister;
import unnamed.UsageStatsUtils;

public class SettingsActivity extends Activity implements DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemClickListener, PatternView.OnPatternListener {

    // UI
    private ViewAnimator container;
    private TextView promptText;
    private TextView patternPrompt;
    private PatternView patternView;
    private TextView numberChange;
    private TextView patternChange;
    private RatingBar indicator;
    private ListView list;

    private ImageView enableImage;

    private AppListAdapter adapter;



    // Animations
    private Animation fadeInAnim;
    private Animation fadeOutAnim;
    private Animation shakeAnim;

    // Data
    private int state;
    /**
     * 0 means verify the stored password and 1 means set a new one; onCreate forces 1 back to 0
     * when a password already exists.
     */
    private int purpose;
    /**
     * Set when the user taps a change link while verifying, so that a correct entry leads on to
     * setting a new password instead of opening the app list.
     */
    private boolean changed;
    /**
     * Digits typed so far, never longer than AppConstants.passwordLength; resetInput empties it.
     */
    private String input = "";
    /**
     * Holds the first entry of a new password (digits or pattern string) while state 2 waits for
     * the matching confirmation.
     */
    private String pattern;
    private List<AppInfo> appList;
    /**
     * Package names shown as checked; while the lock is disabled this in-memory set is emptied so
     * nothing appears checked.
     */
    private Set<String> lockedPackages;

    /**
     * Set just before the usage-access settings are opened. onRestart reads it before onStart
     * clears it, so only the return from that screen triggers the permission re-check.
     */
    private boolean resumed = false;

    // App Usage
    private CustomDialog dialog;

    // Helper
    private Handler handler;
    private Vibrator vibrator;

    /**
     * Picks the starting state, where state 0 means verify and 1 means enter a new password, then
     * inflates the layout; the view wiring happens in onContentChanged, which setContentView
     * calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new MessageHandler(this);
        adapter = new AppListAdapter();

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fade_in_fast);
        fadeInAnim.setDuration(150);
        fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out_fast);
        fadeOutAnim.setDuration(150);
        shakeAnim = AnimationUtils.loadAnimation(this, R.anim.locker_password_shake);


        purpose = getIntent().getIntExtra("password_purpose", 0);
        // Replacing an existing password must not skip verification, so purpose 1 with a stored
        // password is treated as purpose 0.
        if (purpose == 1 && !TextUtils.isEmpty(AppLockerPrefs.getPassword(this))) {
            // An existing password has to be verified before it can be replaced
            purpose = 0;
        }
        // When there is nothing to verify the screen reports success at once; finish() does not
        // return from onCreate, so the state and layout setup below still run.
        if (purpose == 0) {
            if (TextUtils.isEmpty(AppLockerPrefs.getPassword(this))) {
                setResult(Activity.RESULT_OK);
                finish();
            }
            state = 0;
        } else if (purpose == 1) {
            state = 1;
        }
        // The what=1 message is queued before setContentView but is handled only after onCreate
        // returns, by which time indicator and patternView have been assigned.
        handler.sendEmptyMessage(1);
        setContentView(R.layout.activity_app_lock_setting);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // The app list and locked set must both be loaded before moveLockedAppsToTop and before
        // the adapter is attached, because the adapter reads both fields directly.
        appList = LaunchableAppLister.getLaunchableApps(this);
        lockedPackages = AppLockerPrefs.getLockedPackages(this);

        // 把出去掉被锁的应用沉到头部。(需要在Adapter设置平前所以找个地方。)
        moveLockedAppsToTop();

        container = (ViewAnimator) findViewById(R.id.lyt_container);
        promptText = (TextView) findViewById(R.id.txt_prompt);
        patternPrompt = (TextView) findViewById(R.id.txt_pattern_prompt);
        patternView = (PatternView) findViewById(R.id.ptn_pattern);
        numberChange = (TextView) findViewById(R.id.txt_number_change);
        patternChange = (TextView) findViewById(R.id.txt_pattern_change);
        indicator = (RatingBar) findViewById(R.id.rtb_indicator);
        list = (ListView) findViewById(R.id.lv_list);

        numberChange.setOnClickListener(this);
        patternChange.setOnClickListener(this);
        list.setOnItemClickListener(this);

        patternView.setOnPatternListener(this);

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
        findViewById(R.id.img_back).setOnClickListener(this);

        // The keypad's back key is made visible here and routed to onBackPressed, so it steps back
        // from confirmation like the system back button.
        View back = findViewById(R.id.lyt_locker_password_keypad_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        // Set up the list head view
        View headView = LayoutInflater.from(this).inflate(R.layout.include_app_lock_settings_head_view, null);

        headView.findViewById(R.id.lyt_enable_layout).setOnClickListener(this);
        enableImage = (ImageView)headView.findViewById(R.id.lyt_enable_layout_image);

        // The list order was already computed from the stored set above; clearing the set here
        // only affects which rows show as checked.
        if(AppLockerPrefs.isLockEnabled(this)){
            enableImage.setImageResource(R.drawable.switch_on);
        }else{
            enableImage.setImageResource(R.drawable.switch_off);
            lockedPackages.clear();
        }

        if (state == 1) {
            promptText.setText(R.string.locker_password_prompt_set_password);
        } else {
            promptText.setText(R.string.locker_password_prompt_verify);
        }
        // A second reset request; it clears any input before the first frame, and the first
        // message queued in onCreate does the same.
        handler.sendEmptyMessage(1);
        if (purpose == 0) {
            numberChange.setText(R.string.activity_applock_setting_password_changed_text);
        } else {
            numberChange.setText(R.string.activity_applock_pattern_password);
        }

        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(80));
        AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(10));
        headView.setLayoutParams(headerParams);
        View footerView = new View(this);
        footerView.setLayoutParams(footerParams);
        // The header occupies list position 0, so adapter index i is list position i + 1;
        // onItemClick relies on this offset.
        list.addHeaderView(headView);
        list.addFooterView(footerView);
        list.setAdapter(adapter);

        container.setInAnimation(fadeInAnim);
        container.setOutAnimation(fadeOutAnim);
        // Lock type 2 is the pattern lock
        if (AppLockerPrefs.getLockType(this) == 2) {
            container.setDisplayedChild(1);
            patternPrompt.setText(R.string.locker_pattern_prompt_newly);
            patternChange.setText(R.string.activity_applock_setting_pattern_changed_text);
        }

        // One dialog serves both buttons through onClick(DialogInterface, int); it cannot be
        // cancelled, so the user must pick a button.
        dialog = new CustomDialog(this);
        dialog.setMessage(R.string.activity_applock_sys_usage_stats_message_text);
        dialog.setNegativeButton(R.string.activity_applock_sys_usage_stats_negative_text, this);
        dialog.setPositiveButton(R.string.activity_applock_sys_usage_stats_positive_text, this);
        dialog.setCancelable(false);
    }

    /**
     * Restarts the locker service whenever the lock is on and a password exists, so returning to
     * this screen keeps the service running.
     */
    @Override
    protected void onStart() {
        super.onStart();
        resumed = false;
        if(AppLockerPrefs.isLockEnabled(this)&& !TextUtils.isEmpty(AppLockerPrefs.getPassword(this))){
            startLockerService();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs before onStart, so resumed still holds the value set by openUsageAccess. If access
        // was granted the lock is switched on; otherwise the dialog is shown again.
        if (resumed && UsageStatsUtils.isUsageStatsSupported(this)) {
            if (UsageStatsUtils.isUsageStatsGranted(this)) {
                AppLockerPrefs.setLockEnabled(this, true);
                enableImage.setImageResource(R.drawable.switch_on);
                lockedPackages = AppLockerPrefs.getLockedPackages(this);
                adapter.notifyDataSetChanged();
            } else {
                dialog.show();
            }
        }
    }

    /**
     * Handles keypad digits, delete, back, the two lock-type links, the close button and the
     * enable switch.
     */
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
                // Digits past the limit are ignored; the view tag supplies the digit. When the
                // length reaches AppConstants.passwordLength, verifyInput runs immediately, and a
                // later reset clears the input.
                input += input.length() < AppConstants.passwordLength ? v.getTag() : "";
                indicator.setRating(input.length());
                if (input.length() == AppConstants.passwordLength) {
                    verifyInput();
                }
                break;
            case R.id.lyt_locker_password_keypad_del:
                // Math.max keeps delete on an empty input from cutting below zero, so the input
                // stays "".
                input = input.substring(0, Math.max(0, input.length() - 1));
                indicator.setRating(input.length());
                break;
            case R.id.lyt_locker_password_keypad_back:
                onBackPressed();
                break;
            case R.id.txt_number_change:
                // While entering a new password this switches to drawing a pattern. While
                // verifying it switches to the keypad, marks the flow as a change, and restarts
                // verification at state 0.
                if (purpose != 0 || state == 1) {
                    patternPrompt.setText(R.string.locker_pattern_prompt_newly);
                    patternChange.setText(R.string.activity_applock_number_password);
                    container.setDisplayedChild(1);
                } else {
                    container.setDisplayedChild(0);
                    numberChange.setVisibility(View.INVISIBLE);
                    changed = true;
                    state = 0;
                    handler.sendEmptyMessage(1);
                }
                break;
            case R.id.txt_pattern_change:
                // In state 1 this goes back to setting a digit password. Otherwise it switches to
                // the pattern view in change mode, so the old password is verified first.
                if (state == 1) {
                    promptText.setText(R.string.locker_password_prompt_set_password);
                    numberChange.setText(R.string.activity_applock_pattern_password);
                    container.setDisplayedChild(0);
                } else {
                    Analytics.sendScreen("applocker_change_pattern", false);
                    container.setDisplayedChild(1);
                    patternChange.setVisibility(View.INVISIBLE);
                    changed = true;
                    state = 0;
                    handler.sendEmptyMessage(1);
                }
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.lyt_enable_layout:


                // On API 22 and later, when usage stats are supported but not granted, the switch
                // does not toggle; the dialog asks for access first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && UsageStatsUtils.isUsageStatsSupported(this) && !UsageStatsUtils.isUsageStatsGranted(this)) {
                    dialog.show();
                } else {
                    // Disabling empties the visible set and stops the service. Enabling reloads
                    // the saved set from preferences, which is why the cleared in-memory set does
                    // not lose selections.
                    if(AppLockerPrefs.isLockEnabled(this)){
                        Analytics.sendEvent("applocker_enable_click","false", false);
                        AppLockerPrefs.setLockEnabled(this, false);
                        enableImage.setImageResource(R.drawable.switch_off);
                        lockedPackages.clear();
                        stopService(new Intent(this, AppLockerService.class));
                    }else{
                        Analytics.sendEvent("applocker_enable_click","true", false);
                        AppLockerPrefs.setLockEnabled(this, true);
                        enableImage.setImageResource(R.drawable.switch_on);
                        lockedPackages = AppLockerPrefs.getLockedPackages(this);
                        startLockerService();
                    }

                    adapter.notifyDataSetChanged();
                }
                break;

        }
    }

    /**
     * Position 0 is the header and positions past appList.size() are the footer, so only app rows
     * toggle; index position - 1 maps back to appList. Taps do nothing while the lock is disabled.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > 0 && position <= appList.size()){
            AppInfo app = appList.get(position - 1);
            if (AppLockerPrefs.isLockEnabled(this)) {
                if (lockedPackages.contains(app.getPackageName())) {
                    lockedPackages.remove(app.getPackageName());
                } else {
                    lockedPackages.add(app.getPackageName());
                }
                adapter.notifyDataSetChanged();

                // The whole set is saved after every toggle, and startService is called again;
                // Android delivers a new start command to a running service rather than creating a
                // second instance.
                AppLockerPrefs.setLockedPackages(this, lockedPackages);

                startLockerService();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In confirmation (state 2) back returns to entering a new password: it drops the first
        // entry, clears both input views and restores the change links. In any other state it
        // closes the screen.
        if (state == 2) {
            state = 1;
            promptText.setText(R.string.locker_password_prompt_newly);
            handler.sendEmptyMessage(1);
            numberChange.setVisibility(View.VISIBLE);
            patternView.clearPattern();
            pattern = "";
            patternPrompt.setText(R.string.locker_pattern_prompt_newly);
            patternChange.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    /**
     * Positive opens the usage-access settings; negative switches the lock off in preferences and
     * clears the checks without asking again.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.dismiss();
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                openUsageAccess();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                AppLockerPrefs.setLockEnabled(this, false);
                enableImage.setImageResource(R.drawable.switch_off);
                lockedPackages.clear();
                adapter.notifyDataSetChanged();
                break;
        }
    }

    private void startLockerService() {
        startService(new Intent(this,AppLockerService.class));
    }

    // Usage Access method
    @SuppressLint("NewApi")
    private void openUsageAccess() {
        resumed = true;
        startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        // After 300 ms SysUsageStatsActivity is started without animation on top of the system
        // settings screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SettingsActivity.this, SysUsageStatsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        }, 300);
    }

    /**
     * Uses the same API 22, supported and not-granted test as the enable switch; it is called
     * after a successful keypad verification or setup.
     */
    private void checkUsageAccessPrompt() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (UsageStatsUtils.isUsageStatsSupported(this) && !UsageStatsUtils.isUsageStatsGranted(this)) {
                dialog.show();
            }
        }
    }
    /**
     * Called when the keypad input reaches full length. State 0 compares with the stored password,
     * state 1 records a first entry, and state 2 compares with that first entry and saves it.
     */
    private void verifyInput() {
        switch (state) {
            case 0: // Entering the old password
                // Only purpose 0 can pass here; with any other purpose every entry in state 0
                // counts as wrong.
                if (TextUtils.equals(input, AppLockerPrefs.getPassword(this)) && purpose == 0) {
                    if (changed) {
                        state = 1;
                        handler.sendEmptyMessage(1);
                        numberChange.setVisibility(View.VISIBLE);
                        numberChange.setText(R.string.activity_applock_pattern_password);
                        promptText.setText(R.string.locker_password_prompt_set_password);
                    } else {
                        setResult(Activity.RESULT_OK);
                        container.setDisplayedChild(2);
                        checkUsageAccessPrompt();
                    }
                } else {
                    promptText.setText(R.string.locker_password_prompt_try_again);
                    vibrator.vibrate(200);
                    indicator.startAnimation(shakeAnim);
                    // The reset is delayed 300 ms so the full indicator stays visible while it
                    // shakes. The state is unchanged, so the next digits are checked against the
                    // stored password again.
                    handler.sendEmptyMessageDelayed(1, 300);
                }
                break;
            case 1: // Entering the new password
                numberChange.setVisibility(View.INVISIBLE);
                promptText.setText(R.string.locker_password_prompt_confirm);
                pattern = input;
                // No comparison happens in state 1; any full-length entry is accepted as the
                // candidate and the screen asks for it again.
                state = 2;
                handler.sendEmptyMessage(1);
                break;
            case 2: // Entering the same password to check
                // A mismatch keeps state 2 and the stored first entry, so the user retries the
                // confirmation; back is the only way to choose a different first entry.
                if (TextUtils.equals(pattern, input)) {
                    AppLockerPrefs.setPassword(this, pattern);
                    AppLockerPrefs.setGuideShown(this, true);
                    // Lock type 1 is the number password
                    AppLockerPrefs.setLockType(this, 1);
                    setResult(Activity.RESULT_OK);
                    container.setDisplayedChild(2);
                    checkUsageAccessPrompt();
                    startLockerService();
                } else {
                    promptText.setText(R.string.locker_password_prompt_unequal);
                    vibrator.vibrate(200);
                    indicator.startAnimation(shakeAnim);
                    handler.sendEmptyMessageDelayed(1, 300);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sorts locked apps to the front while keeping each group's original order. For example, [A,
     * B, C, D] with B and D locked becomes [B, D, A, C]. removeAll relies on AppInfo equality to
     * drop the moved items.
     */
    private void moveLockedAppsToTop() {
        final List<AppInfo> lockedApps = new ArrayList<AppInfo>();
        for(AppInfo app : appList){
            if (lockedPackages.contains(app.getPackageName())) {
                lockedApps.add(app);
            }
        }

        appList.removeAll(lockedApps);
        appList.addAll(0, lockedApps);

    }

    /**
     * All queued messages use what=1. This clears typed digits, the rating indicator and any drawn
     * pattern so both input modes start empty.
     */
    private void resetInput(Message msg) {
        if (msg.what == 1) {
            input = "";
            indicator.setRating(0);
            patternView.clearPattern();
        }
    }

    /**
     * The pattern argument shadows the field, so this.pattern is the stored first entry and
     * pattern is the one just drawn.
     */
    @Override
    public void onPatternComplete(PatternView v, String pattern) {
        // Half the pattern string's length must reach AppConstants.passwordLength; integer
        // division means a string of length 2 × passwordLength − 1 halves to passwordLength − 1
        // and is rejected without any state change.
        if (pattern.length() / 2 < AppConstants.passwordLength) {
            Toast.makeText(this, R.string.locker_pattern_prompt_simple, Toast.LENGTH_SHORT).show();
            patternView.clearPattern();
            return;
        }
        switch (state) {
            case 0: // Entering the old password
                if (TextUtils.equals(pattern, AppLockerPrefs.getPassword(this)) && purpose == 0) {
                    if (changed) {
                        state = 1;
                        handler.sendEmptyMessage(1);
                        patternChange.setVisibility(View.VISIBLE);
                        patternChange.setText(R.string.activity_applock_number_password);
                        patternPrompt.setText(R.string.locker_pattern_prompt_newly);
                    } else {
                        setResult(Activity.RESULT_OK);
                        container.setDisplayedChild(2);
                    }
                } else {
                    // A wrong pattern stays in state 0 and clears only the drawn pattern; no
                    // delayed reset message is sent on this path.
                    patternPrompt.setText(R.string.locker_pattern_prompt_try_again);
                    vibrator.vibrate(200);
                    patternView.clearPattern();
                }
                break;
            case 1: // Entering the new password
                patternChange.setVisibility(View.INVISIBLE);
                patternPrompt.setText(R.string.locker_pattern_prompt_confirm);
                this.pattern = pattern;
                state = 2;
                patternView.clearPattern();
                break;
            case 2: // Entering the same password to check
                if (TextUtils.equals(this.pattern, pattern)) {
                    AppLockerPrefs.setPassword(this, pattern);
                    AppLockerPrefs.setGuideShown(this, true);
                    // Lock type 2 makes onContentChanged open the pattern child the next time this
                    // screen is created.
                    AppLockerPrefs.setLockType(this, 2);
                    setResult(Activity.RESULT_OK);
                    container.setDisplayedChild(2);
                    startLockerService();
                } else {
                    Toast.makeText(this, R.string.locker_pattern_prompt_unequal, Toast.LENGTH_SHORT).show();
                    vibrator.vibrate(200);
                    patternView.clearPattern();
                }
                break;
            default:
                break;
        }
    }

    // Inner Classes
    static class MessageHandler extends Handler {

        /**
         * A weak reference lets delayed reset messages be dropped quietly if the activity has
         * already been garbage-collected instead of keeping it alive.
         */
        private WeakReference<SettingsActivity> activityRef;

        /**
         * The no-argument Handler constructor binds to the looper of the creating thread, here the
         * main thread from onCreate.
         */
        public MessageHandler(SettingsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingsActivity activity = activityRef.get();
            if (activity != null) {
                activity.resetInput(msg);
            }
        }
    }
    // Adapter
    class AppListAdapter extends BaseAdapter {

        private AppListAdapter() {}

        @Override
        public int getCount() {
            // Guards against a null list if the adapter is asked for its count before
            // onContentChanged has loaded appList.
            return appList == null ? 0 : appList.size();
        }

        @Override
        public Object getItem(int i) {
            return appList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // i is an index into appList; the header view is not included, because ListView wraps
            // this adapter.
            AppInfo app = appList.get(i);

            ViewHolder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_guide_applock_list, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.img_icon);
                holder.label = (TextView) view.findViewById(R.id.txt_label);
                holder.check = (ImageView) view.findViewById(R.id.img_check);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.icon.setImageDrawable(app.getIcon());
            holder.label.setText(app.getLabel());
            // The check image reflects lockedPackages at render time, which is why every change to
            // that set is followed by notifyDataSetChanged.
            if (lockedPackages.contains(app.getPackageName())) {
                holder.check.setBackgroundResource(R.drawable.activity_applock_setting_list_item_checked);
            } else {
                holder.check.setBackgroundResource(R.drawable.activity_applock_setting_list_item_unchecked);
            }

            // The first row gets top corners and the last row bottom corners, so the items form
            // one rounded group; a single row takes the top style because i == 0 is tested first.
            if (i == 0){
                view.setBackgroundResource(R.drawable.settings_item_top_corners_bkg);
            } else if (i == appList.size() -1){
                view.setBackgroundResource(R.drawable.settings_item_bottom_corners_bkg);
            } else {
                view.setBackgroundResource(R.drawable.settings_item_bkg);
            }
            return view;
        }

        /**
         * Caches the three child views in the row's tag so that recycled rows skip findViewById.
         */
        class ViewHolder {
            private ImageView icon;
            private TextView label;
            private ImageView check;

            private ViewHolder() {}
        }
    }

}
