package app.selravio.launcher.view.slidinguppanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image of an ad item in the drawer. While pressed it offers a highlight bitmap, larger than the
 * view by the padding on each side, that the drawer layout paints behind it.
 */
public class DrawerADItemImageView extends ImageView {
    private static final int HIGHLIGHT_COLOR = 0x6633b5e5;

    private final int padding;
    private Bitmap pressedBackground;

    public DrawerADItemImageView(Context context) {
        this(context, null);
    }

    public DrawerADItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = (int) (4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed() || isFocused()) {
            if (pressedBackground == null && getWidth() > 0 && getHeight() > 0) {
                pressedBackground = Bitmap.createBitmap(getWidth() + 2 * padding,
                        getHeight() + 2 * padding, Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(HIGHLIGHT_COLOR);
                new Canvas(pressedBackground).drawRoundRect(new RectF(0, 0,
                        pressedBackground.getWidth(), pressedBackground.getHeight()),
                        padding, padding, paint);
            }
        } else {
            pressedBackground = null;
        }
    }

    public Bitmap getPressedOrFocusedBackground() {
        return pressedBackground;
    }

    public int getPressedOrFocusedBackgroundPadding() {
        return padding;
    }
}
