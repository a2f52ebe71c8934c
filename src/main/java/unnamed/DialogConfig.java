package unnamed;

/**
 * Dialog text plus up to three buttons. Each button maps to its own nested JSON object.
 */
public class DialogConfig {
    @JsonKey(name = "title")
    public String title;
    @JsonKey(name = "message")
    public String message;
    @JsonKey(name = "positive")
    public DialogButton positive;
    @JsonKey(name = "negative")
    public DialogButton negative;
    @JsonKey(name = "neutral")
    public DialogButton neutral;

    public class DialogButton {
        @JsonKey(name = "text")
        public String text;
        @JsonKey(name = "intent")
        public String intent;
    }
}
