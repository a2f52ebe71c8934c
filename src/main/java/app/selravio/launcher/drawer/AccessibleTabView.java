/*
 * A text view that offers every key press and key release to KeyEventHandler first, and passes the
 * event on to the normal TextView handling only when that handler returns false.
 */
package app.selravio.launcher.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import unnamed.KeyEventHandler;

public class AccessibleTabView extends TextView {
    public AccessibleTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AccessibleTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccessibleTabView(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true result consumes the event, so TextView never sees it. The same check runs in
        // onKeyUp below.
        if (KeyEventHandler.handleKeyEvent(this, keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (KeyEventHandler.handleKeyEvent(this, keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
