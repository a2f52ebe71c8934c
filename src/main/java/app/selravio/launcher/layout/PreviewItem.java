/*
 * An ImageView for a thumbnail that keeps its position and, while marked selected, draws a check
 * icon in its bottom-right corner over the image.
 */
package app.selravio.launcher.layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.selravio.launcher.R;

public class PreviewItem extends ImageView {
    
    private boolean selected;
    /**
     * Position assigned by the owner, so a click can be mapped back to the thumbnail it came from.
     */
    private int index;
    private Drawable checkIcon;
    
    public PreviewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        Resources res = context.getResources();
        checkIcon = res.getDrawable(R.drawable.theme_ok);
    }

    public void setIndex(int index){
        this.index = index;
    }
    
    
    public int getIndex(){
        return index;
    }
    
    /**
     * Invalidates the view so onDraw adds or removes the check mark.
     */
    public void setPreviewSelect(boolean selected) {
        this.selected = selected;
        invalidate();
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected) {
            // The icon is drawn at its intrinsic size, right-aligned and raised 4 px from the
            // bottom edge. For example, a 100x80 view and a 24x24 icon give bounds (76, 52, 100,
            // 76).
            int left = getWidth() - checkIcon.getIntrinsicWidth();
            int bottom = getHeight() - checkIcon.getIntrinsicHeight();
            checkIcon.setBounds(left, bottom - 4, getWidth(),
                    getHeight() - 4);
            checkIcon.draw(canvas);
        }
    }
}
