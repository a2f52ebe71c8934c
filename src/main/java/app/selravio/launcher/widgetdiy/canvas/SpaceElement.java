/*
 * Element that takes up layout space but draws nothing, lays out nothing and ignores drawable
 * state changes.
 */
package app.selravio.launcher.widgetdiy.canvas;

import android.graphics.Canvas;
import android.util.AttributeSet;

import unnamed.UIElementHost;

/**
 * Invisible element that only occupies space.
 */
public class SpaceElement extends AbstractUIElement {

    public SpaceElement(UIElementHost host) {
        super(host, (AttributeSet) null);
    }

    public SpaceElement(UIElementHost host, AttributeSet attrs) {
        super(host, attrs);
    }

    public SpaceElement(UIElementHost host, UIAttributeSet attrSet) {
        super(host, attrSet);
    }

    /**
     * Left empty and does not call the superclass, so drawable state changes have no effect.
     */
    @Override
    public void drawableStateChanged() {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minWidth = 0;
        int minHeight = 0;

        // With a minimum of 0, only an EXACTLY spec gives a non-zero size; AT_MOST and UNSPECIFIED
        // both resolve to 0.
        setMeasuredDimension(resolveSizeAndState(minWidth, widthMeasureSpec, 0),
                resolveSizeAndState(minHeight, heightMeasureSpec, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {

    }

    @Override
    protected void onLayout(int left, int top, int right, int bottom) {

    }

}
