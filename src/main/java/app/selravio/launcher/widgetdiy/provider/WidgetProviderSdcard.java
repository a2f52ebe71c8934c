/*
 * A further widget provider class that keeps all of WidgetProvider's event handling unchanged.
 */
package app.selravio.launcher.widgetdiy.provider;

public class WidgetProviderSdcard extends WidgetProvider {

}
