/*
 * Stands in for the Facebook SDK's Sharer (obfuscated "akc") and its share result "a", which no
 * registry serves. Nothing is ever shared here, so no result is made.
 */
package unnamed;

public interface akc {
    final class a {
        private a() {
        }
    }
}
