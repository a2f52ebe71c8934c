/*
 * Sets the field up once in its constructor: the length comes from resources, input is a numeric
 * password capped by a LengthFilter, and a TextWatcher checks every edit. The listener is called
 * whenever the text reaches exactly that length.
 */
package app.selravio.launcher.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import app.selravio.launcher.R;

/**
 * Digit password field of a fixed length (R.integer.locker_password_length). The listener is told
 * each time the entry reaches that length.
 */
public class PasswordView extends EditText {
    private OnTextChangedListener listener;
    private int length;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        // Uses the standard edit text style when inflated from XML.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        length = getResources().getInteger(R.integer.locker_password_length);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // This replaces any filters given in XML, so the resource length is the only cap.
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(length)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The filter stops the text from growing past the limit, so equality marks a full
                // entry; deleting a digit and typing it again fires the listener again.
                if (listener != null && s.length() == length) {
                    listener.onTextChanged();
                }
            }
        });
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTextChangedListener {
        void onTextChanged();
    }
}
