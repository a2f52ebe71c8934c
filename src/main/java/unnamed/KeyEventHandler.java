package unnamed;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Key navigation for views that are driven by a hardware keyboard or d-pad. Each method returns
 * true when it consumed the key: the key press does the work, its release is consumed as well.
 */
public class KeyEventHandler {

    /**
     * A tab among its siblings: left and right move to the neighbour tab, down leaves the tab row.
     */
    public static boolean handleKeyEvent(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return moveToSibling(v, -1, event);
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return moveToSibling(v, 1, event);
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return moveFocus(v, View.FOCUS_DOWN, event);
            default:
                return false;
        }
    }

    /**
     * The arrow keys move the focus to the nearest view in their direction.
     */
    public static boolean handleDpadKey(View v, int keyCode, KeyEvent event) {
        int direction = getDirection(keyCode);
        if (direction == 0) {
            return false;
        }
        return moveFocus(v, direction, event);
    }

    /**
     * Enter and the d-pad centre click the view when released.
     */
    public static boolean handleEnterKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            v.performClick();
        }
        return true;
    }

    /**
     * Hands the key on to the view's parent.
     */
    public static boolean handleKey(View v, int keyCode, KeyEvent event) {
        if (v.getParent() instanceof View) {
            return ((View) v.getParent()).dispatchKeyEvent(event);
        }
        return false;
    }

    /**
     * A row of children that runs across the screen in portrait and down it in landscape: only the
     * keys along the row move the focus between the children.
     */
    public static boolean handleOrientationKey(View v, int keyCode, KeyEvent event, int orientation) {
        int direction = getDirection(keyCode);
        boolean alongRow;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            alongRow = direction == View.FOCUS_UP || direction == View.FOCUS_DOWN;
        } else {
            alongRow = direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT;
        }
        if (!alongRow) {
            return false;
        }
        return moveFocus(v, direction, event);
    }

    private static int getDirection(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return View.FOCUS_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return View.FOCUS_RIGHT;
            case KeyEvent.KEYCODE_DPAD_UP:
                return View.FOCUS_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return View.FOCUS_DOWN;
            default:
                return 0;
        }
    }

    private static boolean moveFocus(View v, int direction, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        View focused = v.findFocus();
        View next = (focused != null ? focused : v).focusSearch(direction);
        if (next != null) {
            next.requestFocus(direction);
            return true;
        }
        return false;
    }

    private static boolean moveToSibling(View v, int step, KeyEvent event) {
        if (!(v.getParent() instanceof ViewGroup)) {
            return false;
        }
        ViewGroup parent = (ViewGroup) v.getParent();
        int index = parent.indexOfChild(v) + step;
        if (index < 0 || index >= parent.getChildCount()) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            parent.getChildAt(index).requestFocus();
        }
        return true;
    }
}
