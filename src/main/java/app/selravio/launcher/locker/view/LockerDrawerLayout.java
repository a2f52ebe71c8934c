/*
 * Extends DrawerLayout so that a clearly vertical drag is left to its children instead of being
 * taken by the drawer.
 */
package app.selravio.launcher.locker.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class LockerDrawerLayout extends DrawerLayout {

    public boolean interceptEnabled = true;
    private float downY;
    private int touchSlop;

    public LockerDrawerLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptEnabled) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Past the touch slop plus 60 pixels up or down from the down point,
                    // interception is refused; smaller moves and other actions are left to
                    // DrawerLayout.
                    if (Math.abs(ev.getY() - this.downY) > touchSlop + 60) {
                        return false;
                    }
                    break;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

}
