package unnamed;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Splits a text into runs of Chinese (Han) characters and runs of anything else, and spells each
 * Han character in pinyin (no tones, lower case), so names can be indexed and searched by their
 * Latin spelling: "微信 app" gives [2 "微信"->"weixin", 1 " app"].
 */
public class TextSegmenter {
    private static final String TAG = "TextSegmenter";

    private static TextSegmenter instance;

    private Transliterator toLatin;

    public static class Segment {
        /** 1: not Han, kept as it is; 2: Han, spelt in convertedText. */
        public int type;
        public String text;
        public String convertedText;
    }

    private TextSegmenter() {
        try {
            toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        } catch (RuntimeException e) {
            Logger.logTagged(TAG, "no Han-Latin transliterator: " + e);
        }
    }

    public static synchronized TextSegmenter getInstance() {
        if (instance == null) {
            instance = new TextSegmenter();
        }
        return instance;
    }

    /**
     * Null for a null text; an empty list for an empty one.
     */
    public synchronized ArrayList<Segment> split(String text) {
        if (text == null) {
            return null;
        }
        ArrayList<Segment> segments = new ArrayList<Segment>();
        Segment current = null;
        StringBuilder converted = new StringBuilder();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            int type = Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN && toLatin != null ? 2 : 1;
            if (current == null || current.type != type) {
                if (current != null && current.type == 2) {
                    current.convertedText = converted.toString();
                }
                current = new Segment();
                current.type = type;
                current.text = "";
                converted.setLength(0);
                segments.add(current);
            }
            current.text += ch;
            if (type == 2) {
                converted.append(toLatin.transliterate(ch).replaceAll("[^A-Za-z]", "").toLowerCase(Locale.ROOT));
            }
            i += Character.charCount(cp);
        }
        if (current != null && current.type == 2) {
            current.convertedText = converted.toString();
        }
        return segments;
    }
}
