package unnamed;

import android.graphics.Rect;

/**
 * A view that keeps its content clear of the system bars given as insets.
 */
public interface WindowInsetsListener {
    void setInsets(Rect insets);
}
