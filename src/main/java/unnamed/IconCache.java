/*
 * Caches a label and a rendered icon bitmap for each ComponentName, building an entry on first
 * request and reusing it until removeIcon or clearCache drops it. All map access happens under a
 * lock on iconMap. An entry's label comes from a caller-supplied label cache or from the
 * ResolveInfo. Its icon comes from the icon pack chosen by packageName or the launcher prefs,
 * otherwise from the activity's own icon at the launcher's large-icon density. IconRenderer or
 * ThemeIconRenderer turns that drawable into the bitmap, and intents that do not resolve get a
 * style drawable or a placeholder bitmap instead.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.selravio.launcher.R;
import app.selravio.launcher.datamode.LauncherModel;

import java.util.HashMap;

public class IconCache {
    private static final String TAG = "IconCache";

    /**
     * The default app icon drawn once into a bitmap; returned for unresolved intents and matched
     * by identity in isPlaceholder.
     */
    private final Bitmap placeholderBitmap;

    private Drawable notificationBg = null;
    private Drawable placeholderIcon = null;
    private Drawable newBg = null;

    /**
     * Guarded by synchronizing on itself. getOrCreateEntry reads and writes it without locking, so
     * its callers must hold the lock.
     */
    private final HashMap<ComponentName, IconCacheEntry> iconMap;

    private final Context context;

    private final PackageManager packageManager;

    /**
     * Set from ActivityManager.getLauncherLargeIconDensity and used for every icon loaded through
     * loadIconForDensity.
     */
    private int launcherIconDensity;

    /**
     * Chooses the icon source in getOrCreateEntry. An empty value uses the pack named in
     * LauncherPrefs, the launcher's own package uses loadThemeIcon, and any other name uses
     * loadThemeIconWithBg. Changing it does not alter entries already cached.
     */
    private String packageName;

    public void setPackageName(final String pkg) {
        packageName = pkg;
    }

    public Drawable getDefaultIcon() {
        return loadIconForDensity(Resources.getSystem(),
                android.R.mipmap.sym_def_app_icon);
    }

    /**
     * A missing resource falls back to the system default icon.
     */
    public Drawable loadIconForDensity(Resources res, int iconId) {
        Drawable dr = null;
        try {
            dr = res.getDrawableForDensity(iconId, this.launcherIconDensity);
        } catch (Resources.NotFoundException e) {
        }
        return dr == null ? this.getDefaultIcon() : dr;
    }

    /**
     * Returns the default icon when the package is not found or iconId is 0.
     */
    public Drawable loadIconFromPackage(final String packageName, int iconId) {
        Resources res = null;
        try {
            res = this.packageManager.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (res != null && iconId != 0) {
            return loadIconForDensity(res, iconId);
        }
        return getDefaultIcon();
    }

    public Drawable getIconForResolveInfo(ResolveInfo info) {
        return loadIcon(info.activityInfo);
    }

    /**
     * Falls back to the default icon when the app's resources cannot be loaded or the activity has
     * no icon resource.
     */
    public Drawable loadIcon(ActivityInfo info) {
        Resources res = null;
        try {
            res = this.packageManager.getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (res != null) {
            int id = info.getIconResource();
            if (id != 0) {
                return loadIconForDensity(res, id);
            }
        }
        return getDefaultIcon();
    }

    public IconCache(Context context) {
        iconMap = new HashMap<ComponentName, IconCacheEntry>(50);
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(
                        Context.ACTIVITY_SERVICE);

        this.context = context;
        packageManager = context.getPackageManager();
        // Must be set before createPlaceholder, which loads the default icon at this density.
        launcherIconDensity = activityManager.getLauncherLargeIconDensity();

        placeholderBitmap = createPlaceholder();
    }

    private Bitmap createPlaceholder() {
        Drawable defaultIcon = getDefaultIcon();
        // Clamped to at least 1 because a drawable with no intrinsic size reports -1, and
        // createBitmap rejects sizes that are not positive.
        int width = Math.max(defaultIcon.getIntrinsicWidth(), 1);
        int height = Math.max(defaultIcon.getIntrinsicHeight(), 1);
        Bitmap placeHolder =
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(placeHolder);
        defaultIcon.setBounds(0, 0, placeHolder.getWidth(), placeHolder.getHeight());
        defaultIcon.draw(canvas);
        // Detaches the bitmap from the canvas once drawing is done.
        canvas.setBitmap(null);
        return placeHolder;
    }

    public Drawable getNotificationBg() {
        // Loaded on first use and kept for later calls; this method and getNewBg take no lock.
        if (notificationBg == null) {
            Resources resources = context.getResources();
            notificationBg = resources.getDrawable(R.drawable.icon_notification_bg);
        }
        return notificationBg;
    }

    public Drawable getNewBg() {
        if (newBg == null) {
            Resources resources = context.getResources();
            newBg = resources.getDrawable(R.drawable.new_bg);
        }
        return newBg;
    }

    public void removeIcon(ComponentName name) {
        synchronized (iconMap) {
            iconMap.remove(name);
        }
    }

    /**
     * The flag is ignored; every update clears the whole cache.
     */
    public void onUpdate(boolean ignoreCache) {
        clearCache();
    }

    public void clearCache() {
        synchronized (iconMap) {
            iconMap.clear();
        }
    }

    /**
     * Copies the cached label and bitmap into the item, building the entry first if needed.
     */
    public void applyToItem(AppInfo2 item, ResolveInfo info,
                            HashMap<Object, CharSequence> labelCache) {
        synchronized (iconMap) {
            IconCacheEntry entry =
                    getOrCreateEntry(item.componentName, info, labelCache);
            item.title = entry.label;
            item.iconBitmap = entry.bitmap;
        }
    }

    public CharSequence loadLabel(Intent intent) {
        synchronized (iconMap) {
            final ResolveInfo resolveInfo =
                    packageManager.resolveActivity(intent, 0);
            final ComponentName component = intent.getComponent();
            // Returns an empty label when the intent does not resolve or names no explicit
            // component.
            return resolveInfo == null || component == null
                    ? ""
                    : getOrCreateEntry(component, resolveInfo, null).label;
        }
    }

    public Bitmap loadIconForIntent(Intent intent) {
        synchronized (iconMap) {
            final ResolveInfo resolveInfo =
                    packageManager.resolveActivity(intent, 0);
            final ComponentName component = intent.getComponent();
            // An unresolved intent gets the style drawable chosen for its component if that is a
            // BitmapDrawable, else the placeholder; neither result is cached.
            if (resolveInfo == null || component == null) {
                Drawable fallbackDrawable = getFallbackDrawable(intent);
                if (fallbackDrawable != null && fallbackDrawable instanceof BitmapDrawable) {
                    return ((BitmapDrawable) fallbackDrawable).getBitmap();
                }
                return placeholderBitmap;
            }
            return getOrCreateEntry(component, resolveInfo, null).bitmap;
        }
    }

    // picks an icon back style from the component's hash
    public Drawable getFallbackDrawable(Intent intent) {
        // The style index is the component's hash modulo the number of icon backs, made
        // non-negative; with fewer than two backs or no component it stays 0. Example: hash -7
        // with 3 backs gives -7 % 3 = -1, which is flipped to 1.
        int count = LauncherPrefs.getIconBack(this.context).size();
        int styleIndex = 0;
        if (count >= 2 && intent != null && intent.getComponent() != null) {
            int code = intent.getComponent().hashCode();
            styleIndex = code % count;
            if (styleIndex < 0) {
                styleIndex *= -1;
            }
        }
        Drawable fallback = IconPackDrawables.getStyleDrawable(this.context, styleIndex);
        return fallback;
    }

    public Bitmap getIconBitmap(ComponentName componentName, ResolveInfo info,
                                HashMap<Object, CharSequence> labelCache) {
        synchronized (iconMap) {

            if (info != null && componentName != null) {
                final IconCacheEntry entry =
                        getOrCreateEntry(componentName, info, labelCache);
                return entry.bitmap;
            } else {
                // Null input gives null, not the placeholder.
                return null;
            }
        }
    }

    public boolean isPlaceholder(Bitmap bitmap) {
        // Compares by identity, so only the exact placeholder instance matches.
        if (placeholderBitmap == bitmap) {
            return true;
        }
        return false;
    }

    private IconCacheEntry getOrCreateEntry(
            ComponentName componentName, ResolveInfo info,
            HashMap<Object, CharSequence> labelCache) {
        // Callers hold the iconMap lock, so a component is built at most once until it is removed
        // or the cache is cleared.
        IconCacheEntry entry = iconMap.get(componentName);
        if (entry == null) {
            entry = new IconCacheEntry();

            iconMap.put(componentName, entry);

            // The label cache is keyed by the component derived from the ResolveInfo, not by the
            // componentName used for iconMap.
            final ComponentName key = LauncherModel.getComponentNameFromResolveInfo(info);
            if (labelCache != null && labelCache.containsKey(key)) {
                entry.label = labelCache.get(key).toString();
            } else {
                entry.label =
                        info.loadLabel(packageManager).toString();
                // A freshly loaded label is added to the caller's cache, so later lookups with
                // that cache skip loadLabel.
                if (labelCache != null) {
                    labelCache.put(key, entry.label);
                }
            }

            if (entry.label == null) {
                entry.label = info.activityInfo.name;
            }

            final Drawable unbadgedIcon;
            // True when an icon-pack drawable was found. False when the activity's own icon is
            // used, and only that case gets a hashed style index below.
            boolean isScaled = true;

            if (TextUtils.isEmpty(packageName)) {
                unbadgedIcon = loadDefaultPackageIcon(componentName);
            } else {
                if ("app.selravio.launcher".equals(packageName)) {
                    unbadgedIcon = loadThemeIcon(componentName, packageName);
                } else {
                    unbadgedIcon = loadThemeIconWithBg(componentName, packageName);
                }
            }

            Drawable iconDrawable = unbadgedIcon;

            if (iconDrawable == null) {
                // No pack drawable exists for this component, so the activity's own icon at
                // launcher density is used.
                iconDrawable = getIconForResolveInfo(info);
                isScaled = false;
            }

            // With no pack set, the icon-back count comes from LauncherPrefs and IconRenderer
            // draws the bitmap; otherwise both come from the pack loader and ThemeIconRenderer.
            if (TextUtils.isEmpty(packageName)) {
                int styleIndex = 0;
                if (!isScaled) {
                    int count = LauncherPrefs.getIconBack(this.context).size();
                    if (count >= 2) {
                        int code = componentName.hashCode();
                        // Same hash-modulo rule as getFallbackDrawable, spreading unthemed icons
                        // across the available backs.
                        styleIndex = code % count;
                        if (styleIndex < 0) {
                            styleIndex *= -1;
                        }
                    }
                }

                final Bitmap unscale = IconRenderer.renderIconAt(iconDrawable, context, isScaled,
                        styleIndex);
                entry.bitmap = unscale;
            } else {
                IconPackageLoader loader = IconPackageLoader.getInstance(context);
                int styleIndex = 0;
                if (!isScaled) {
                    int count = loader.getIconBacks().size();
                    if (count >= 2) {
                        int code = componentName.hashCode();
                        styleIndex = code % count;
                        if (styleIndex < 0) {
                            styleIndex *= -1;
                        }
                    }
                }
                final Bitmap unscale = ThemeIconRenderer
                        .renderThemedIcon(iconDrawable,
                                context, packageName, isScaled, styleIndex);
                entry.bitmap = unscale;
            }
        }
        return entry;
    }

    /**
     * Uses the icon pack named in LauncherPrefs when no packageName has been set.
     */
    private Drawable loadDefaultPackageIcon(ComponentName component) {
        String currentPkg = LauncherPrefs.getCurrentIconRes(context);
        return loadThemeIcon(component, currentPkg);
    }

    private Drawable loadThemeIcon(ComponentName component, final String packageName) {
        IconPackageLoader loader = IconPackageLoader.getInstance(context);
        HashMap<ComponentName, String> map = loader.getComponentDrawables();
        // Returns null when the loader maps no drawable to this component, which makes
        // getOrCreateEntry use the activity's own icon.
        if (map.containsKey(component)) {
            String drawableName = map.get(component);
            Logger.logTagged(TAG, "has " + component + " drawable: " + drawableName
                    + " in " + packageName);
            return IconPackDrawables.loadDrawable(
                    context.getResources(), packageName, drawableName);
        }
        return null;
    }

    private Drawable loadThemeIconWithBg(ComponentName component, final String packageName) {
        IconPackageLoader loader = IconPackageLoader.getInstance(context);
        HashMap<ComponentName, String> map = loader.getComponentDrawables();
        if (map.containsKey(component)) {
            String drawableName = map.get(component);
            Logger.logTagged(TAG, "has " + component + " drawable: " + drawableName
                    + " in " + packageName);
            // Unlike loadThemeIcon, this loads through loadDrawableFromFiles; it is used for packs
            // other than the launcher's own.
            return IconPackDrawables.loadDrawableFromFiles(
                    context.getResources(), packageName, drawableName, true);
        }
        return null;
    }

    /**
     * Cache value for one component; the private constructor means only IconCache creates entries.
     */
    static class IconCacheEntry {
        public Bitmap bitmap;
        public String label;

        private IconCacheEntry() {
        }
    }
}
