/*
 * Holds global debug switches; both are false, and DEBUG_MODE copies DEBUG.
 */
package unnamed;

public class DebugFlags {
    public static final Boolean DEBUG = false;
    public static final Boolean DEBUG_MODE = DEBUG;
}
