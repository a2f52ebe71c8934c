package app.selravio.launcher.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.net.URISyntaxException;

import unnamed.AppCore;
import unnamed.AppInfo2;
import unnamed.DeviceProfile;
import unnamed.IconCache;
import unnamed.IconRenderer;

/**
 * An app or shortcut icon with its label under it, as on the desktop, the hotseat and in folders.
 * Drawing, shadows, the pressed highlight and the badge come from FakeTextView.
 */
public class BubbleTextView extends FakeTextView {

    public BubbleTextView(Context context) {
        super(context);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the app's icon and title and links the view and the app.
     */
    public void applyFromAppInfo(AppInfo2 info, IconCache iconCache) {
        Bitmap b = info.getIconBitmap(iconCache);
        if (b != null) {
            setDrawable(IconRenderer.toScaledDrawable(b, getShortcutScale()));
        }
        setText(info.title);
        setTag(info);
        info.bindView(this);
    }

    /**
     * Puts the drawable above the label at the current shortcut scale.
     */
    public void setDrawable(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        IconRenderer.setScaledIconBounds(drawable, getShortcutScale());
        DeviceProfile profile = getProfile();
        if (profile != null) {
            setCompoundDrawablePadding(profile.fontOffset);
        }
        setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * Shows the icon of an app named by its intent (as a URI string) or by its package name.
     */
    public void setDrawable(String intentOrPackage, IconCache iconCache) {
        if (TextUtils.isEmpty(intentOrPackage) || iconCache == null) {
            return;
        }
        Intent intent = null;
        try {
            intent = Intent.parseUri(intentOrPackage, 0);
        } catch (URISyntaxException e) {
            intent = null;
        }
        if (intent == null || intent.getComponent() == null) {
            intent = getContext().getPackageManager().getLaunchIntentForPackage(intentOrPackage);
        }
        if (intent == null) {
            return;
        }
        ComponentName cn = intent.getComponent();
        if (cn != null) {
            Bitmap b = iconCache.loadIconForIntent(intent);
            if (b != null) {
                setDrawable(IconRenderer.toScaledDrawable(b, getShortcutScale()));
            }
        }
    }

    private DeviceProfile getProfile() {
        AppCore core = AppCore.getInstance();
        return core != null ? core.getDeviceProfile() : null;
    }

    private float getShortcutScale() {
        DeviceProfile profile = getProfile();
        return profile != null && profile.shortcutScale > 0 ? profile.shortcutScale : 1.0f;
    }
}
