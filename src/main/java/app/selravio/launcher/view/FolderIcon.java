/*
 * Builds a folder icon. fromXml picks a layout from the profile's folderStyle and sets iconCache,
 * the title view and the preview background. It then binds the FolderInfo, which registers this
 * view as the folder's listener and sizes the preview from the icon size and shortcut scale.
 * dispatchDraw paints up to itemCount app bitmaps over the background, each placed by
 * computeIconPlacement, which subclasses override to change the stack. The listener callbacks
 * redraw the preview, and a title change updates the label and the content description.
 */
package app.selravio.launcher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;
import app.selravio.launcher.datamode.LauncherModel;
import app.selravio.launcher.screen.Folder;

import java.util.List;

import unnamed.AppCore;
import unnamed.AppInfo2;
import unnamed.DeviceProfile;
import unnamed.FolderInfo;
import unnamed.IconCache;
import unnamed.IconPackDrawables;
import unnamed.IconRenderer;
import unnamed.ItemInfo;

/**
 * A folder on the desktop or in the hotseat: a background with small previews of its first apps
 * and the folder's title under it. The folder style of the theme picks the subclass.
 */
public class FolderIcon extends LinearLayout implements FolderInfo.FolderListener {

    /** Where and how one preview app is drawn, relative to the preview box. */
    public static class IconPlacement {
        /**
         * x is measured from the preview background's left edge and y from the view's top, in
         * pixels. scale is applied to the app bitmap, and alpha is clamped to 0–255 when drawn.
         */
        public float x;
        public float y;
        public float scale;
        public int alpha;

        public IconPlacement(float x, float y, float scale, int alpha) {
            this.x = x;
            this.y = y;
            this.scale = scale;
            this.alpha = alpha;
        }
    }

    protected String iconType = "tilt_line";
    protected String folderType = "normal";
    /** How many apps the preview shows. */
    protected int itemCount = 3;
    protected ImageView previewBackground;
    protected int previewSize;
    /** The preview box size. */
    protected int cellWidth;
    protected int cellHeight;
    /** The size of the nearest preview app, and its scale against the app bitmaps. */
    protected float baseSize;
    protected float baseScale = 1.0f;
    /** How far the stacked previews spread. */
    protected float spread;

    private FolderInfo info;
    private TextView titleView;
    private Folder folder;
    private IconCache iconCache;
    private final Paint previewPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every dispatchDraw, so no placement object is allocated for each preview.
     */
    private IconPlacement placement;

    public FolderIcon(Context context) {
        this(context, null);
    }

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    /**
     * Inflates the folder icon for the current folder style and binds the folder to it.
     */
    public static FolderIcon fromXml(int resId, Context context, ViewGroup group, FolderInfo folderInfo,
                                     IconCache iconCache) {
        DeviceProfile profile = AppCore.getInstance().getDeviceProfile();
        String style = profile != null ? profile.folderStyle : null;
        int layout = resId;
        // A missing profile, or any style other than image or custom, keeps the given resId.
        if ("image".equals(style)) {
            layout = R.layout.folder_icon_img;
        } else if ("custom".equals(style)) {
            layout = R.layout.folder_icon_custom;
        }
        // The root of the inflated layout must be a FolderIcon, or this cast fails.
        FolderIcon icon = (FolderIcon) LayoutInflater.from(context).inflate(layout, group, false);
        icon.iconCache = iconCache;
        icon.titleView = (TextView) icon.findViewById(R.id.folder_icon_name);
        // Must come before bind, because computeSizes resizes previewBackground's layout params
        // and skips that step when the background is still null.
        icon.setFolderPreviewBackground(context);
        icon.bind(folderInfo);
        // Clicks go to the Launcher only when the context is the Launcher itself.
        if (context instanceof Launcher) {
            icon.setOnClickListener((Launcher) context);
        }
        return icon;
    }

    private void bind(FolderInfo folderInfo) {
        info = folderInfo;
        setTag(folderInfo);
        folderInfo.bindView(this);
        // Registers this view, so the FolderListener callbacks below redraw it.
        folderInfo.addListener(this);
        if (titleView != null) {
            titleView.setText(folderInfo.title);
            DeviceProfile profile = AppCore.getInstance().getDeviceProfile();
            // The profile's font colour replaces the layout's colour only when the profile asks
            // for it.
            if (profile != null && profile.useCustomFontColor) {
                titleView.setTextColor(profile.fontColor);
            }
        }
        setContentDescription(folderInfo.title);
        computeSizes();
    }

    public FolderInfo getFolderInfo() {
        return info;
    }

    public Folder getFolder() {
        return folder;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    /**
     * The background of the preview box: the icon pack's folder picture when it has one.
     */
    protected void setFolderPreviewBackground(Context context) {
        previewBackground = (ImageView) findViewById(R.id.preview_background);
        Drawable drawable = IconPackDrawables.getFolderDrawable(context);
        if (drawable != null && previewBackground != null) {
            previewBackground.setImageDrawable(drawable);
        }
    }

    /**
     * Puts the app into the folder and stores it as the folder's content.
     */
    public void addItem(AppInfo2 item) {
        Context context = getContext();
        // The new item goes after the existing ones: a folder with 3 apps gives rank 3.
        int rank = info.contents.size();
        item.spanX = 1;
        item.spanY = 1;
        if (context instanceof Launcher) {
            // Inside a Launcher the model stores the item under the folder's id with rank as the
            // cell x; elsewhere the fields are only set by hand.
            LauncherModel.addOrMoveItemInDatabase(context, item, info.id, 0, rank, 0);
        } else {
            item.container = info.id;
            item.cellX = rank;
            item.cellY = 0;
        }
        // Added after rank was read, so rank counts only the earlier items.
        info.addItem(item);
    }

    private void computeSizes() {
        DeviceProfile profile = AppCore.getInstance().getDeviceProfile();
        // A non-positive scale falls back to 1, and with no profile the icon size is 96 px.
        float scale = profile != null && profile.shortcutScale > 0 ? profile.shortcutScale : 1f;
        int iconSize = profile != null ? (int) (profile.iconSize * scale) : 96;
        if (previewBackground != null && previewBackground.getLayoutParams() != null) {
            previewBackground.getLayoutParams().width = iconSize;
            previewBackground.getLayoutParams().height = iconSize;
        }
        previewSize = iconSize;
        cellWidth = iconSize;
        cellHeight = iconSize;
        // Example: an iconSize of 100 gives baseSize 62 and spread 38.
        baseSize = iconSize * 0.62f;
        spread = iconSize - baseSize;
        // Scales are against the rendered app bitmaps.
        int bitmapSize = IconRenderer.iconWidth > 0 ? IconRenderer.iconWidth : iconSize;
        // The max keeps the divisor at least 1. Example: a bitmap width of 144 with baseSize 62
        // gives a baseScale of about 0.43.
        baseScale = baseSize / Math.max(1, bitmapSize);
    }

    /**
     * Default stack: the first app is largest and nearest the bottom left; later ones are smaller,
     * higher and fainter.
     */
    protected IconPlacement computeIconPlacement(int itemIndex, IconPlacement ip) {
        // count is at least 2, so count - 1 is never zero. The index is clamped into 0..count-1,
        // so r runs from 0 to 1.
        int count = Math.max(2, itemCount);
        itemIndex = Math.max(0, Math.min(itemIndex, count - 1));
        // Example, itemCount 3 and iconSize 100: index 0 gives r 0, s 62, x 0, y 38 plus top
        // padding, alpha 255. Index 2 gives r 1, s 43.4, x 38, y 33.8 plus padding, alpha 175.
        float r = itemIndex / (float) (count - 1);
        float itemScale = 1.0f - 0.3f * r;
        float s = baseSize * itemScale;
        float x = spread * r;
        float y = cellHeight - s - spread * r * 0.6f + getPaddingTop();
        int alpha = (int) (255 - r * 80);
        // Updates the object passed in when there is one.
        if (ip == null) {
            ip = new IconPlacement(x, y, itemScale * baseScale, alpha);
        } else {
            ip.x = x;
            ip.y = y;
            ip.scale = itemScale * baseScale;
            ip.alpha = alpha;
        }
        return ip;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children (background and title) are drawn first, so the previews sit on top of them.
        super.dispatchDraw(canvas);
        // Nothing is painted for an empty folder or a layout without a preview background.
        if (info == null || info.contents.isEmpty() || previewBackground == null) {
            return;
        }
        int left = previewBackground.getLeft();
        int count = Math.min(itemCount, info.contents.size());
        // The last preview is drawn first, so the first app ends up on top.
        for (int i = count - 1; i >= 0; i--) {
            AppInfo2 app = info.contents.get(i);
            // Falls back to the shared icon cache when fromXml was given none.
            Bitmap b = app.getIconBitmap(iconCache != null ? iconCache : AppCore.getInstance().getIconCache());
            if (b == null) {
                continue;
            }
            placement = computeIconPlacement(i, placement);
            if (placement.scale <= 0) {
                continue;
            }
            canvas.save();
            canvas.translate(left + placement.x, placement.y);
            canvas.scale(placement.scale, placement.scale);
            // Clamped, because subclasses may return any alpha.
            previewPaint.setAlpha(Math.max(0, Math.min(255, placement.alpha)));
            canvas.drawBitmap(b, 0, 0, previewPaint);
            canvas.restore();
        }
    }

    // ---- FolderListener

    @Override
    public void onChanged() {
        // Only a general change also asks for a new layout; the other callbacks just redraw.
        invalidate();
        requestLayout();
    }

    @Override
    public void onItemRemoved(AppInfo2 item) {
        invalidate();
    }

    @Override
    public void onTitleChanged(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
        setContentDescription(title);
    }

    @Override
    public void onItemAdded(AppInfo2 item) {
        invalidate();
    }

    @Override
    public void onContentsSet(List<AppInfo2> list) {
        invalidate();
    }

    @Override
    public void onContentsCleared() {
        invalidate();
    }

    @Override
    public void setTag(Object tag) {
        // Every ItemInfo tag goes through LauncherModel.verifyItemInfo before it is stored.
        if (tag instanceof ItemInfo) {
            LauncherModel.verifyItemInfo((ItemInfo) tag);
        }
        super.setTag(tag);
    }
}
