/*
 * Extends the theme parser contract with an id, an initialize step that reports success, and
 * lookups turning an icon name into a Drawable or a decoded Bitmap.
 */
package app.selravio.launcher.theme;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

public interface ITheme extends IThemeParser {
    
    String getId();

    boolean initialize();

    Drawable loadItemDrawable(String iconName, boolean findOriginal);
    
    Bitmap loadItemBitmap(String iconName, BitmapFactory.Options options);

    Drawable loadAppIcon(String iconName, boolean findOriginal);
}
