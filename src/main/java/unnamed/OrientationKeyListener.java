/*
 * Passes key events, together with the view's current screen orientation, to KeyEventHandler's
 * orientation-aware handling.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

public class OrientationKeyListener implements View.OnKeyListener {

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Read on each event rather than cached, so a rotation is seen at once.
        int orientation = v.getResources().getConfiguration().orientation;
        return KeyEventHandler.handleOrientationKey(v, keyCode, event, orientation);
    }
}
