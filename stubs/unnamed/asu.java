/*
 * Stand-in for the obfuscated Google Analytics hit builders (names kept as the code calls
 * them): asu.a builds a screen-view hit, asu.b an event hit from a(category), b(action) and
 * c(label); a() builds the hit's field map.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class asu {

    /** Screen-view hit builder. */
    public static class a {
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("t", "screenview");
            return hit;
        }
    }

    /** Event hit builder. */
    public static class b {
        private final Map<String, String> hit = new HashMap<String, String>();

        public b() {
            hit.put("t", "event");
        }

        public b a(String category) {
            hit.put("ec", category);
            return this;
        }

        public b b(String action) {
            hit.put("ea", action);
            return this;
        }

        public b c(String label) {
            hit.put("el", label);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<String, String>(hit);
        }
    }
}
