package app.selravio.launcher.theme.circle.time.view;

import android.graphics.Canvas;

/**
 * Widget's view
 */
public interface IWidgetView {
    
    /**
     * Implementations derive their right and bottom edges from the size stored here, so measure
     * must run before layout.
     */
    public void measure(int parentWidth, int parentHeight);
    
    /**
     * Implementations shown ignore r and b and take the size from the preceding measure call.
     */
    public void layout(int l, int t, int r, int b) ;
    
    /** draw method to draw view content **/
    public void draw(Canvas canvas);	
    
    public int getVisibility();
    
    public void setVisibility(int visibility);
    
    /**
     * called when view size changed
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh);
    
    /**
     * return view zIndex in parent viewgroup
     * @return zIndex
     */
    public int getZIndex();
    
}
