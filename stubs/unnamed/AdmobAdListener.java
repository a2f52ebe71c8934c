/*
 * Stand-in for the AdMob ad listener (the obfuscated alp of the code): callers override the
 * events they need. The AdMob stand-ins only ever call onAdFailedToLoad with NO_FILL.
 */
package unnamed;

public abstract class AdmobAdListener {
    public static final int ERROR_CODE_NO_FILL = 3;

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }
}
