/*
 * Lets the user create, change or turn off the hidden-apps password stored in CommonPrefs, where
 * an empty value means no password. A PasswordState field drives a small state machine: creating
 * goes through enter then confirm, and changing goes through current, new and confirm. Each text
 * change in PasswordView schedules handleInput 200 ms later, which reads the field, advances the
 * state or shows an error, and finishes once a confirmed password is saved. The back button steps
 * one state backwards, and the unhide icon, shown after the current password is verified, clears
 * the password.
 */
package app.selravio.launcher.drawer;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.selravio.launcher.R;
import app.selravio.launcher.view.PasswordView;

import unnamed.CommonPrefs;
import unnamed.CustomDialog;

public class HidenPasswordSettingActivity extends Activity {

    /**
     * The CHANGE states are entered only when a password is already stored, and the CREATE states
     * only when none is.
     */
    enum PasswordState {
        CREATE_PASSWORD_ENTER,
        CREATE_PASSWORD_CONFIRM,
        CHANGE_PASSWORD_CURRENT,
        CHANGE_PASSWORD_NEW,
        CHANGE_PASSWORD_NEW_CONFIRM
    }

    private TextView descView;
    private TextView errorView;
    private TextView titleView;
    private ImageView unhideIcon;
    private PasswordView passwordView;

    /**
     * Values entered in earlier steps, held until confirmation. Stepping back resets them to empty
     * strings.
     */
    private String currentPassword;
    private String confirmPassword;

    private String newPassword;
    private PasswordState state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hiden_password);
        bindViews();
        updateUi();
    }

    private void updateUi() {
        // Picks the flow from whether a password is stored. The change flow hides the turn-off
        // icon until the current password has been checked.
        if (hasPassword()) {
            titleView.setText(R.string.change_password);
            descView.setText(R.string.current_password);
            state = PasswordState.CHANGE_PASSWORD_CURRENT;
            unhideIcon.setVisibility(View.GONE);
        } else {
            titleView.setText(R.string.create_password);
            descView.setText(R.string.enter_password);
            state = PasswordState.CREATE_PASSWORD_ENTER;
        }
        errorView.setVisibility(View.INVISIBLE);
    }

    private void bindViews() {
        passwordView = (PasswordView) findViewById(R.id.password);
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes every editor action, so the keyboard's action key never submits
                // anything. Input advances only through text changes.
                return true;
            }
        });
        passwordView.setOnTextChangedListener(new PasswordView.OnTextChangedListener() {
            @Override
            public void onTextChanged() {
            	// Every text change schedules its own run, and handleInput reads whatever the
            	// field holds 200 ms later.
            	passwordView.postDelayed(new Runnable(){
					@Override
					public void run() {
						handleInput();
					}
            	}, (long)200);
            }
        });
        titleView = (TextView) findViewById(R.id.password_title);
        descView = (TextView) findViewById(R.id.password_des);
        errorView = (TextView) findViewById(R.id.correct);
        unhideIcon = (ImageView) findViewById(R.id.img_unhiden);
        unhideIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTurnOffDialog();
            }
        });
    }

    private void showTurnOffDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.full_icon_pack_dlg_title2);
        dialog.setMessage(R.string.turn_password_off);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.btn_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di,int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.btn_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di,int which) {
                        // Storing an empty string is what turns the password off, since
                        // hasPassword treats an empty value as none.
                        CommonPrefs.setHiddenPassword(HidenPasswordSettingActivity.this, "");
                        dialog.dismiss();
                        finish();
                    }
                });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Returns true only after a confirmed password is saved and finish() is called. The delayed
     * caller ignores the value.
     */
    private boolean handleInput() {
        switch (state) {
            case CHANGE_PASSWORD_CURRENT:
                currentPassword = passwordView.getText().toString();
                // Compared with the value stored in CommonPrefs each time, not with a cached copy.
                if (currentPassword.equals(CommonPrefs.getHiddenPassword(this))) { // correct
                    state = PasswordState.CHANGE_PASSWORD_NEW;
                    descView.setText(R.string.new_password);
                    passwordView.setText("");
                    unhideIcon.setVisibility(View.VISIBLE);
                } else {
                    // On a mismatch the state stays the same. After 800 ms the error hides and the
                    // field clears for another try.
                    errorView.setVisibility(View.VISIBLE);
                    passwordView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            errorView.setVisibility(View.GONE);
                            passwordView.setText("");
                        }
                    }, 800);
                }
                break;
            case CHANGE_PASSWORD_NEW:
                // The new password is accepted without any length or content check, and the field
                // is cleared for confirmation.
                newPassword = passwordView.getText().toString();
                passwordView.setText("");
                descView.setText(R.string.confirm_new_password);
                state = PasswordState.CHANGE_PASSWORD_NEW_CONFIRM;
                break;
            case CHANGE_PASSWORD_NEW_CONFIRM:
                confirmPassword = passwordView.getText().toString();
                // A mismatch keeps the confirm state, so the user retypes only the confirmation,
                // not the new password.
                if (confirmPassword.equals(newPassword)) {
                    CommonPrefs.setHiddenPassword(this, newPassword);
                    Toast.makeText(this, getString(R.string.set_successfully), Toast.LENGTH_SHORT).show();
                    finish();
                    return true;
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    passwordView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            errorView.setVisibility(View.GONE);
                            passwordView.setText("");
                        }
                    }, 800);
                }
                break;
            case CREATE_PASSWORD_ENTER:
                newPassword = passwordView.getText().toString();
                passwordView.setText("");
                descView.setText(R.string.confirm_password);
                state = PasswordState.CREATE_PASSWORD_CONFIRM;
                break;
            case CREATE_PASSWORD_CONFIRM:
                confirmPassword = passwordView.getText().toString();
                if (confirmPassword.equals(newPassword)) {
                    CommonPrefs.setHiddenPassword(this, newPassword);
                    Toast.makeText(this, getString(R.string.set_successfully), Toast.LENGTH_SHORT).show();
                    finish();
                    return true;
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    passwordView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            errorView.setVisibility(View.GONE);
                            passwordView.setText("");
                        }
                    }, 800);
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void onClickBack(View v) {
        // Moves back one step and clears the values entered for it. From the first step of either
        // flow, it leaves the activity.
        switch (state) {
            case CHANGE_PASSWORD_CURRENT:
                onBackPressed();
                break;
            case CHANGE_PASSWORD_NEW:
                passwordView.setText("");
                newPassword = "";
                currentPassword = "";
                descView.setText(R.string.current_password);
                state = PasswordState.CHANGE_PASSWORD_CURRENT;
                unhideIcon.setVisibility(View.GONE);
                break;
            case CHANGE_PASSWORD_NEW_CONFIRM:
                passwordView.setText("");
                newPassword = "";
                confirmPassword = "";
                currentPassword = "";
                descView.setText(R.string.new_password);
                state = PasswordState.CHANGE_PASSWORD_NEW;
                break;
            case CREATE_PASSWORD_ENTER:
                onBackPressed();
                break;
            case CREATE_PASSWORD_CONFIRM:
                passwordView.setText("");
                newPassword = "";
                confirmPassword = "";
                descView.setText(R.string.enter_password);
                state = PasswordState.CREATE_PASSWORD_ENTER;
                break;
            default:
                break;
        }
    }

    private boolean hasPassword() {
        String password = CommonPrefs.getHiddenPassword(this);
        return !TextUtils.isEmpty(password);
    }

}
