/*
 * A LinearLayout that paints a highlight bitmap for one pressed or focused child icon, offset by
 * the icon's padding so the highlight can reach past the icon's own bounds.
 * setPressedOrFocusedIcon swaps the icon and invalidates the areas of both the old and the new
 * icon, so the old highlight is erased and the new one is drawn. Each icon passed in is treated as
 * either a BubbleTextView or a DrawerADItemImageView, and any other view type fails the cast.
 */
package app.selravio.launcher.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.selravio.launcher.view.BubbleTextView;
import app.selravio.launcher.view.slidinguppanel.DrawerADItemImageView;

/** 
 * 所有应用页的主布局。这个View的作用是为了绘制延伸到drawer 之外的icon background
 *
 */
public class DrawerAppsLayout extends LinearLayout {

    /**
     * Icon whose highlight is painted, or null when nothing is pressed or focused.
     */
    private View pressedIcon;

    public DrawerAppsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawerAppsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerAppsLayout(Context context) {
        super(context);
    }    

    @Override
    protected void onDraw(Canvas canvas) {
        // onDraw runs before the children are drawn, so the highlight ends up beneath the icon.
        if (pressedIcon != null) {
            
            // draw background for pressed / focused item
            int backgroundPadding = 0;
            Bitmap background = null;
            
            if (pressedIcon instanceof BubbleTextView) {
                backgroundPadding = ((BubbleTextView) pressedIcon).getPressedOrFocusedBackgroundPadding();
                background = ((BubbleTextView) pressedIcon).getPressedOrFocusedBackground();
            } else {
                backgroundPadding = ((DrawerADItemImageView) pressedIcon).getPressedOrFocusedBackgroundPadding();
                background = ((DrawerADItemImageView) pressedIcon).getPressedOrFocusedBackground();
            }
            
            if (background != null) {
                // The bitmap's top-left corner sits at the icon's position minus the padding. For
                // example, an icon at (100, 40) with padding 8 draws its bitmap at (92, 32).
                canvas.drawBitmap(background, pressedIcon.getLeft() 
                        - backgroundPadding, pressedIcon.getTop()
                        - backgroundPadding, null);
            }
        }
        
        super.onDraw(canvas);
    }
    
    /**
     * Both icon areas are invalidated, so clearing the highlight with null still repaints the old
     * icon's area.
     */
    public void setPressedOrFocusedIcon(View icon) {
        View oldIcon = pressedIcon;
        pressedIcon = icon;
        if (oldIcon != null) {
            invalidateIconArea(oldIcon);
        }
        if (pressedIcon != null) {
            invalidateIconArea(pressedIcon);
        }
    }

    private void invalidateIconArea(View icon) {
        int padding = 0;
        if (icon instanceof BubbleTextView) {
            padding = ((BubbleTextView) icon).getPressedOrFocusedBackgroundPadding();
        } else {
            padding = ((DrawerADItemImageView) icon).getPressedOrFocusedBackgroundPadding();
        }
        // Grows the icon's rectangle by the background padding on every side, matching where
        // onDraw paints the highlight.
        invalidate(icon.getLeft() - padding, icon.getTop()
                - padding, icon.getRight() + padding,
                icon.getBottom() + padding);
    }
}
