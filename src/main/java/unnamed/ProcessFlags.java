/*
 * Remembers which launcher process names have been passed to recordProcess, so later code can ask
 * whether it runs in the main, widget or theme process. Flags are only ever set, never cleared.
 * All of them read false until recordProcess gets a matching name.
 */
package unnamed;

public class ProcessFlags {
    public static String LAUNCHER_PACKAGE = "app.selravio.launcher";
    public static String WIDGET_PROCESS_SUFFIX = ":widget";
    public static String THEME_PROCESS_SUFFIX = ":theme";
    public static String THEME_PROCESS_SUFFIX_ALT = ":theme";
    
    private static boolean widgetProcessSeen;
    private static boolean themeProcessSeen;
    private static boolean mainProcessSeen;
    private static boolean themeAltProcessSeen;
    private static Thread currentProcessThread;

    public static void recordProcess(String procName) {
        // Stores the calling thread on every call, whether the name matches or not.
        currentProcessThread = Thread.currentThread();
        // Only the exact package name counts as the main process. Suffixed names such as
        // "app.selravio.launcher:widget" fall through to the contains checks, which are tested in this
        // order.
        if (procName.equals(LAUNCHER_PACKAGE)) {
            mainProcessSeen = true;
        } else if (procName.contains(WIDGET_PROCESS_SUFFIX)) {
            widgetProcessSeen = true;
        } else if (procName.contains(THEME_PROCESS_SUFFIX)) {
            themeProcessSeen = true;
        } else if (procName.contains(THEME_PROCESS_SUFFIX_ALT)) {
            themeAltProcessSeen = true;
        }
    }

    /**
     * Only reads the flag; no process lookup happens here.
     */
    public static boolean isMainProcess() {
        return mainProcessSeen;
    }

    public static boolean isWidgetProcess() {
        return widgetProcessSeen;
    }

    public static boolean isThemeProcess() {
        return themeProcessSeen;
    }
}
