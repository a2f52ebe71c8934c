/*
 * Gives each thread its own reusable empty Canvas, created on the first obtain.
 */
package unnamed;

import android.graphics.Canvas;

public class CanvasPool extends SoftThreadLocalPool<Canvas> {

    @Override
    protected Canvas createInstance() {
        return createCanvas();
    }

    protected Canvas createCanvas() {
        return new Canvas();
    }
}
