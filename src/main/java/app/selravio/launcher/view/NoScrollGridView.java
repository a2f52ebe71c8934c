package app.selravio.launcher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid that takes the full height of its rows instead of scrolling (it sits in a scrolling
 * parent), and draws the outline of the pressed icon below it.
 */
public class NoScrollGridView extends GridView {
    private PagedViewIcon pressedIcon;

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * The icon whose outline is drawn, or null for none.
     */
    public void setPressedOrFocusedIcon(PagedViewIcon icon) {
        if (pressedIcon != icon) {
            pressedIcon = icon;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        PagedViewIcon icon = pressedIcon;
        if (icon != null && icon.getParent() == this) {
            Bitmap b = icon.getPressedOrFocusedBackground();
            if (b != null) {
                int padding = icon.getPressedOrFocusedBackgroundPadding();
                canvas.drawBitmap(b, icon.getLeft() - padding, icon.getTop() - padding, null);
            }
        }
        super.dispatchDraw(canvas);
    }
}
