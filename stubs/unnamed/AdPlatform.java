/*
 * Stand-in for the native-ad SDK's list of ad networks.
 */
package unnamed;

public enum AdPlatform {
    PBNATIVE
}
