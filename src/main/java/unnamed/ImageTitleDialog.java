/*
 * A custom dialog with an image title and a close button. The views are looked up in
 * onContentChanged, so setTitleImage does nothing until the content has been set.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.selravio.launcher.R;

public class ImageTitleDialog extends CustomDialog {


    public ImageTitleDialog(Context context) {
        super(context);
    }

    protected ImageView titleImage;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        titleImage = (ImageView) findViewById(R.id.img_title);

        ((ImageView) findViewById(R.id.close_img)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the dialog rather than dismissing it.
                hide();
            }
        });
    }

    public void setTitleImage(int resId) {
        // If the title view is not found, the call is ignored. When it is found, the view is made
        // visible first, because the layout may start it hidden.
        if (titleImage != null) {
            titleImage.setVisibility(View.VISIBLE);
            titleImage.setImageResource(resId);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_custom_qq_group;
    }
}
