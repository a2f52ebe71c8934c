package unnamed;

import android.content.ComponentName;

/**
 * Base for items identified by a ComponentName.
 */
public class ComponentItemInfo extends ItemInfo {

    /**
     * The particular component this info refers to.
     */
    public ComponentName component;
}
