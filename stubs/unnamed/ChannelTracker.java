/*
 * Stands in for the install-channel tracker of the analytics SDK (obfuscated, no registry serves
 * it). Nothing leaves the device: the channel is written to the debug log.
 */
package unnamed;

import android.util.Log;

public class ChannelTracker {

    public static void track(String channel) {
        Log.d("Analytics", "channel " + channel);
    }
}
