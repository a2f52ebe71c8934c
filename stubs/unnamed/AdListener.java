/*
 * Stand-in for the listener type of the native-ad SDK's AdView; the app only stores it.
 */
package unnamed;

public interface AdListener {
}
