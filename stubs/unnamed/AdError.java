/*
 * Stand-in for the native-ad SDK's error answer: a code and a message.
 */
package unnamed;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError " + code + ": " + message;
    }
}
