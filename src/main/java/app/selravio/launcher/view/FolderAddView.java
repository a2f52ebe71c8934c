/*
 * A TextView with no added behaviour; the two shorter constructors chain to the three-argument one
 * with null attributes and style 0.
 */
package app.selravio.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class FolderAddView extends TextView {

    public FolderAddView(Context context) {
        this(context, null);
    }

    public FolderAddView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderAddView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
