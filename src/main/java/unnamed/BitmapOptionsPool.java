/*
 * Gives each thread its own reusable BitmapFactory.Options, created on the first obtain.
 */
package unnamed;

import android.graphics.BitmapFactory;

public class BitmapOptionsPool extends SoftThreadLocalPool<BitmapFactory.Options> {

    @Override
    protected BitmapFactory.Options createInstance() {
        return createOptions();
    }

    protected BitmapFactory.Options createOptions() {
        return new BitmapFactory.Options();
    }
}
