/*
 * Stands in for the Facebook SDK's exception type (obfuscated "abg"), which no registry serves.
 */
package unnamed;

public class abg extends RuntimeException {
    public abg(String message) {
        super(message);
    }
}
