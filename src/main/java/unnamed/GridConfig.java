package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The grid of the DIY theme editor's pages, worked out once from the screen size: 4 columns and
 * 6 rows (the grid a saved DIY theme declares) in the screen width less the side padding, with the
 * page taking the screen height less one row for the hotseat.
 */
public class GridConfig {

    private static GridConfig instance;

    public int countX = 4;
    public int countY = 6;
    public int cellWidth;
    public int cellHeight;
    public int gapX;
    public int gapY;
    /** Left and right padding of a page together. */
    public int paddingX;
    public int iconSize;
    /** Space above an icon in its cell. */
    public int iconTopOffset;

    /**
     * Works the grid out for a screen of width x height pixels and keeps it for getInstance.
     */
    public static GridConfig create(Context context, int width, int height) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        GridConfig config = new GridConfig();
        config.paddingX = Utils.dpToPx(16, metrics);
        config.cellWidth = (width - config.paddingX) / config.countX;
        config.cellHeight = (height - config.cellWidth) / config.countY;
        config.iconSize = Math.min(Utils.dpToPx(48, metrics), Math.min(config.cellWidth, config.cellHeight));
        config.iconTopOffset = Math.max(0, (config.cellHeight - config.iconSize - Utils.dpToPx(16, metrics)) / 2);
        instance = config;
        return config;
    }

    public static GridConfig getInstance() {
        return instance;
    }
}
