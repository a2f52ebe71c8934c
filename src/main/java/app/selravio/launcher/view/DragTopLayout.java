/*
 * A plain FrameLayout with no added behavior; it only provides the code and XML-inflation
 * constructors.
 */
package app.selravio.launcher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DragTopLayout extends FrameLayout {

    public DragTopLayout(Context context){
        this(context, null);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
