/*
 * Hands every key event to KeyEventHandler's general key handling and returns its result.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

public class KeyForwardingListener implements View.OnKeyListener {

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return KeyEventHandler.handleKey(v, keyCode, event);
    }
}
