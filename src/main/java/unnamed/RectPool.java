/*
 * Gives each thread its own reusable Rect, created on the first obtain.
 */
package unnamed;

import android.graphics.Rect;

public class RectPool extends SoftThreadLocalPool<Rect> {

    @Override
    protected Rect createInstance() {
        return createRect();
    }

    protected Rect createRect() {
        return new Rect();
    }
}
