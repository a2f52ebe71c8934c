/*
 * Describes a user-built widget item known only by a provider class name. That name is stored in
 * the appWidgetProvider column next to the base item fields.
 */
package unnamed;

import android.content.ContentValues;

/**
 * Represents a diy widget, identified by its provider name.
 */
public class DiyWidgetInfo extends ItemInfo {
    public DiyWidgetInfo() {
        itemType = 8;
    }

    public DiyWidgetInfo(String diyWidgetClass) {
        // Chains to the no-arg constructor so itemType is set to 8 before the provider name.
        this();
        providerName = diyWidgetClass;
    }

    @Override
    public void addToContentValues(ContentValues values) {
        super.addToContentValues(values);
        values.put("appWidgetProvider", providerName);
    }

    public String providerName;

    @Override
    public String toString() {
        return "DiyWidgetInfo(id=" + this.id
                + " type=" + this.itemType
                + " container=" + this.container
                + " screen=" + this.screenId
                + " cellX=" + this.cellX
                + " cellY=" + this.cellY
                + " spanX=" + spanX
                + " spanY=" + spanY
                + " widgetConfig=" + providerName
                + ")";
    }

}
