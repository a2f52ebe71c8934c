/*
 * A Volley network image view that can show a locally supplied bitmap instead of a URL image.
 * setLocalImageBitmap arms a flag and requests layout, onLayout then applies the local bitmap
 * after the parent's layout pass, and setImageUrl clears the flag so the network image takes over
 * again.
 */
package app.selravio.launcher.widgetdiy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class CustomNetworkImageView extends NetworkImageView {

    private boolean showLocalBitmap;
    private Bitmap localBitmap;

    /**
     * A null bitmap leaves the flag as it was, so if it was already on, the next onLayout sets
     * null as the image.
     */
    public void setLocalImageBitmap(Bitmap bitmap) {
        if(bitmap != null){
            showLocalBitmap = true;
        }
        localBitmap = bitmap;
        requestLayout();
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        showLocalBitmap = false;
        super.setImageUrl(url, imageLoader);
    }

    public CustomNetworkImageView(Context context) {
        this(context, null);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The local bitmap is set after the superclass pass, so it replaces whatever that pass put in
     * the view.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(showLocalBitmap){
                setImageBitmap(localBitmap);
        }
    }

}
