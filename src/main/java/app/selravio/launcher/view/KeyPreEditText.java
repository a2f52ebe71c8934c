package app.selravio.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports the back key before the input method sees it.
 */
public class KeyPreEditText extends EditText{
    private KeyPreImeListener listener;

    public KeyPreEditText(Context context) {
        super(context);
    }

    public KeyPreEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyPreEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyPreImgListener(KeyPreImeListener listener) {
        this.listener = listener ;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && listener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                listener.onBackKeyPressed();
            }
            // This runs for both key down and key up, so the listener is called only on key up.
            // Returning true keeps the key from the input method and the window.
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface KeyPreImeListener {
        void onBackKeyPressed();
    }
}
