package unnamed;

/**
 * Stand-in for the native-ad SDK's list of ad networks.
 */
public enum AdPlatform {
    PBNATIVE
}
