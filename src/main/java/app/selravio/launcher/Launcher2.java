/*
 * Activity that finishes during onCreate, so opening it shows nothing.
 */
package app.selravio.launcher;

import android.app.Activity;
import android.os.Bundle;

public class Launcher2 extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
