package unnamed;

/**
 * A pager adapter that gives an icon for each page, for the icon page indicator.
 */
public interface PageIconProvider {
    int getPageIconResId(int position);
}
