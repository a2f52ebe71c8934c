package app.selravio.launcher.drawer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppInfo2;
import unnamed.InfoListHelper;

/** The rules of the app search filter. */
@RunWith(RobolectricTestRunner.class)
public class AppsSearchFilterTest {

    private static List<String> filter(android.widget.BaseAdapter adapter, String query) {
        final int[] done = {-1};
        ((android.widget.Filterable) adapter).getFilter().filter(query, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                done[0] = count;
            }
        });
        for (int i = 0; i < 200 && done[0] < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((AppInfo2) adapter.getItem(i)).title.toString());
        }
        return titles;
    }

    @Test
    public void matchesTitlesAndPinyinSkipsHiddenAndOrdersByPosition() {
        ArrayList<AppInfo2> apps = new ArrayList<AppInfo2>();
        for (String t : new String[] {"Photo Cam", "Camera", "Calculator", "微信", "Secret Cam"}) {
            apps.add(HiddenAppsFlowTest.app(t, "com.example." + apps.size()));
        }
        apps.get(4).hidden = true;
        InfoListHelper.setAllItems(apps);
        AppsSearchView.AppsAdapter adapter = new AppsSearchView.AppsAdapter(RuntimeEnvironment.getApplication());

        // case-insensitive substring; the earlier the match, the earlier the app; hidden apps never
        assertEquals(Arrays.asList("Camera", "Photo Cam"), filter(adapter, "CAM"));
        // Chinese titles are found by their pinyin spelling too
        assertEquals(Arrays.asList("微信"), filter(adapter, "weixin"));
        assertEquals(Arrays.asList("微信"), filter(adapter, "微"));
        assertEquals(Arrays.asList(), filter(adapter, "zzz"));
        // an empty query lists nothing: the recent view shows instead
        assertEquals(Arrays.asList(), filter(adapter, ""));

        // the recent-apps adapter of the paged drawer lists every visible app for an empty query
        DrawerCustomView.DrawerAppAdapter recent =
                new DrawerCustomView.DrawerAppAdapter(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("Photo Cam", "Camera", "Calculator", "微信"), filter(recent, ""));
        assertEquals(Arrays.asList("Calculator"), filter(recent, "calc"));
    }
}
