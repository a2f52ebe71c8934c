/*
 * Hands every key event to KeyEventHandler's d-pad handling and returns its consumed flag.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

public class DpadKeyListener implements View.OnKeyListener {

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return KeyEventHandler.handleDpadKey(v, keyCode, event);
    }
}
