package unnamed;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The request queue of the DIY galleries' preview images, kept apart from the app's data queue so
 * that a page of thumbnails does not hold up the list requests. It goes through the same server
 * setting (ServerRedirect) as the app's queue.
 */
public class ImageCacheProvider {

    private static ImageCacheProvider instance;

    private final RequestQueue requestQueue;

    private ImageCacheProvider(Context context) {
        requestQueue = Volley.newRequestQueue(context, new HurlStack(new ServerRedirect()));
    }

    public static synchronized ImageCacheProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCacheProvider(context.getApplicationContext());
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
