/*
 * Full-screen popup hosting a RamBoosterAnimationView. The view is inflated in the constructor, so
 * the position, listener and startAnimation methods can be called any time after construction;
 * each simply forwards to that view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import app.selravio.launcher.R;
import app.selravio.launcher.actionicon.view.RamBoosterAnimationView;

public class RamBoosterPopup extends PopupWindow {
    private RamBoosterAnimationView animationView;

    public RamBoosterPopup(Context context) {
        super(context);
        initView(context);
    }

    public void setAnimationPosition(Rect rect) {
        animationView.setPosition(rect);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout's root must be a RamBoosterAnimationView for this cast to succeed.
        animationView = (RamBoosterAnimationView) inflater.inflate(R.layout.activity_ram_boost, null);

        setContentView(animationView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // No background drawable is set, so only the animation view draws.
        setBackgroundDrawable(null);
    }

    public void setAnimationListener(RamBoosterAnimationView.BoosterListener listener) {
        animationView.setOnAnimationListener(listener);
    }

    public void startAnimation() {
        animationView.startBoost();
    }

}
