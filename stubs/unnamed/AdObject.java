/*
 * Stand-in for the native-ad SDK's base ad object, handed to AdClickCallback. No ad is ever
 * loaded here, so no instance is made.
 */
package unnamed;

public abstract class AdObject {
}
