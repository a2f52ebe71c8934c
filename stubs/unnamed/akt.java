/*
 * Stands in for the Facebook SDK's share dialog (obfuscated "akt"), which no registry serves.
 * Without the SDK no content type can be shown (a(Class) answers false), so the app never opens
 * it; registering a callback (a) and showing (b) do nothing.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class akt {

    public akt(Activity activity) {
    }

    public akt(Fragment fragment) {
    }

    /** canShow: whether content of this type can be shared here. */
    public static boolean a(Class<?> contentType) {
        return false;
    }

    /** registerCallback */
    public void a(ResultCallbackManager callbackManager, abe<akc.a> callback) {
    }

    /** show */
    public void b(Object content) {
    }
}
