/*
 * Stand-in for the AdMob ad request (built by its Builder; the obfuscated alr/alr.a of the code
 * are this class).
 */
package unnamed;

public class AdmobRequest {

    public static class Builder {
        public AdmobRequest build() {
            return new AdmobRequest();
        }
    }
}
