/*
 * Describes a widget built from provider metadata: size limits, preview and icon ids copied from
 * an AppWidgetProviderInfo, plus an optional config key and parcel, an extras bundle and a label.
 * The copy constructor makes a second item from the same provider data.
 */
package unnamed;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.os.Bundle;
import android.os.Parcelable;

public class WidgetInfo extends ComponentItemInfo {
    public AppWidgetHostView hostView;

    public Bundle extras = null;
    public int minWidth;
    public int minHeight;
    public int minResizeWidth;
    public int minResizeHeight;
    public int previewImage;
    public int icon;
    public String label = null;
    public boolean enabled = true;
    public AppWidgetProviderInfo providerInfo;
    String configKey;
    Parcelable configParcel;

    public WidgetInfo(AppWidgetProviderInfo appWidgetInfo, String configKey, Parcelable configParcel) {
        this.itemType = 4;

        providerInfo = appWidgetInfo;
        component = appWidgetInfo.provider;
        minWidth = appWidgetInfo.minWidth;
        minHeight = appWidgetInfo.minHeight;
        minResizeWidth = appWidgetInfo.minResizeWidth;
        minResizeHeight = appWidgetInfo.minResizeHeight;
        previewImage = appWidgetInfo.previewImage;
        icon = appWidgetInfo.icon;
        // The config pair is kept only when both parts are given; otherwise both stay null.
        if (configKey != null && configParcel != null) {
            this.configKey = configKey;
            this.configParcel = configParcel;
        }
        enabled = true;

    }

    /**
     * Shares providerInfo, hostView and configParcel with the source, but clones extras (a shallow
     * Bundle copy) so key changes stay apart. Of the base fields, only component, type, spans and
     * minimum spans are copied.
     */
    public WidgetInfo(WidgetInfo info) {
        this.minWidth = info.minWidth;
        this.minHeight = info.minHeight;
        this.minResizeWidth = info.minResizeWidth;
        this.minResizeHeight = info.minResizeHeight;
        this.previewImage = info.previewImage;
        this.icon = info.icon;

        this.providerInfo = info.providerInfo;
        this.hostView = info.hostView;

        this.configKey = info.configKey;
        this.configParcel = info.configParcel;

        this.component = info.component;
        this.itemType = info.itemType;
        this.spanX = info.spanX;
        this.spanY = info.spanY;
        this.minSpanX = info.minSpanX;
        this.minSpanY = info.minSpanY;
        this.extras = info.extras != null ? (Bundle) info.extras.clone() : null;
        this.label = info.label;
        this.enabled = info.enabled;
    }

    @Override
    public String toString() {
        // component must be set, since toShortString is called on it directly.
        return "Widget: " + component.toShortString();
    }
}
