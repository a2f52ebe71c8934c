package unnamed;

import android.support.v4.view.PagerAdapter;

/**
 * Common base of the app's view pager adapters; each subclass creates and recycles its own
 * pages.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
}
