/*
 * Contract for lightweight widgets that measure, lay out and draw themselves onto a shared Canvas.
 */
package app.selravio.launcher.theme.diamond.battery.view;

import android.graphics.Canvas;

public interface IWidgetView{
	
	public void measure(int width, int height);

	public void layout(int left, int top, int right, int bottom);	
	
	public void draw(Canvas canvas);	

	public int getVisibility();
	
	public void setVisibility(int visibility);
	
	public void onSizeChanged(int w, int h, int oldw, int oldh);
	
	public int getZIndex();
}
