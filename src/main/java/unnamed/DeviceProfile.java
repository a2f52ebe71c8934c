/*
 * Holds the launcher's grid and screen-chrome dimensions and writes them into the main activity's
 * views. The constructor reads sizes from resources, derives the cell, hotseat and drop-bar sizes,
 * and runs computeLayout to size the app drawer grid. applyTheme later overwrites the grid spans,
 * font settings, dock flag and workspace padding from a theme. The getters turn these fields into
 * workspace padding and hotseat bounds, and the layout methods apply them to the workspace,
 * hotseat, drop bar, page indicator and desk bar. The isDockShow flag is read by all of these, so
 * applyTheme has to run before the layout methods for a theme's dock setting to take effect.
 */
package unnamed;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import app.selravio.launcher.DragActivity;
import app.selravio.launcher.Launcher;
import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.ITheme;

public class DeviceProfile {
    /** Original small short-side from launch **/
    public int shortSide;
    /** Original large short-side from launch **/
    public int longSide;
    /** Launch display width **/
    public int displayWidth;
    /** Launch display height **/
    public int displayHeight;

    // Page indicators
    public int pageIndicatorHeight;

    /**
     * Set in computeLayout from the resource configuration's orientation; it selects the padding
     * orientation and, together with isTransposedHotseat, the transposed layout.
     */
    public boolean isLandscape;
    boolean isTablet;
    boolean isLargeTablet;

    /**
     * Read from a boolean resource; the hotseat moves to the right edge and the drop bar to the
     * left only when this and isLandscape are both true.
     */
    boolean isTransposedHotseat;

    public int numRows;
    public int numColumns;
    /**
     * Icon edge in pixels from the dynamic_grid_icon_size dimension; cellWidth, the hotseat cell
     * sizes and the hotseat bar height are all derived from it.
     */
    public int iconSize;
    /**
     * App drawer grid computed in computeLayout, never fewer than 4 columns or 5 rows.
     */
    public int appsColumns;
    public int appsRows;
    public int cellWidth;
    public int cellHeight;

    public int hotseatCellWidth;
    public int hotseatCellSize;
    public int fontSizePx;
    public float iconSizePx;

    public float iconDrawableSize;

    public float shortcutScale;
    public float fontSizeSp;
    /**
     * Used only by the tablet hotseat formula, where it acts as a cell count: the width left after
     * that many hotseat cells is split into factor minus one gaps.
     */
    public float hotseatSpacingFactor;
    public int defaultIconSize;
    public int defaultSpanCount = 2;
    public Rect workspacePadding;

    /**
     * False only when applyTheme finds the theme's font color equal to the platform transparent
     * color; true by default and otherwise.
     */
    public boolean useCustomFontColor;

    public String fontTypeface;
    public float fontSize;
    public int fontColor;

    public boolean isOnlyShowDrawerIcon;
    public boolean isDockShow;
    public boolean isFolderBlackBg;


    public String folderStyle;

    public int edgeMargin;
    public int twiceEdgeMargin;

    /**
     * Grid spans from before the latest applyTheme; they start at zero, so before any theme is
     * applied the delta getters return the full span counts.
     */
    private int prevSpanX;
    private int prevSpanY;
    /**
     * Static, so every constructor call overwrites it for all instances; applyTheme compares the
     * theme font color against it.
     */
    private static int transparentColor;

    /**
     * Columns gained by the last applyTheme, e.g. 4 before and 5 after gives 1; the result is
     * negative when the theme shrinks the grid.
     */
    public int getSpanXDelta() {
        return numColumns - prevSpanX;
    }

    public int getSpanYDelta() {
        return numRows - prevSpanY;
    }

    /**
     * The desktop grid in the keys of a theme's config, e.g. "spanX=4;spanY=5".
     */
    public String describe() {
        return "spanX=" + numColumns + ";spanY=" + numRows;
    }

    /**
     * The old spans must be saved before the theme's spans overwrite them, or the delta getters
     * would always return zero. Unlike the constructor, this does not rerun computeLayout or
     * resize the cells.
     */
    public void applyTheme(ITheme iTheme) {
        prevSpanX = numColumns;
        prevSpanY = numRows;
        numColumns = iTheme.getSpanX();
        numRows = iTheme.getSpanY();
        folderStyle = iTheme.getFolderStyle();
        fontTypeface = iTheme.getFontTypeface();
        isOnlyShowDrawerIcon = iTheme.isOnlyShowDrawerIcon();
        fontColor = iTheme.getFontColor();
        if (this.fontColor == transparentColor) {
            useCustomFontColor = false;
        } else {
            useCustomFontColor = true;
        }
        isDockShow = iTheme.isDockShow();
        shortcutScale = iTheme.getShortcutScale();
        isFolderBlackBg = iTheme.isFolderBlackBg();
        fontSize = iTheme.getFontSize();
        fontOffset = iTheme.getFontOffset();
        // The derived offsets are recomputed from the new offset, e.g. an offset of 3 with
        // iconSize 48 gives -3 and 54.
        negativeFontOffset = fontOffset * -1;
        iconSizeWithFontOffset = iconSize + fontOffset * 2;

        Logger.logTagged(TAG, "numColumns:" + numColumns + ", numRows: " + numRows + ", isOnlyShowDrawerIcon:" + isOnlyShowDrawerIcon);

        // Each call replaces the padding with a fresh Rect built from the theme's four padding
        // values.
        workspacePadding = new Rect(iTheme.getPaddingLeft(), iTheme.getPaddingTop(), iTheme.getPaddingRight(), iTheme.getPaddingBottom());
        Logger.logTagged(TAG, "workspacePadding:" + workspacePadding);
    }

    public Rect defaultWidgetPadding;

    private final String TAG = "DeviceProfile";

    public DeviceProfile(Context context, int minWidthDps, int minHeightDps, int widthPx, int heightPx,
                         Resources resources) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        isTransposedHotseat = resources.getBoolean(R.bool.hotseat_transpose_layout_with_orientation);
        transparentColor = resources.getColor(android.R.color.transparent);
        // This component, built from the package and this class name, is passed as the widget
        // provider to get the platform's default widget padding, which the phone branch of
        // getWorkspacePadding subtracts from the edge margin.
        ComponentName cn = new ComponentName(context.getPackageName(), this.getClass().getName());
        defaultWidgetPadding = AppWidgetHostView.getDefaultPaddingForWidget(context, cn, null);
        Logger.logTagged(TAG, "defaultWidgetPadding:" + defaultWidgetPadding);

        // Constants from resources
        edgeMargin = resources.getDimensionPixelSize(R.dimen.dynamic_grid_edge_margin);

        twiceEdgeMargin = edgeMargin * 2;

        pageIndicatorHeight  = resources.getDimensionPixelSize(R.dimen.dynamic_grid_page_indicator_height);

        numRows = resources.getInteger(R.integer.spanY);
        numColumns = resources.getInteger(R.integer.spanX);
        // Zero padding until applyTheme sets the theme's padding.
        workspacePadding = new Rect(0, 0, 0, 0);

        useCustomFontColor = true;

        iconSize = resources.getDimensionPixelSize(R.dimen.dynamic_grid_icon_size);
        iconSizePx = iconSize;
        Logger.logTagged(TAG, "iconSize:" + iconSizePx);
        shortcutScale = 1.0f;
        fontSizeSp = 13;
        hotseatSpacingFactor = 5.0f;

        // The fixed 13sp label size is converted to pixels once here; computeLayout uses it in the
        // drawer row height.
        fontSizePx = Utils.spToPx(fontSizeSp, dm);
        iconDrawableSize = iconSizePx;
        defaultIconSize = iconSize;

        defaultSpanCount = 2;

        isOnlyShowDrawerIcon = false;

        // computeLayout reads edgeMargin, iconSize, fontSizePx and, through getWorkspacePadding,
        // defaultWidgetPadding, all assigned above, so this call cannot move any earlier.
        computeLayout(resources,
                minWidthDps, minHeightDps,
                widthPx, heightPx);

        // Compute some constants
        dropTargetMaxWidth = resources.getDimensionPixelSize(
                R.dimen.dynamic_grid_drop_target_bar_max_width);
        // The drop bar never gets wider than the short side, e.g. a 600 maximum against a short
        // side of 360 gives 360.
        dropTargetWidth = Math.min(dropTargetMaxWidth, shortSide);

        dropTargetBarHeight = resources.getDimensionPixelSize(
                R.dimen.dynamic_grid_drop_target_bar_height);
        dropTargetBarMarginTop = resources.getDimensionPixelSize(
                R.dimen.dynamic_grid_drop_target_bar_marging_top);

        Paint p = new Paint();
        p.setTextSize(fontSizePx);
        Paint.FontMetrics fontMetrics = p.getFontMetrics();

        cellWidth = iconSize;

        // A cell is the icon plus one rounded-up line of label text, e.g. icon 48 with metrics
        // spanning 17.3 gives 48 + 18 = 66.
        cellHeight = cellWidth + (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);

        int arrowSize = iconSize;
        // The hotseat bar is the icon plus four edge margins, e.g. margin 8 and icon 48 give 80.
        hotseatBarHeight = edgeMargin * 4 + arrowSize;
        hotseatCellSize = arrowSize;
        hotseatCellWidth = arrowSize;


        isDockShow = resources.getBoolean(R.bool.dock_show);
        isFolderBlackBg = resources.getBoolean(R.bool.folder_black_bg);

        workspaceTop = (cellWidth + edgeMargin * 3);
        // With cellHeight 66 and edgeMargin 8, this gives 66 + (int) 12.0 = 78.
        hotseatMarginTop = (cellHeight) + (int) (edgeMargin * 1.5f);

        folderStyle = "tilt_line";

        // No font offset until a theme sets one, so iconSizeWithFontOffset starts out equal to
        // iconSize.
        fontOffset = 0;
        negativeFontOffset = fontOffset * -1;
        iconSizeWithFontOffset = iconSize + fontOffset * 2;
    }

    public int fontOffset;
    public int negativeFontOffset;
    public int iconSizeWithFontOffset;


    public int dropTargetMaxWidth;
    public int dropTargetWidth;
    public int dropTargetBarHeight;
    private int dropTargetBarMarginTop;

    /**
     * The hotseat bar is subtracted only while the dock is shown, e.g. 640 - 80 = 560; with the
     * dock hidden the full longSide is returned.
     */
    public int getWorkspaceHeight() {
        if (this.isDockShow) {
            return longSide - hotseatBarHeight;
        }
        return longSide;
    }

    /**
     * @param orientation 0 for landscape, 1 for portrait
     */
    public Rect getWorkspacePadding(int orientation) {
        Rect padding = new Rect();

        // In transposed landscape the left side reserves the drop bar plus its top margin and the
        // right side reserves the hotseat bar only while the dock is shown.
        if (orientation == 0 && isTransposedHotseat) {
            // Pad the left and right of the workspace with search/hotseat bar sizes
            padding.set(dropTargetBarHeight + dropTargetBarMarginTop, edgeMargin, isDockShow ? hotseatBarHeight : 0, edgeMargin);
        } else if (isTabletLayout()) {
            // Pad the top and bottom of the workspace with search/hotseat bar sizes
            int maxDim = orientation == 0 ? Math.max(shortSide, longSide) : Math.min(shortSide, longSide);
            // The leftover width is spread over (columns + 1) * 2 parts with integer division,
            // e.g. 800 - 16 - 96 * 5 = 304 and 304 / 12 = 25, so each side gets 8 + 25 = 33.
            int paddingBlankWidth = maxDim - (edgeMargin * 2) - (cellWidth * numColumns);
            int extraPaddingValue = paddingBlankWidth / ((numColumns + 1) * 2);

            padding.set(edgeMargin + extraPaddingValue,
                    dropTargetBarHeight + dropTargetBarMarginTop - ScreenUtils.getStatusBarHeight(),
                    edgeMargin + extraPaddingValue,
                    (isDockShow ? hotseatBarHeight : 0) + pageIndicatorHeight);
        } else {

            // Each side takes the smaller of edgeMargin and twice edgeMargin less the widget
            // padding, e.g. margin 8 with widget padding 10 gives 6, and with padding 0 gives 8;
            // padding above twice the margin makes the result negative.
            int paddingLeftWidth = twiceEdgeMargin - defaultWidgetPadding.left < edgeMargin ? twiceEdgeMargin - defaultWidgetPadding.left : edgeMargin;
            int paddingRightWidth = twiceEdgeMargin - defaultWidgetPadding.right < edgeMargin ? twiceEdgeMargin - defaultWidgetPadding.right : edgeMargin;

            padding.set(paddingLeftWidth,
                    dropTargetBarHeight + dropTargetBarMarginTop - ScreenUtils.getStatusBarHeight(),
                    paddingRightWidth,
                    (isDockShow ? hotseatBarHeight : 0) + pageIndicatorHeight);
        }
        Logger.logTagged(TAG, "getWorkspacePadding padding:" + padding);
        return padding;
    }

    public int hotseatBarHeight;

    public int hotseatMarginTop;

    /**
     * Integer.MAX_VALUE leaves the far edge open, so the rect covers a strip of hotseatBarHeight
     * along the right or bottom edge and everything beyond it.
     */
    public Rect getHotseatRect() {
        if (isTransposedLayout()) {
            return new Rect(displayWidth - hotseatBarHeight, 0, Integer.MAX_VALUE, displayHeight);
        } else {
            return new Rect(0, displayHeight - hotseatBarHeight, displayWidth, Integer.MAX_VALUE);
        }
    }

    public int workspaceTop;

    /**
     * A zero divisor is replaced by 4 instead of throwing ArithmeticException, e.g.
     * divideOrFour(20, 0) gives 5; divideOrSix does the same with 6.
     */
    public static int divideOrFour(int value, int div) {
        if (div == 0) {
            div = 4;
        }

        return value / div;
    }

    public static int divideOrSix(int value, int div) {
        if (div == 0) {
            div = 6;
        }

        return value / div;
    }

    public void computeLayout(Resources res, int minWidthDps, int minHeightDps,
            int widthPx, int heightPx) {
        isLandscape = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        isTablet = res.getBoolean(R.bool.is_tablet);
        isLargeTablet = res.getBoolean(R.bool.is_large_tablet);

        // Determine sizes.
        shortSide = minWidthDps;
        longSide = minHeightDps;

        displayWidth = widthPx;
        displayHeight = heightPx;

        // The padding is computed from the fields as they are at this call; the drawer column
        // count uses its left and right sides.
        Rect wp = getWorkspacePadding(isLandscape ? 0 : 1);

        // Page indicators get a fixed spot.
        int cellYOffset = res.getDimensionPixelSize(R.dimen.apps_customize_page_indicator_offset);

        if (isLandscape) {
            int availableHeight = displayHeight - cellYOffset;
            appsRows = (availableHeight - edgeMargin * 4) / (iconSize + fontSizePx + edgeMargin * 2);
        } else {
            int availableHeight = displayHeight - cellYOffset;
            // Portrait rows get a taller slot, e.g. height 1920 with offset 100, margin 8, icon 48
            // and font 36 gives (1820 - 32) / (72 + 36 + 32) = 12 rows.
            appsRows = (availableHeight - edgeMargin * 4) / ((int) (iconSize * 1.5f) + fontSizePx + edgeMargin * 4);
        }
        // Floors of 5 rows and 4 columns hold even when the computed value is zero or negative on
        // a small display.
        appsRows = Math.max(5, appsRows);
        int availableWidth = displayWidth - wp.left - wp.right;
        appsColumns = (availableWidth - edgeMargin * 2) / (iconSize + edgeMargin * 4);
        appsColumns = Math.max(4, appsColumns);
    }

    public boolean isPhone() {
        return !isTablet && !isLargeTablet;
    }

    public boolean isTabletLayout() {
        return isTablet;
    }

    public boolean isLargeTabletLayout() {
        return isLargeTablet;
    }

    public boolean isTransposedLayout() {
        return isLandscape && isTransposedHotseat;
    }

    public boolean shouldShowOnlyDrawerIcon() {
        // -1 follows the theme, 1 means no, 0 means yes
        int show = LauncherPrefs.getShowDockApp(LauncherApp.getInstance());
        if (show == -1) {
            return isOnlyShowDrawerIcon;
        } else if (show == 1) {
            return false;
        } else if (show == 0) {
            return true;
        } else {
            // Any stored value other than -1, 0 or 1 also falls back to the theme's setting.
            return isOnlyShowDrawerIcon;
        }
    }

    public void layoutWorkspace(DragActivity launcher) {
        View workspace = launcher.findViewById(R.id.workspace);

        if (workspace != null) {

            // The cast assumes the workspace sits in a FrameLayout; other parent layout params
            // throw ClassCastException.
            FrameLayout.LayoutParams workspaceLayout = (FrameLayout.LayoutParams) workspace.getLayoutParams();
            workspaceLayout.gravity = Gravity.CENTER;

            final Rect wsPadding = getWorkspacePadding(isLandscape ? 0 : 1);

            workspace.setPadding(wsPadding.left, wsPadding.top, wsPadding.right, wsPadding.bottom);
            workspace.setLayoutParams(workspaceLayout);
            workspace.setTranslationY(0);
        }
    }

    public void layoutLauncher(Launcher launcher) {
        // The Launcher passed in must also be a DragActivity, or this cast throws.
        layoutWorkspace((DragActivity) launcher);

        View hostSeat = launcher.findViewById(R.id.hotseat);

        if (hostSeat != null) {
            // A hidden dock stays laid out but becomes transparent and is shifted down by its own
            // bar height.
            if (isDockShow) {
                hostSeat.setTranslationY(0);
                hostSeat.setAlpha(1);
            } else {
                hostSeat.setAlpha(0);
                hostSeat.setTranslationY(hotseatBarHeight);
            }
        }

        View pageIndicator = launcher.findViewById(R.id.page_indicator);

        if (pageIndicator != null) {
            FrameLayout.LayoutParams pageIndicatorLayout = (FrameLayout.LayoutParams) pageIndicator.getLayoutParams();
            Logger.logTagged(TAG, "pageIndicator bottomMargin:" + pageIndicatorLayout.bottomMargin);
            // adjust margin according dock status
            if (pageIndicatorLayout.bottomMargin >= hotseatBarHeight) {
                if (!isDockShow) {
                    pageIndicatorLayout.bottomMargin -= hotseatBarHeight;
                }
            } else if (pageIndicatorLayout.bottomMargin < hotseatBarHeight) {
                if (isDockShow) {
                    pageIndicatorLayout.bottomMargin += hotseatBarHeight;
                }
            }
            pageIndicator.setLayoutParams(pageIndicatorLayout);
            pageIndicator.setTranslationY(0);
        }
    }

    public void layoutHotseatAndDropBar(Launcher launcher) {
        Resources res = launcher.getResources();

        boolean transposed = isTransposedLayout();
        // Layout the drop bar
        View dropBar = launcher.getDropTargetBar();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dropBar.getLayoutParams();
        // The drop bar becomes a full-height strip on the left in the transposed layout and a
        // centered top bar otherwise.
        if (transposed) {
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.width = dropTargetBarHeight;
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            dropBar.setPadding(0, edgeMargin * 2, 0, edgeMargin * 2);
        } else {
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            lp.width = dropTargetWidth;
            lp.height = dropTargetBarHeight;
            dropBar.setPadding(edgeMargin * 2, 0, edgeMargin * 2, 0);
        }
        dropBar.setLayoutParams(lp);

        View hostSeat = launcher.findViewById(R.id.hotseat);

        FrameLayout.LayoutParams hostSeatLayout = (FrameLayout.LayoutParams) hostSeat.getLayoutParams();
        if (transposed) {
            hostSeatLayout.gravity = Gravity.RIGHT;
            hostSeatLayout.width = hotseatBarHeight;
            hostSeatLayout.height = FrameLayout.LayoutParams.MATCH_PARENT;
            hostSeat.setPadding(0, edgeMargin * 2, edgeMargin * 2, edgeMargin * 2);
        } else if (isTabletLayout()) {
            // Tablet side padding, e.g. shortSide 800, margin 8, cell 96, 5 columns: extra = (784
            // - 480) / 12 = 25, positionWidth = 580, calCellWidth = (580 - 480) / 4 = 25, giving
            // 16 + 25 + 25 = 66 on each side.
            int validPaddingWidth = shortSide - (edgeMargin * 2);
            int cellWidth = this.cellWidth;
            int totalCellWidth = cellWidth * numColumns;
            int extraPaddingValue = (validPaddingWidth - totalCellWidth) / ((numColumns + 1) * 2);
            int positionWidth = cellWidth * numColumns + (numColumns - 1) * extraPaddingValue;

            int hotseatCellSize1 = this.edgeMargin * 2 + extraPaddingValue;
            int calCellWidth = (int) Math.max(0,  (positionWidth - (hotseatCellSize * hotseatSpacingFactor)) / (hotseatSpacingFactor - 1));

            hotseatCellSize1 = hotseatCellSize1 + calCellWidth;
            hostSeatLayout.gravity = Gravity.BOTTOM;
            hostSeatLayout.width = FrameLayout.LayoutParams.MATCH_PARENT;
            hostSeatLayout.height = hotseatBarHeight;
            hostSeat.setPadding(hotseatCellSize1, 0, hotseatCellSize1, edgeMargin * 2);
        } else {
            hostSeatLayout.gravity = Gravity.BOTTOM;
            hostSeatLayout.width = FrameLayout.LayoutParams.MATCH_PARENT;
            hostSeatLayout.height = hotseatBarHeight;
            // On phones the inner layout is padded instead of the hotseat; the drop bar, hotseat
            // and desk bar lookups have no null checks, so all three views must exist.
            View inner = hostSeat.findViewById(R.id.layout);
            inner.setPadding(edgeMargin * 2, 0, edgeMargin * 2, 0);
        }

        hostSeat.setLayoutParams(hostSeatLayout);
        if (isDockShow) {
            hostSeat.setTranslationY(0);
            hostSeat.setAlpha(1);
        } else {
            hostSeat.setTranslationY(hotseatBarHeight);
            hostSeat.setAlpha(0);
        }

        // This resets the page indicator bottom margin to 10, so a later layoutLauncher call adds
        // the hotseat bar height to that value.
        layoutPageIndicator(launcher);

        View deskBar = launcher.findViewById(R.id.desk_target_bar);

        FrameLayout.LayoutParams deskBarLayout = (FrameLayout.LayoutParams) deskBar.getLayoutParams();
        deskBarLayout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        deskBarLayout.width = FrameLayout.LayoutParams.MATCH_PARENT;
        deskBarLayout.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From API 19 the desk bar is lifted by the gap between longSide and the display
            // height.
            deskBarLayout.bottomMargin = (longSide - displayHeight);
        }
        deskBar.setLayoutParams(deskBarLayout);
    }

    private void layoutPageIndicator(Launcher launcher) {
        boolean transposed = isTransposedLayout();
        View pageIndicator = launcher.findViewById(R.id.page_indicator);
        if (pageIndicator != null) {
            if (transposed) {
                pageIndicator.setVisibility(View.GONE);
            } else {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)
                        pageIndicator.getLayoutParams();
                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                // A fixed 10 raw pixels, not scaled by density.
                lp.bottomMargin = 10;
                Logger.logTagged(TAG, "isShowDock :" + isDockShow + ", hotseatBarHeightPx:" + hotseatBarHeight);
                pageIndicator.setLayoutParams(lp);
            }
        }
    }

}
