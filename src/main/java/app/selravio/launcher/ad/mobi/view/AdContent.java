package app.selravio.launcher.ad.mobi.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The content of an AdView: the views that show the current ad.
 */
public class AdContent extends FrameLayout {

    public AdContent(Context context) {
        super(context);
    }
}
