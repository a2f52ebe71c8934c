/*
 * Per-thread Paint pool; createPaint returns null, so obtain returns only what set stored.
 */
package unnamed;

import android.graphics.Paint;

public class PaintPool extends SoftThreadLocalPool<Paint> {

    @Override
    protected Paint createInstance() {
        return createPaint();
    }

    protected Paint createPaint() {
        return null;
    }

}
