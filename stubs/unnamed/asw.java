/*
 * Stand-in for the obfuscated Google Analytics tracker (names kept as the code calls them):
 * a(boolean) exception reporting, a(double) sample rate, a(String) screen name, a(Map) sends a
 * hit built by asu. No hit leaves the device: each is written to the debug log.
 */
package unnamed;

import android.util.Log;

import java.util.Map;

public class asw {
    private final String trackingId;
    private boolean exceptionReporting;
    private double sampleRate = 100.0;
    private String screenName;

    asw(String trackingId) {
        this.trackingId = trackingId;
    }

    public void a(boolean enable) {
        exceptionReporting = enable;
    }

    public void a(double rate) {
        sampleRate = rate;
    }

    public void a(String name) {
        screenName = name;
    }

    public void a(Map<String, String> hit) {
        Log.d("Analytics", trackingId + " screen=" + screenName + " hit=" + hit);
    }
}
