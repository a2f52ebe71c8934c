/*
 * Stand-in for the AdMob native ad (obfuscated names kept as the code calls them); amj.a is the
 * listener told of a loaded ad. The alq stand-in never loads one.
 */
package unnamed;

public abstract class amj {

    public interface a {
        void a(amj nativeAd);
    }
}
