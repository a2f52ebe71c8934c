/*
 * A password gate for the hidden-apps area. Each text change in the PasswordView schedules a check
 * 300 ms later that compares the current input with the password stored in CommonPrefs. A match
 * hides the keyboard if it is active for the field, then asks HidenAppsActivity to show the main
 * fragment. A mismatch shows the incorrect label for 700 ms, then hides it and clears the input.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.drawer.HidenAppsActivity;
import app.selravio.launcher.view.PasswordView;

public class HidenPasswordFragment extends Fragment {
    private static final String TAG = "se";
    private PasswordView passwordView;
    private TextView incorrectText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hiden_password, container, false);
        setupViews(view);

        return view;
    }

    private void setupViews(View view) {
        passwordView = (PasswordView) view.findViewById(R.id.password);
        passwordView.setOnTextChangedListener(new PasswordView.OnTextChangedListener() {
            @Override
            public void onTextChanged() {
                // Earlier checks are never cancelled, so quick typing queues one check per change.
                // Each check reads whatever text exists when it runs.
                passwordView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A check still queued after the fragment left its activity (replaced by
                        // the main fragment, or the activity gone) is dropped.
                        if (isAdded()) {
                            checkPassword();
                        }
                    }
                }, 300);
            }
        });
        // Returning true swallows every editor action, so the IME action key does nothing here.
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                return true;
            }
        });
        incorrectText = (TextView) view.findViewById(R.id.incorrect);
        incorrectText.setVisibility(View.INVISIBLE);
    }

    private void checkPassword() {
        String password = CommonPrefs.getHiddenPassword(getActivity());
        String inputPasswd = passwordView.getText().toString();
        // With no stored password, equals(null) is false, so no input matches.
        if (inputPasswd.equals(password)) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null && inputMethodManager.isActive(passwordView)) {
                inputMethodManager.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
            }
            ((HidenAppsActivity)getActivity()).showMainFragment();
        } else {
            incorrectText.setVisibility(View.VISIBLE);
            // The label stays visible for 700 ms; then both the label and the input reset so the
            // user can try again.
            passwordView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    incorrectText.setVisibility(View.INVISIBLE);
                    passwordView.setText("");
                }
            }, 700);
        }
    }
}
