/*
 * Builds a dialog from a layout with the custom style. The constructor looks up the title, message
 * and custom-area views once; each setter then fills its view and makes it visible, and skips the
 * step when the layout lacks that view. Buttons are looked up by kind on each call, and setting
 * any button also shows the button bar. Subclasses may supply another layout through
 * getLayoutResId; any part whose id is missing from it is quietly left out.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.selravio.launcher.R;

/**
 * The app's own alert dialog: a title, a message or a custom view, and up to three buttons
 * (DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL). A button appears only once
 * it is set; a click calls its listener (if any), then dismisses the dialog.
 */
public class CustomDialog extends Dialog {

    private TextView titleView;
    protected TextView messageView;
    protected CharSequence message;
    private ViewGroup customPanel;

    public CustomDialog(Context context) {
        super(context, R.style.CustomDialog);
        // getLayoutResId runs inside this constructor, so an override runs before the subclass's
        // own fields are set and must not rely on them.
        setContentView(getLayoutResId());
        titleView = (TextView) findViewById(R.id.txt_dialog_title);
        messageView = (TextView) findViewById(R.id.txt_dialog_message);
        customPanel = (ViewGroup) findViewById(R.id.lyt_dialog_custom);
    }

    protected int getLayoutResId() {
        return R.layout.dialog_custom;
    }

    @Override
    public void setTitle(CharSequence title) {
        // super.setTitle also sets the window title; the layout's own title view is filled as
        // well, when there is one.
        super.setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setMessage(CharSequence message) {
        // Stored even when the layout has no message view, so subclasses can still read the text
        // through the protected field.
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getText(messageId));
    }

    /**
     * Puts the view in place of the message.
     */
    public void setCustomView(View view) {
        if (customPanel != null) {
            // Clearing first makes a second call replace the earlier view rather than stack under
            // it.
            customPanel.removeAllViews();
            customPanel.addView(view);
            customPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the layout into the custom view area and returns its root.
     */
    public View inflateCustomView(int layoutId) {
        // Inflating against the panel with attachToRoot false gives the root the panel's layout
        // params; setCustomView then adds it exactly once.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, customPanel, false);
        setCustomView(view);
        return view;
    }

    public void setButton(final int which, CharSequence text, final DialogInterface.OnClickListener listener) {
        TextView button = getButton(which);
        // An unknown kind, or a layout without that button, makes the call do nothing.
        if (button == null) {
            return;
        }
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // Replaces any earlier listener on the button. The dialog is dismissed after the listener
        // runs, and also when no listener was given, so every click closes it.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives this dialog and the button kind it was set for, for
                    // example BUTTON_NEGATIVE.
                    listener.onClick(CustomDialog.this, which);
                }
                dismiss();
            }
        });
        // The bar is made visible with the first button set; nothing in this class hides it again.
        View bar = findViewById(R.id.lyt_dialog_buttons);
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
        }
    }

    public void setButton(int which, int textId, DialogInterface.OnClickListener listener) {
        setButton(which, getContext().getText(textId), listener);
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
    }

    public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_POSITIVE, textId, listener);
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
    }

    public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEGATIVE, textId, listener);
    }

    /**
     * Gives a button another background (drawable resource) and text colour (colour resource).
     */
    public void setButtonStyle(int which, int backgroundId, int textColorId) {
        TextView button = getButton(which);
        if (button != null) {
            button.setBackgroundResource(backgroundId);
            // A colour state list lets the text colour follow states such as pressed or disabled.
            button.setTextColor(getContext().getResources().getColorStateList(textColorId));
        }
    }

    /**
     * Null for an unknown kind or when the layout has no such button.
     */
    private TextView getButton(int which) {
        // Not cached: each call finds the view again through findViewById.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                return (TextView) findViewById(R.id.btn_dialog_positive);
            case DialogInterface.BUTTON_NEGATIVE:
                return (TextView) findViewById(R.id.btn_dialog_negative);
            case DialogInterface.BUTTON_NEUTRAL:
                return (TextView) findViewById(R.id.btn_dialog_neutral);
            default:
                return null;
        }
    }
}
