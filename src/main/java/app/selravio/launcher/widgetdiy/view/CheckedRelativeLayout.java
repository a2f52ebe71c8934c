/*
 * A RelativeLayout that keeps its own checked flag and, whenever the flag is set, copies the same
 * state to each direct child that is Checkable, so a checkbox inside the row follows the row's
 * checked state.
 */
package app.selravio.launcher.widgetdiy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckedRelativeLayout extends RelativeLayout implements Checkable {

    private boolean checked;

    public CheckedRelativeLayout(Context context) {
        super(context);
    }

    public CheckedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Only direct children are updated; a Checkable view nested below a non-Checkable child keeps
     * its own state.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof Checkable) {
                ((Checkable) child).setChecked(checked);
            }
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void toggle() {
        setChecked(!checked);
    }
}
