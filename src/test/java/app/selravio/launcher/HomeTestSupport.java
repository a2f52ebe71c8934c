package app.selravio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;

import app.selravio.launcher.datamode.LauncherModel;
import app.selravio.launcher.datamode.LauncherProvider;
import app.selravio.launcher.screen.CellLayout;
import app.selravio.launcher.screen.DragLayer;
import app.selravio.launcher.screen.ShortcutAndWidgetContainer;
import app.selravio.launcher.theme.ThemeManager;
import unnamed.AppCore;
import unnamed.ItemInfo;

/**
 * Shared by the home screen tests: installs the apps default_workspace.xml names, gives the
 * launcher provider a first run with them, starts the launcher from the HOME intent and drives
 * touches through its drag layer.
 */
public final class HomeTestSupport {
    public static final ComponentName DIALER = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
    public static final ComponentName CAMERA = new ComponentName("com.android.camera2", "com.android.camera.CameraLauncher");
    public static final ComponentName SETTINGS = new ComponentName("com.android.settings", "com.android.settings.Settings");
    public static final ComponentName CALCULATOR = new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");
    public static final ComponentName CLOCK = new ComponentName("com.android.deskclock", "com.android.deskclock.DeskClock");
    public static final ComponentName GALLERY = new ComponentName("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity");

    private HomeTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A downloaded (uninstallable) app with one launcher activity. */
    public static void installApp(ComponentName cn, String label) {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        PackageInfo pi = new PackageInfo();
        pi.packageName = cn.getPackageName();
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = cn.getPackageName();
        pi.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(pi);
        ActivityInfo ai = pm.addActivityIfNotPresent(cn);
        ai.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(cn, filter);
    }

    /**
     * Installs the default apps and runs the provider's first run again with them (the manifest's
     * provider was made before any test code ran).
     */
    public static LauncherProvider firstRun() throws Exception {
        // Process-wide singletons hold the previous test's application and windows.
        Field themeManager = ThemeManager.class.getDeclaredField("sSelf");
        themeManager.setAccessible(true);
        themeManager.set(null, null);
        Field toolkit = unnamed.FloatingToolkitButton.class.getDeclaredField("instance");
        toolkit.setAccessible(true);
        toolkit.set(null, null);
        AppCore.init(app());
        waitForDrawers(AppCore.getProvider());

        installApp(DIALER, "Phone");
        installApp(CAMERA, "Camera");
        installApp(SETTINGS, "Settings");
        installApp(CALCULATOR, "Calculator");
        installApp(CLOCK, "Clock");
        installApp(GALLERY, "Gallery");

        app().deleteDatabase("launcher.db");
        app().getSharedPreferences(AppCore.getPrefsName(), Context.MODE_PRIVATE).edit().clear().commit();
        // As in a new process, no provider is attached yet when the first run fills the drawers.
        AppCore.attachProvider(null);
        LauncherProvider provider = Robolectric.setupContentProvider(LauncherProvider.class,
                "app.selravio.launcher.settings");
        waitForDrawers(provider);
        assertTrue("drawers loaded", provider.shouldLoadDrawers());
        return provider;
    }

    private static void waitForDrawers(LauncherProvider provider) throws InterruptedException {
        for (int i = 0; provider != null && !provider.shouldLoadDrawers() && i < 250; i++) {
            Thread.sleep(20);
        }
    }

    /** Starts the activity that answers the HOME intent, as the system would. */
    public static ActivityController<Launcher> startHome() throws Exception {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setPackage(app().getPackageName());
        ResolveInfo ri = app().getPackageManager().resolveActivity(home, 0);
        assertEquals(Launcher.class.getName(), ri.activityInfo.name);
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, home);
        controller.setup();
        idle();
        return controller;
    }

    /** The next start of the service, or null (the application starts other services too). */
    public static Intent nextStartedService(Class<?> service) {
        Intent started;
        do {
            started = shadowOf(app()).getNextStartedService();
        } while (started != null && (started.getComponent() == null
                || !service.getName().equals(started.getComponent().getClassName())));
        return started;
    }

    /** The first-run tip covers the home screen until it is dismissed (here with back). */
    public static void dismissTip(Launcher launcher) {
        if (launcher.getVisibleCling() != null) {
            launcher.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    /** Lets the model's loader and the main thread finish, with a few frames. */
    public static void idle() {
        shadowOf(LauncherModel.getWorkerHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(LauncherModel.getWorkerHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The item view whose tag has this component (or is this item), on any page or the hotseat. */
    public static View findItemView(ViewGroup root, Object key) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            Object tag = child.getTag();
            if (tag == key || (tag instanceof ItemInfo && key instanceof ComponentName
                    && key.equals(((ItemInfo) tag).componentName))) {
                if (child.getParent() instanceof ShortcutAndWidgetContainer) {
                    return child;
                }
            }
            if (child instanceof ViewGroup) {
                View found = findItemView((ViewGroup) child, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A finger on the screen puts the window in touch mode (the events here skip the window's
     * input stage, which would).
     */
    public static void enterTouchMode(View view) {
        try {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(view);
            Field inTouchMode = info.getClass().getDeclaredField("mInTouchMode");
            inTouchMode.setAccessible(true);
            inTouchMode.setBoolean(info, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The centre of a cell of the layout, in the drag layer. */
    public static int[] cellCenter(DragLayer dragLayer, CellLayout layout, int x, int y) {
        int[] p = new int[2];
        layout.regionToCenterPoint(x, y, 1, 1, p);
        int[] loc = new int[2];
        dragLayer.getLocationInDragLayer(layout, loc);
        return new int[]{loc[0] + p[0], loc[1] + p[1]};
    }

    public static int[] viewCenter(DragLayer dragLayer, View v) {
        Rect r = new Rect();
        dragLayer.getDescendantRectRelativeToSelf(v, r);
        return new int[]{r.centerX(), r.centerY()};
    }

    /**
     * A finger that goes down on the view, holds until the long press fires, moves to the point
     * and lifts, through the drag layer's touch path.
     */
    public static void longPressAndDrag(DragLayer dragLayer, View view, int[] to) {
        longPressAndDrag(dragLayer, view, to, null);
    }

    /** The same, onto a view that may only show once the drag has started (a drop target). */
    public static void longPressAndDrag(DragLayer dragLayer, View view, View target) {
        longPressAndDrag(dragLayer, view, null, target);
    }

    private static void longPressAndDrag(DragLayer dragLayer, View view, int[] to, View target) {
        enterTouchMode(view);
        int[] from = viewCenter(dragLayer, view);
        long down = SystemClock.uptimeMillis();
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        view.performLongClick();
        // The drop target bar slides in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        if (target != null) {
            to = viewCenter(dragLayer, target);
        }
        int steps = 6;
        for (int i = 1; i <= steps; i++) {
            float x = from[0] + (to[0] - from[0]) * i / (float) steps;
            float y = from[1] + (to[1] - from[1]) * i / (float) steps;
            dragLayer.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger rests before it lifts, so the drop is no fling.
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        dragLayer.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, to[0], to[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
