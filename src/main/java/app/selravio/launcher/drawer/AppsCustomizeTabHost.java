package app.selravio.launcher.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of the paged drawer (the custom apps strip above the drawer workspace); accessibility
 * can be limited to the views inside it.
 */
public class AppsCustomizeTabHost extends FrameLayout {

    public AppsCustomizeTabHost(Context context) {
        super(context);
    }

    public AppsCustomizeTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppsCustomizeTabHost(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
