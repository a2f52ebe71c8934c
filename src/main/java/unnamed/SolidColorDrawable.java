package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Fills its bounds with one colour.
 */
public class SolidColorDrawable extends BaseDrawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(bounds, paint);
    }
}
