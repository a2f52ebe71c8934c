/*
 * Loads circular or plain bitmaps into an ImageView, either from a URL through a shared Volley
 * ImageLoader or from a content URI decoded on the calling thread. Network results go through one
 * listener, which drops empty and stale responses and falls back to the default handle drawable on
 * error. resetImage is the shared fallback and also clears the tag that the listener checks.
 */
package app.selravio.launcher.pullring.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.request.VolleyRequestQueue;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import unnamed.BitmapUtils;
import unnamed.Logger;

public class PointImageView extends ImageView {
    
    private static final String logTag = "PointImageView";
    
    private ImageLoader imageLoader;
    
    public PointImageView(Context context) {
        this(context, null);
    }
    
    public PointImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public PointImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initImageLoader();
    }
    
    /**
     * The ImageLoader reuses the app-wide icon request queue and bitmap cache, so views share
     * cached bitmaps instead of each fetching them again.
     */
    private void initImageLoader() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        imageLoader = new ImageLoader(
                VolleyRequestQueue.getIns(getContext()).getImagesIconRequestQueue(),
                BitmapUtils.getBitmapCache());
    }
    
    public void loadImage(final String url) {
        loadImage(url, false);
    }
    
    public void loadImage(final String url, final boolean rounded) {
        // Volley calls onResponse right away with a null bitmap on a cache miss and again when the
        // download finishes, so the null check below skips that first call.
        imageLoader.get(url, new ImageLoader.ImageListener() {

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() == null) {
                    return;
                }                
                // Ignore responses for a url this view no longer shows
                if (getTag() != url) {
                    return;
                }
                if (rounded) {
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), response.getBitmap());
                    drawable.setCircular(true);
                    setImageDrawable(drawable);
                } else {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any load error shows the default handle and clears the tag, which also blocks a
                // later response for this url.
                resetImage();
            }
        });
    }
    
    /**
     * Decodes the full stream on the calling thread and always shows it circular; an unreadable
     * stream leaves the current image unchanged.
     */
    public void setImageFromUri(Context context, String uri) {
        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(Uri.parse(uri));
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap == null) {
                return;
            }
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            drawable.setCircular(true);
            setImageDrawable(drawable);
        } catch (FileNotFoundException e) {
            // Only a missing or unopenable URI is logged here; other exceptions propagate to the
            // caller after the finally block closes the stream.
            Logger.logError(logTag, e.getMessage(), e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
    
    public void resetImage() {
        setTag("");
        setImageResource(R.drawable.pull_ring_handle_lucky);
    }
}
