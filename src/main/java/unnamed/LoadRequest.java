/*
 * Carries one image-load job: a type code, input params, a target size, start and done callbacks,
 * and the loader. Bitmaps are collected so that bitmaps[i] belongs to params[i].
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class LoadRequest {

    public static enum TaskType {
        LoadWidgetPreviewData,
    }

    public int type;
    public ArrayList<Object> params;
    public ArrayList<Bitmap> bitmaps;
    int width;
    int height;
    TaskCallback startCallback;
    TaskCallback doneCallback;
    ImageLoader3 loader;
    
    public LoadRequest(int type, ArrayList<Object> params, int width, int height, TaskCallback startCallback,
        TaskCallback doneCallback, ImageLoader3 loader) {
        this.type = type;
        this.params = params;
        this.bitmaps = new ArrayList<Bitmap>();
        this.width = width;
        this.height = height;
        this.startCallback = startCallback;
        this.doneCallback = doneCallback;
        this.loader = loader;
    }

    /**
     * 
     * @param unlockBitmap whether to hand each bitmap back to the loader before clearing
     */
    public void releaseBitmaps(boolean unlockBitmap) {
        if (this.bitmaps == null) { 
            return;
        }
        if (unlockBitmap) {
            // Each bitmap is handed back together with the param at the same index, so params must
            // hold at least as many entries as bitmaps.
            for (int i = 0; i < this.bitmaps.size(); i++) {
                loader.returnBitmap(this.params.get(i), this.bitmaps.get(i));
            }
        } 
        this.bitmaps.clear();
    }

}
