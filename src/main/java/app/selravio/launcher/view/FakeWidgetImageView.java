/*
 * Shows a placeholder widget as a faded preview image. bindWidget loads the provider's preview
 * drawable from its package through PackageManager, shows it at 0.3 alpha, then tags the view with
 * the verified item and lets the item bind back to it. The drag handlers accept item types 0, 1, 2
 * and 4 and only log enter and exit; cancelling a long press also stops the custom handler.
 */
package app.selravio.launcher.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import app.selravio.launcher.datamode.LauncherModel;
import app.selravio.launcher.screen.CellLayout;
import app.selravio.launcher.screen.ShortcutAndWidgetContainer;

import unnamed.FakeWidgetInfo;
import unnamed.ItemInfo;
import unnamed.LongPressHandler;
import unnamed.Logger;

public class FakeWidgetImageView extends ImageView {

    private LongPressHandler touchHelper;
    private PackageManager packageManager;

    public FakeWidgetImageView(Context context) {
        super(context);
        init();
    }

    public FakeWidgetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FakeWidgetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        touchHelper = new LongPressHandler(this);
        packageManager = getContext().getPackageManager();
    }

    /**
     * True only for itemType 0, 1, 2 or 4; all other types are refused.
     */
    private boolean isValidDragItem(ItemInfo info) {
        boolean valid = false;
        valid = info.itemType == 0;
        valid = valid || info.itemType == 1;
        valid = valid || info.itemType == 2;
        valid = valid || info.itemType == 4;
        return valid;
    }

    /**
     * dragInfo must be a non-null ItemInfo, otherwise the cast or the itemType read throws.
     */
    public boolean acceptDrop(Object dragInfo) {
        ItemInfo item = (ItemInfo) dragInfo;
        return isValidDragItem(item);
    }

    public void onDragEnter(Object dragInfo) {
        Logger.logTagged("FakeWidgetImageView", "onDragEnter");
    }

    public void onDragLeave(Object dragInfo) {
        onDragExit();
    }

    public void onDragExit() {
        Logger.logTagged("FakeWidgetImageView", "onDragExit");
    }

    public void bindWidget(FakeWidgetInfo widgetInfo) {

        int resolvedPreviewImage = widgetInfo.providerInfo.previewImage;

        // A preview id of 0 leaves the image and alpha untouched, but the item is still tagged and
        // bound.
        if (resolvedPreviewImage != 0) {
            final String packageName = widgetInfo.provider.getPackageName();
            final Drawable drawable =
                    packageManager.getDrawable(packageName, resolvedPreviewImage, null);
            // A failed load only logs; the null is still set, which clears any earlier image, and
            // the 0.3 alpha still applies.
            if (drawable == null) {
                Log.w("FakeWidgetImageView",
                        "Can't load widget preview drawable 0x" +
                        Integer.toHexString(resolvedPreviewImage) + " for provider: " +
                        widgetInfo.providerInfo);
            }

            setImageDrawable(drawable);
            setAlpha(0.3f);
        }

        setTag(widgetInfo);
        widgetInfo.bindView(this);
    }

    @Override
    public void setTag(Object tag) {
        // A non-null tag must be an ItemInfo, verified before it is stored.
        if (tag != null) {
            LauncherModel.verifyItemInfo((ItemInfo) tag);
        }
        super.setTag(tag);
    }

    public void setCellLayoutPressedOrFocusedIcon() {
        if (getParent() instanceof ShortcutAndWidgetContainer) {
            ShortcutAndWidgetContainer parent = (ShortcutAndWidgetContainer) getParent();
            if (parent != null) {
                CellLayout cellLayout = (CellLayout) parent.getParent();
            }
        }
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        // Also stops the custom long-press timer.
        touchHelper.cancel();
    }
}
