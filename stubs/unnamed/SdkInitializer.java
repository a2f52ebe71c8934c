/*
 * Stands in for the Facebook SDK's initialisation (FacebookSdk.sdkInitialize), which no registry
 * serves. There is no SDK to set up: it only remembers the application context.
 */
package unnamed;

import android.content.Context;

public class SdkInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
