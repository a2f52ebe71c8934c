/*
 * Static logging entry points called across the package with a tag, a message and an optional
 * throwable. Every method body is empty, so calls record nothing. A static block seeds history
 * with one empty string.
 */
package unnamed;

import java.util.ArrayList;

public class Logger {

    private static final ArrayList<String> history = new ArrayList<String>();
    private static Integer level = 0;

    static {
        // Initialize history to contain at least one empty string
        history.add("");
    }    

    static public void logMessage(String Msg) {
    }

    static public void logTagged(String Tag, String Msg) {
    }

    static public void logTaggedError(String Tag, String Msg, Throwable ExceptionObject) {
    }
    
    static public void logDebugMessage(String Msg) {
    }

    static public void logDebug(String Tag, String Msg) {
    }

    static public void logError(String Tag, String Msg, Throwable ExceptionObject) {
    }

    static public void logVerboseMessage(String Msg) {
    }
    
    static public void logWarning(String Tag, String Msg) {
    }

    static public void logVerbose(String Tag, String Msg) {
    }

}
