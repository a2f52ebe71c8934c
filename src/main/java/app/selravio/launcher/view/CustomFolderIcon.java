/*
 * Lays out the small icon previews drawn inside a folder icon, taking per-slot position, scale and
 * alpha from the current theme's folder items when the theme defines any. When it defines none, it
 * falls back to a stacked layout. The constructor reads the theme once, so later theme changes are
 * not seen by an existing view.
 */
package app.selravio.launcher.view;

import android.content.Context;
import android.util.AttributeSet;

import app.selravio.launcher.theme.ITheme;
import app.selravio.launcher.theme.IThemeParser;
import app.selravio.launcher.theme.ThemeManager;

import java.util.ArrayList;

public class CustomFolderIcon extends FolderIcon {

	private ITheme currentTheme;
	private ArrayList<IThemeParser.FolderItem> folderItems;
	public CustomFolderIcon(Context context) {
		this(context, null);
	}

	public CustomFolderIcon(Context context, AttributeSet attrs) {
		super(context, attrs);

		iconType = "custom";
		currentTheme = ThemeManager.getIns(context).getCurrentTheme();
		folderItems = currentTheme.getFolderItems();
		// itemCount is replaced by the theme's slot count only when the theme lists items;
		// otherwise it keeps the value set by FolderIcon.
		if (!hasNoFolderItems()) {
		    itemCount = folderItems.size();
		}
	}
	@Override
	protected IconPlacement computeIconPlacement(int itemIndex, IconPlacement ip) {
		// Indexes are reversed so the last item maps to slot 0: with itemCount 3, index 0 reads
		// slot 2. An index past the count is clamped to slot 0.
		itemIndex = itemCount - itemIndex - 1;
		if (itemIndex < 0) {
			itemIndex = 0;
		}
		float x, y, scale;
		int itemAlpha;
		if (!hasNoFolderItems()) {
		    IThemeParser.FolderItem item = folderItems.get(itemIndex);
		    scale = item.iconScale * baseScale * 1.4f;
		    // The theme gives the icon's centre as fractions of the cell, so half the scaled size
		    // is subtracted. For example, cellWidth 100, scale 0.5 and iconX 0.5 give halfSize 25
		    // and x 25.
		    float halfSize = cellWidth * scale / 2.0f;
            x = cellWidth * item.iconX - halfSize;
            y = cellHeight * item.iconY + getPaddingTop() - halfSize;
		    itemAlpha = item.alpha;
		} else {
		    // r runs from 1 for index 0 down to 0 for the last index. With itemCount 3, index 1
		    // gives r 0.5, itemScale 0.825 and alpha 40.
		    float r = 1.0f - itemIndex * 1.0f / (itemCount - 1);
            float itemScale = 1.0f - 0.35f * r;
            float offset = spread * r;
            float s = baseSize * itemScale;
            float delta = (1.0f - itemScale) * baseSize;
            y = cellHeight - (s + offset + delta) + getPaddingTop();
            x = offset + delta;
            scale = itemScale * baseScale;
            itemAlpha = (int) (r * 80.0f);
		}
		// Fills the caller's placement when one is passed, so repeated layout passes need not
		// allocate.
		if (ip == null) {
			ip = new IconPlacement(x, y, scale, itemAlpha);
		} else {
			ip.x = x;
			ip.y = y;
			ip.scale = scale;
			ip.alpha = itemAlpha;
		}
		return ip;
	}

	private boolean hasNoFolderItems() {
	    return folderItems == null || folderItems.size() == 0;
	}

}
