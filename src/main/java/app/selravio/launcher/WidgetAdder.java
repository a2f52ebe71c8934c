package app.selravio.launcher;

import android.app.Activity;

/**
 * An Activity with no members of its own; all behaviour comes from Activity.
 */
public class WidgetAdder extends Activity {
}
