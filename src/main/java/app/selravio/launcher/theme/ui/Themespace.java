/*
 * Wraps GridView with empty hooks: onFinishInflate overrides the base method without calling it,
 * so GridView's own post-inflate step is skipped, and attachLauncher ignores its argument.
 */
package app.selravio.launcher.theme.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import app.selravio.launcher.Launcher;

public class Themespace extends GridView {

    public Themespace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Themespace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
    }

    public void attachLauncher(Launcher launcher) {
    }
}
