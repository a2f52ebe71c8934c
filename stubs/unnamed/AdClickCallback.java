/*
 * Stand-in for the native-ad SDK's click callback.
 */
package unnamed;

public interface AdClickCallback {
    void onAdClicked(AdObject ad);
}
