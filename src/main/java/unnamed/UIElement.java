/*
 * The contract an element meets to be built by the inflater and laid out by its parent: the
 * inflater sets layout params and calls onFinishInflate after the children are added, and the
 * measure, layout and draw calls follow the Android view pattern.
 */
package unnamed;

import android.graphics.Canvas;
import android.view.ViewGroup;

import java.util.Set;

public interface UIElement {
    ViewGroup.LayoutParams getLayoutParams();
    void setLayoutParams(ViewGroup.LayoutParams params);

    void onFinishInflate();

    int getVisibility();
    int getMeasuredHeight();
    int getMeasuredHeightAndState();
    int getMeasuredState();
    int getMeasuredWidth();
    int getMeasuredWidthAndState();

    void measure(int widthMeasureSpec, int heightMeasureSpec);
    void layout(int l, int t, int r, int b);
    void draw(Canvas canvas);

    void drawableStateChanged();

    boolean swapHost(UIElementHost host);

    WidgetElementType getType();
    String getData();
    Set<UIElement> findElementByType(WidgetElementType type);
}
