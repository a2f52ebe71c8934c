/*
 * Hands every key event to KeyEventHandler's Enter handling and returns its consumed flag.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

public class EnterKeyListener implements View.OnKeyListener {

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return KeyEventHandler.handleEnterKey(v, keyCode, event);
    }

}
