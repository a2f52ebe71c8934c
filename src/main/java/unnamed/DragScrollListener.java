package unnamed;

/**
 * Pages that scroll while an item is dragged near their edges.
 */
public interface DragScrollListener {
    void scrollLeft();

    void scrollRight();

    /**
     * The dragged item entered the scroll area at one edge (0 left, 1 right); returns whether
     * the view will scroll.
     */
    boolean onEnterScrollArea(int x, int y, int direction);

    boolean onExitScrollArea();
}
