/*
 * Mirrors its own pressed and hovered state onto another view named by the targetViewId attribute,
 * while refusing focus and declining hover events itself.
 */
package app.selravio.launcher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.selravio.launcher.R;

/**
 * Proxies the view state of a target view.
 */
public class DrawableStateProxyView extends LinearLayout {

    private View targetView;
    private int targetViewId;

    public DrawableStateProxyView(Context context) {
        this(context, null);
    }

    public DrawableStateProxyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableStateProxyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DrawableStateProxyView, defStyle, 0);
        // Index 0 is the first attribute of the DrawableStateProxyView styleable; NO_ID when it is
        // unset.
        targetViewId = a.getResourceId(0, View.NO_ID);
        a.recycle();

        // Proxy view should not take focus.
        setFocusable(false);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (targetView == null) {
            // Looked up lazily in the parent on a state change, since the target may not exist yet
            // during construction; a miss leaves it null, so the lookup is retried next time.
            targetView= ((View) getParent()).findViewById(targetViewId);
        }
        if (targetView != null) {
            targetView.setPressed(isPressed());
            targetView.setHovered(isHovered());
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent ev) {
        // Always reports hover events as unhandled.
        return false;
    }
}
