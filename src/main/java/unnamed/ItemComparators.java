package unnamed;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders of the drawer's apps. Type 0: by title, as the user's language sorts, with Chinese
 * titles placed by their pinyin spelling.
 */
public class ItemComparators {

    public static Comparator<AppInfo2> getComparator(int type) {
        final Collator collator = Collator.getInstance();
        return new Comparator<AppInfo2>() {
            @Override
            public int compare(AppInfo2 a, AppInfo2 b) {
                return collator.compare(sortKey(a), sortKey(b));
            }
        };
    }

    private static String sortKey(AppInfo2 info) {
        String title = info.title != null ? info.title.toString().trim() : "";
        return TextFormatter.getInstance().convertText(title);
    }
}
