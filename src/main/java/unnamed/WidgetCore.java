package unnamed;

import android.content.Context;

/**
 * Process-wide state of the widget process, made once from the application context. init must run
 * before getInstance returns anything.
 */
public class WidgetCore {
    private static Context appContext;
    private static WidgetCore instance;

    public static void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static synchronized WidgetCore getInstance() {
        if (instance == null && appContext != null) {
            instance = new WidgetCore();
        }
        return instance;
    }

    private WidgetCore() {
    }
}
