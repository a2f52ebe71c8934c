package unnamed;

/**
 * A host activity that hands back key presses to its current BackKeyFragment first.
 */
public interface KeyBackHandler {
    void setBackKeyFragment(BackKeyFragment fragment);
}
