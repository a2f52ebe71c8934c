package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A dialog with no title whose content is the subclass's layout; the subclass finds its views in
 * initViews, which runs while the dialog is built, so they are ready before show.
 */
public abstract class SimpleDialog extends Dialog {

    public SimpleDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutResId());
        setCanceledOnTouchOutside(true);
        initViews();
    }

    protected abstract int getLayoutResId();

    protected abstract void initViews();
}
