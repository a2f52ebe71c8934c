package unnamed;

/**
 * Stand-in for the native-ad SDK's click callback.
 */
public interface AdClickCallback {
    void onAdClicked(AdObject ad);
}
