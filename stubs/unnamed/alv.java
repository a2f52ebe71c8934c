/*
 * Stand-in for the AdMob SDK entry point (obfuscated name kept as the code calls it): a(ctx,
 * appId) initialises the SDK. Nothing can be fetched, so it only records the app id.
 */
package unnamed;

import android.content.Context;

public class alv {
    private static String appId;

    public static void a(Context context, String id) {
        appId = id;
    }
}
