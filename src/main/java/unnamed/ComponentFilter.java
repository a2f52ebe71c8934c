package unnamed;

import android.content.ComponentName;

/**
 * Decides which components an app list keeps.
 */
public interface ComponentFilter {
    boolean accept(ComponentName componentName);
}
