/*
 * Gson model for a dialog's title, message and up to three buttons; keys missing from the JSON
 * leave fields null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class DialogConfig {
    @SerializedName("title")
    public String title;
    @SerializedName("message")
    public String message;
    @SerializedName("positive")
    public DialogButton positive;
    @SerializedName("negative")
    public DialogButton negative;
    @SerializedName("neutral")
    public DialogButton neutral;

    public class DialogButton {
        @SerializedName("text")
        public String text;
        /**
         * Filled from the JSON key "intent", not from a key named "url".
         */
        @SerializedName("intent")
        public String url;
    }
}
