/*
 * Folder icon of type "image" whose preview background is one drawable from the icon pack, and
 * whose preview items all get the same centered placement.
 */
package app.selravio.launcher.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.selravio.launcher.R;

import unnamed.IconPackDrawables;

public class ImgFolderIcon extends FolderIcon {

    public ImgFolderIcon(Context context) {
        this(context, null);
    }

    public ImgFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        folderType = "image";
    }

    @Override
    protected void setFolderPreviewBackground(Context context) {
        // The folder style image is preferred and the plain folder drawable is the fallback; if
        // both are null the layout's own image stays.
        previewBackground = (ImageView) findViewById(R.id.preview_background);
        Drawable drawable = IconPackDrawables.getFolderStyleImgDrawable(context);
        if (drawable == null) {
            drawable = IconPackDrawables.getFolderDrawable(context);
            if (drawable != null) {
                previewBackground.setImageDrawable(drawable);
            }
        } else {
            previewBackground.setImageDrawable(drawable);
        }
    }

    @Override
    protected IconPlacement computeIconPlacement(int bgSize, IconPlacement reuse) {
        // bgSize and reuse are ignored and a new object is built on each call; with previewSize 96
        // and top padding 8 the first two arguments are 48 and 56.
        return new IconPlacement(previewSize / 2, previewSize / 2 + getPaddingTop(), 0F, 0);
    }
}
