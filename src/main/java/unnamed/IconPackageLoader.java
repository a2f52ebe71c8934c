/*
 * Reads an icon pack's appfilter XML on a worker thread. From it, the code builds a map from each
 * installed launcher activity, plus the best dial activity, to a drawable name, and records the
 * pack's iconback, iconupon, iconmask and scale values. loadIcons resets state, gathers the
 * pending components, opens the filter from a cached file or from the pack's resources or assets,
 * parses it under iconLock, and then calls the listener. Each matched component moves out of the
 * pending list into componentDrawables, so it gets at most one drawable.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Xml;

import app.selravio.launcher.LauncherApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IconPackageLoader {
    private static final String PRE_TAG = "IconPackageLoader";
    /**
     * The single instance keeps whichever context came with the first getInstance call.
     */
    private Context context;

    private static IconPackageLoader instance;

    /**
     * Zero-length arrays used only as monitors. iconLock guards iconBacks and each parse;
     * componentLock guards the component map and the pending list.
     */
    private static final byte[] iconLock = new byte[0];
    private static final byte[] componentLock = new byte[0];

    private IconLoadListener listener;
    public ArrayList<String> themePackages;

    /**
     * Maps each matched component to the drawable name from the filter and is cleared on each
     * load; the getter hands out this live map.
     */
    private HashMap<ComponentName, String> componentDrawables;

    //all components
    private LinkedList<ComponentName> pendingComponents;

    private String iconUpon;
    private String iconMask;

    private String iconScale;

    /**
     * Null until the first load starts, so getIconBacks returns null before then; after that the
     * same set is cleared and refilled.
     */
    private Set<String> iconBacks;

    private boolean loaded = false;

    private IconPackageLoader(Context context) {
        themePackages = new ArrayList<String>();
        componentDrawables = new HashMap<ComponentName, String>();
        pendingComponents = new LinkedList<ComponentName>();
        iconBacks = null;

        this.context = context;
    }

    public void setListener(IconLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the instance on the first call only; later calls ignore their context.
     */
    public static synchronized IconPackageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new IconPackageLoader(context);
        }
        return instance;
    }

    /**
     * Icon packs are found as the activities that handle ACTION_MAIN in the
     * com.anddoes.launcher.THEME category.
     */
    public static List<ResolveInfo> queryThemeActivities(final Context appContext) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory("com.anddoes.launcher.THEME");
        final List<ResolveInfo> activities = appContext.getPackageManager().queryIntentActivities(intent, 0);
        return activities;
    }

    /**
     * Refills the shared themePackages list in place and returns it; a pack with two matching
     * activities is listed twice.
     */
    public ArrayList<String> loadThemePackages() {
        List<ResolveInfo> activities = queryThemeActivities(context);

        themePackages.clear();
        for(ResolveInfo themeInfo : activities) {
            String nextPack = themeInfo.activityInfo.packageName;
            themePackages.add(nextPack);
        }

        return themePackages;
    }

    public Set<String> getIconBacks() {
        return iconBacks;
    }

    public String getIconMask() {
        return iconMask;
    }

    public String getIconUpon(){
        return iconUpon;
    }

    public String getIconScale() {
        return iconScale;
    }

    public HashMap<ComponentName, String> getComponentDrawables() {
        return componentDrawables;
    }

    private void loadComponentList(){
        List<ResolveInfo> apps = PackageUtils.getLauncherActivities(context);
        // With no launcher activities, the previous map and pending list are kept as they are
        // instead of being cleared.
        if (apps == null || apps.isEmpty()) {
           return;
        }
        synchronized (componentLock) {
            componentDrawables.clear();
            pendingComponents.clear();
            for( int i = 0 ; i < apps.size(); i++){
                ResolveInfo ri = apps.get(i);
                pendingComponents
                        .add(new ComponentName(ri.activityInfo.applicationInfo.packageName,
                                ri.activityInfo.name));
            }

            Intent dialAct = new Intent();
            dialAct.setAction(Intent.ACTION_DIAL);
            // Added after the launcher activities so the filter can map the dialer too;
            // mapComponentDrawable skips a null entry.
            pendingComponents.add(IntentUtils.resolveBestComponent(dialAct));
        }
    }

    /**
     * Uses the pack's xml/appfilter resource when getIdentifier finds it (non-zero id). Otherwise
     * it opens assets/appfilter.xml through the pack context, and returns null after logging if
     * that fails.
     */
    private XmlPullParser openAppFilter(Context appContext, String appPackage) {
       Resources resources = appContext.getResources();
        int resId = resources.getIdentifier("appfilter", "xml", appPackage);
        if (resId <= 0) { // Support default
            try {
                InputStream stream = appContext.getAssets().open("appfilter.xml");
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xmlPullParser = factory.newPullParser();
                xmlPullParser.setInput(stream, "UTF-8");

                return xmlPullParser;
            } catch (Exception e) {

                Logger.logWarning("IconPackageLoader", " ======  e:" + e.toString());
            }

            return null;
        }
        return resources.getXml(resId);
    }

    /**
     * Chooses the icon pack path or the fallback path by byIconPack, and returns null when the
     * file is absent, cannot be opened or refuses to be set as parser input.
     */
    private XmlPullParser openAppFilterFile(String appPackage, boolean byIconPack) {
        String filePath = byIconPack ?
                FileCacheUtils.getAppFilterPath(appPackage) :
                FileCacheUtils.getAppFilterFallbackPath(appPackage);

        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = FileUtils.openInputStream(file);
        } catch (FileNotFoundException e) {
            Logger.logVerbose(PRE_TAG, e.getMessage());
        } catch (IOException e) {
            Logger.logVerbose(PRE_TAG, e.getMessage());
        }
        if (fileInputStream == null) {
            return null;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        try {
            pullParser.setInput(fileInputStream, "UTF-8");
        } catch (XmlPullParserException e) {
            Logger.logVerbose(PRE_TAG, e.getMessage());
            return null;
        }
        return pullParser;
    }

    public void loadIcons(final String appPackage, final boolean byIconPack) {
        new Thread("IconLoader") {
            @Override
            public void run() {
                // iconScale is not reset here, so it keeps its last parsed value when the new
                // filter has no scale tag.
                iconMask = "";
                iconUpon = "";
                synchronized (iconLock) {
                    if (iconBacks == null) {
                        iconBacks = new HashSet<String>();
                    } else {
                        iconBacks.clear();
                    }
                }

                // Must run before parsing, because each item entry is matched against the pending
                // list this fills.
                loadComponentList();

                Context appContext = null;
                XmlPullParser parser = null;
                // A valid icon pack name takes the cached-file route; any other name is treated as
                // an installed package that holds the filter.
                if (IconPackDrawables.isValidIconPackName(appPackage)) {
                    parser = openAppFilterFile(appPackage, byIconPack);
                    if (parser != null) {
                        synchronized (iconLock) {
                            parseAppFilter(appPackage, parser);
                        }
                    }
                }
                else {
                    try {
                        appContext = context.createPackageContext(appPackage,
                                Context.CONTEXT_IGNORE_SECURITY);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (appContext == null) {
                        // An unknown package ends the thread here, and the listener is not called.
                        return;
                    }

                    parser = openAppFilter(appContext, appPackage);
                    if (parser != null) {
                        synchronized (iconLock) {
                            parseAppFilter(appPackage, parser);
                        }
                    }

                    // When the filter declared no iconback, the pack's own iconback and iconmask
                    // drawables are looked up instead.
                    if (iconBacks.size() == 0) {
                        loadIconResources(appPackage); // default iconback
                    }
                }

                if (listener != null) {
                    // The listener runs on this worker thread while holding iconLock, so other
                    // users of that lock wait until it returns.
                    synchronized (iconLock) {
                        listener.onIconLoadDone();
                    }
                }
            }

        }.start();
    }

    /**
     * Only names are recorded, "iconback" and "iconmask", and only when the package really has
     * drawables with those names (non-zero id).
     */
    private void loadIconResources(String packagename) {
        synchronized (iconLock) {
            Resources resources = null;
            try {
                resources = LauncherApp.getCachedPackageManager()
                        .getResourcesForApplication(packagename);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (resources != null) {
                int id = resources.getIdentifier(packagename + ":drawable/iconback", null, null);
                if (id > 0) {
                    iconBacks.add("iconback");
                }
                id = resources.getIdentifier(packagename + ":drawable/iconmask", null, null);
                if (id > 0) {
                    iconMask = "iconmask";
                }

            }
        }

    }

    //parse an appfilter xml
    private void parseAppFilter(String packageName, XmlPullParser parser) {
        try {
            int eventType;
            // The loop stops at the end tag that closes the starting level; a fresh parser starts
            // at depth 0, so it reads to the end of the document.
            int depth = parser.getDepth();
            String tag, component, drawable, img;
            while (((eventType = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                    && eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType != XmlPullParser.START_TAG) {
                    continue;
                }

                tag = parser.getName();

                if ("item".equals(tag)) {
                    component = parser.getAttributeValue(null, "component");
                    drawable = parser.getAttributeValue(null, "drawable");
                    mapComponentDrawable(packageName, component, drawable);
                } else if ("iconback".equals(tag)) {
                    // With exactly one attribute, its value is taken whatever its name. With N
                    // attributes, img1 through imgN are looked up; for three attributes that
                    // is img1, img2 and img3.
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (parser.getAttributeCount() == 1) {
                            img = parser.getAttributeValue(i);
                            if (!TextUtils.isEmpty(img)) {
                                synchronized(iconLock) {
                                    iconBacks.add(img);
                                }
                            }
                        } else {
                            img = parser.getAttributeValue(null, "img" + (i + 1));
                            if (!TextUtils.isEmpty(img)) {
                                synchronized (iconLock) {
                                    iconBacks.add(img);
                                }
                            }
                        }

                    }

                } else if ("iconupon".equals(tag)) {
                    // Only the first attribute is read for iconupon, iconmask and scale, whatever
                    // its name, and a later tag of the same kind overwrites the earlier value.
                    iconUpon = parser.getAttributeValue(0);
                } else if ("iconmask".equals(tag)) {
                    iconMask = parser.getAttributeValue(0);
                } else if ("scale".equals(tag)) {
                    iconScale = parser.getAttributeValue(0);
                    Logger.logTagged(PRE_TAG, "mIconScale:" + iconScale);
                }
            }
        } catch (XmlPullParserException e) {
            // A malformed filter stops the parse but keeps everything read before the error.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry maps at most one pending component, the first equal one. That component is
     * removed, so a later entry for it is ignored. A missing drawable attribute stores a null
     * name, and an empty component attribute is only logged.
     */
    private void mapComponentDrawable(String themePkgName, String componentStr, String name) {
        if (TextUtils.isEmpty(componentStr)) {
            Logger.logVerbose(PRE_TAG, " !!!!!!!!! comp null drawable is:" + name);
        } else {
            ComponentName matchedComponent = null;
            synchronized (componentLock) {
                for (ComponentName component : pendingComponents) {
                    if (componentStr == null || component == null) {
                        continue;
                    }
                    // The attribute must equal ComponentName.toString() exactly, in the form
                    // ComponentInfo{package/fully.qualified.Class}.
                    if (componentStr.equals(component.toString())) {
                        componentDrawables.put(component, name);
                        matchedComponent = component;
                        break;
                    }
                }

                if (matchedComponent != null) {
                    pendingComponents.remove(matchedComponent);
                }
            }
        }
    }

    public interface IconLoadListener {
        void onIconLoadDone();
    }
}
