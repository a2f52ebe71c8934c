/*
 * Shrinks each ViewPager page by 6% per page of distance from the center and pulls side pages
 * toward the middle.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        // E.g. a position of 1 gives scale 0.94.
        float scale = 1 - Math.abs(position) * 0.060000002f;

        float xMove = pageWidth * (1 - scale) / 2;
        float yMove = pageHeight * (1 - scale) / 2;

        if (position < 0) {
            view.setTranslationX(xMove - yMove / 2);
        } else {
            view.setTranslationX(-xMove + yMove / 2);
        }

        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
