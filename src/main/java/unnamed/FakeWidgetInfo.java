/*
 * Describes a widget item of type 6 known by its provider component. It is stored by flattening
 * that component into the appWidgetProvider column, and providerInfo is left for callers to fill.
 */
package unnamed;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;

public class FakeWidgetInfo extends ItemInfo {
    public AppWidgetProviderInfo providerInfo;
    public ComponentName provider;

    public FakeWidgetInfo(ComponentName cn) {
        itemType = 6;
        provider = cn;
    }
    
    @Override
    public void addToContentValues(ContentValues values) {
        super.addToContentValues(values);
        // provider must be non-null here, since it is flattened without a check.
        values.put("appWidgetProvider", provider.flattenToString());
    }

    @Override
    public String toString() {
        return "FakeWidgetInfo(id=" + this.id + " type=" + this.itemType + " container=" + this.container
                + " screen=" + this.screenId + " cellX=" + this.cellX + " cellY=" + this.cellY
                + " spanX=" + spanX + " spanY=" + spanY + " dropPos=" + dropPos +")";
    }
}
