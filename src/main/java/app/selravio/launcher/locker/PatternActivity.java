/*
 * Collects a lock pattern from a PatternView and either checks it against the saved pattern or
 * records a new one after it is drawn twice. The caller picks the mode with the "password_purpose"
 * extra. Purpose and stage then decide which prompt onStart shows, what onPatternComplete does
 * with each drawn pattern, and how back and cancel step from confirming back to first entry.
 * Success is reported with RESULT_OK just before finishing.
 */
package app.selravio.launcher.locker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.selravio.launcher.R;
import app.selravio.launcher.locker.view.PatternView;

import unnamed.AppConstants;
import unnamed.LockerPrefs;

public class PatternActivity extends Activity implements View.OnClickListener, PatternView.OnPatternListener {

    private PatternView patternView;
    private TextView promptView;
    private TextView titleView;

    // purpose 0: verify the saved pattern, 1: set a new pattern
    private int purpose;
    // stage 0: verify, 1: first entry of a new pattern, 2: confirm the new pattern
    private int stage;
    /**
     * Pattern from the first entry, held while stage 2 waits for the same pattern to be drawn
     * again.
     */
    private String firstPattern;
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        Intent intent = getIntent();
        purpose = intent.getIntExtra("password_purpose", 0);
        if (purpose == 0) {
            // With no saved pattern there is nothing to verify, so verification counts as passed
            // at once.
            if (TextUtils.isEmpty(LockerPrefs.getPattern(this))) {
                setResult(RESULT_OK);
                finish();
            }
            stage = 0;
        } else if (purpose == 1) {
            stage = 1;
        }

        setContentView(R.layout.activity_locker_pattern);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Views are looked up here because onContentChanged runs inside setContentView, after
        // onCreate has already set purpose and stage.
        findViewById(R.id.imb_back_title).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.txt_title);
        promptView = (TextView) findViewById(R.id.txt_prompt);
        patternView = (PatternView) findViewById(R.id.ptn_pattern);
        patternView.setOnPatternListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (purpose == 0) {
            promptView.setText(R.string.locker_pattern_prompt_verify);
            titleView.setText(R.string.locker_settings_pattern_title);
        } else {
            // A pattern flow that restarts while confirming keeps the confirm prompt rather than
            // asking for a new pattern.
            promptView.setText(stage == 2 ? R.string.locker_pattern_prompt_confirm
                    : R.string.locker_pattern_prompt_newly);
            titleView.setText(R.string.locker_guide_pattern_setting_title);
        }
    }

    @Override
    public void onBackPressed() {
        // While confirming a new pattern, back returns to first entry instead of leaving;
        // firstPattern is overwritten by the next entry.
        if (purpose == 1 && stage == 2) {
            stage = 1;
            promptView.setText(R.string.locker_pattern_prompt_newly);
            patternView.clearPattern();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_back_title:
                finish();
                break;
            case R.id.btn_cancel:
                if (stage == 2) {
                    patternView.clearPattern();
                    stage = 1;
                    firstPattern = "";
                    promptView.setText(R.string.locker_pattern_prompt_newly);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onPatternComplete(PatternView view, String pattern) {
        // Half the string length must reach AppConstants.passwordLength; with a minimum of 4, a
        // 6-character pattern string gives 3 and is rejected before any stage logic runs, so the
        // stage does not change.
        if (pattern.length() / 2 < AppConstants.passwordLength) {
            Toast.makeText(this, R.string.locker_pattern_prompt_simple, Toast.LENGTH_SHORT).show();
            patternView.clearPattern();
            return;
        }

        switch (stage) {
            case 0:
                // The purpose check keeps a stage-0 match from succeeding unless the activity was
                // opened to verify.
                if (TextUtils.equals(pattern, LockerPrefs.getPattern(this))
                        && purpose == 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    promptView.setText(R.string.locker_pattern_prompt_try_again);
                    vibrator.vibrate(200);
                    patternView.clearPattern();
                }
                break;
            case 1:
                promptView.setText(R.string.locker_pattern_prompt_confirm);

                firstPattern = pattern;
                stage = 2;
                patternView.clearPattern();
                break;
            case 2:
                // Only an identical second entry is saved; a mismatch stays in stage 2, so the
                // retry is compared against the same first pattern.
                if (TextUtils.equals(firstPattern, pattern)) {
                    LockerPrefs.setPattern(this, pattern);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(this, R.string.locker_pattern_prompt_unequal, Toast.LENGTH_SHORT).show();
                    vibrator.vibrate(200);
                    patternView.clearPattern();
                }
                break;
        }
    }

}
