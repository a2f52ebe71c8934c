/*
 * Stand-in for the app-ad SDK's request settings, built by its builder; the app only keeps it.
 */
package unnamed;

public class AdRequestConfig {

    public static class AdRequestConfigBuilder {
        public AdRequestConfig build() {
            return new AdRequestConfig();
        }
    }
}
