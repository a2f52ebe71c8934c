/*
 * Stands in for the Facebook SDK's callback manager (also seen as obfuscated "abc"), which no
 * registry serves: activity results are handed to it for the SDK's share flow. Without the SDK no
 * result is ever the SDK's, so none is consumed.
 */
package unnamed;

import android.content.Intent;

public interface ResultCallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static ResultCallbackManager create() {
            return new ResultCallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
