/*
 * Rebuilds a string from the segments TextSegmenter produces, using each segment's converted text
 * where its type is 2 and its original text otherwise. A single instance is made lazily.
 */
package unnamed;

import java.util.ArrayList;

public class TextFormatter {
    private static TextFormatter instance = null;

    private TextFormatter() {

    }

    /**
     * synchronized makes concurrent first calls create only one instance.
     */
    public static synchronized TextFormatter getInstance() {
        if (instance == null) {
            instance = new TextFormatter();
        }

        return instance;
    }

    public String convertText(String text) {
        ArrayList<TextSegmenter.Segment> storeTextArray = TextSegmenter.getInstance().split(text);
        // When the segmenter returns null or no segments, the input is returned unchanged.
        if (storeTextArray == null || storeTextArray.size() == 0) return text;

        StringBuilder sb = new StringBuilder();
        for (TextSegmenter.Segment convertItem : storeTextArray) {
            if (2 == convertItem.type) {
                sb.append(convertItem.convertedText);

            } else {
                sb.append(convertItem.text);
            }
        }

        return sb.toString();
    }
}
