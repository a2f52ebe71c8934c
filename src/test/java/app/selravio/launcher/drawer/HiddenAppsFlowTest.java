package app.selravio.launcher.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

import app.selravio.launcher.R;
import app.selravio.launcher.view.PasswordView;
import unnamed.AppInfo2;
import unnamed.CommonPrefs;
import unnamed.ProcessFlags;
import unnamed.InfoListHelper;
import unnamed.ItemListHolder;

/** Job 3: the hidden-apps screen asks for the password, then hides an app from the drawer lists. */
@RunWith(RobolectricTestRunner.class)
public class HiddenAppsFlowTest {
    private Application app;

    static AppInfo2 app(String title, String pkg) {
        AppInfo2 info = new AppInfo2();
        info.title = title;
        info.componentName = new ComponentName(pkg, pkg + ".Main");
        info.setActivity(info.componentName, 0);
        return info;
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the hidden-apps password is kept by the main process only
        ProcessFlags.recordProcess(app.getPackageName());
    }

    @Test
    public void wrongPasswordIsRefusedThenAnAppIsHidden() {
        ArrayList<AppInfo2> apps = new ArrayList<AppInfo2>();
        apps.add(app("Camera", "com.example.camera"));
        apps.add(app("Mail", "com.example.mail"));
        InfoListHelper.setAllItems(apps);
        CommonPrefs.setHiddenPassword(app, "1234");

        ActivityController<HidenAppsActivity> c = Robolectric.buildActivity(HidenAppsActivity.class).setup();
        HidenAppsActivity a = c.get();
        PasswordView password = (PasswordView) a.findViewById(R.id.password);
        password.setText("9999");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, a.findViewById(R.id.incorrect).getVisibility());
        assertNull(a.getSupportFragmentManager().findFragmentByTag(HidenAppsActivity.TAG_FRAG_MAIN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        password.setText("1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(HidenAppsActivity.TAG_FRAG_MAIN));

        // the add cell opens the app picker; pick Mail and confirm
        a.showAddFragment("Hidden");
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) a.findViewById(R.id.grid_apps);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        View mail = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View icon = grid.getChildAt(i).findViewById(R.id.folder_add_icon);
            if (icon.getTag() == apps.get(1)) {
                mail = icon;
            }
        }
        mail.performClick();
        a.onClickOk(null);
        shadowOf(Looper.getMainLooper()).idle();
        a.onBackPressed();

        assertTrue(apps.get(1).hidden);
        assertFalse(apps.get(0).hidden);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(ItemListHolder.getInstance().getItems().contains(apps.get(1)));
        assertEquals(1, InfoListHelper.getVisibleItems().size());
        assertEquals(apps.get(1), InfoListHelper.getHiddenItems().get(0));
    }
}
