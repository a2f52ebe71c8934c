package unnamed;

/**
 * Stand-in for the listener type of the native-ad SDK's AdView; the app only stores it.
 */
public interface AdListener {
}
