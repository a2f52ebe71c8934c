/*
 * Reads the channel name from the first line of an asset file and trims it. It falls back to "gp"
 * when the file is missing, empty or blank, and keeps the result in a static field so later calls
 * skip the asset read.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the channel name stored in the assets.
 */
public class ChannelReader {
    private static final String CACHE_CHANNEL_FILE_NAME = "cl.txt";
    private static String sChannelCache;

    /**
     * Retrieve channel info.
     * 
     * @param context
     * @return channel name, return the cached result directly.
     */
    public static String getChannelName(Context context) {
        // The stored value is never empty because of the fallback below, so any earlier call makes
        // this return at once.
        if (!TextUtils.isEmpty(sChannelCache)) {
            return sChannelCache;
        }
        String channel = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getResources()
                    .getAssets().open(CACHE_CHANNEL_FILE_NAME)));
            // Only the first line counts, and the rest of the file is ignored.
            channel = reader.readLine();
            if (channel != null) {
                channel = channel.trim();
                if (TextUtils.isEmpty(channel)) {
                    channel = "gp";
                }
            }
        } catch (IOException e) {
            Logger.logVerbose("channel", "Channel not found");
        }
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ignore) {
            }
        }
        // Covers a null line from an empty file and the IOException path, where channel is still
        // null.
        if (TextUtils.isEmpty(channel)) {
            channel = "gp";
        }

        sChannelCache = channel;
        return channel;
    }
}
