/*
 * Declares the drawing contract for lightweight widgets painted onto a shared Canvas: measure
 * against a parent size, layout, then draw, plus visibility and z-order queries.
 */
package app.selravio.launcher.theme.simple.time.view;

import android.graphics.Canvas;

public interface IWidgetView {
	/**
	 * calc Visual Region.
	 * @param parentWidth
	 * @param parentHeight
	 */
	void measure(int parentWidth, int parentHeight);

	void layout(int left, int top, int right, int bottom);

	void draw(Canvas c);

	void setVisibility(int visibility);
	
	int getVisibility();

	void onSizeChanged(int w, int h, int oldw, int oldh);
	
	int getZIndex();
}
