/*
 * Creates a search widget through the shadow AppWidgetManager, checks the hint on its bar, and
 * checks that a click on the bar starts the Launcher with the action_open_search action.
 */
package app.selravio.launcher.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.TextView;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.common.ShadowProviderAppWidgetManager;
import app.selravio.launcher.theme.common.WidgetTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProviderAppWidgetManager.class)
public class WidgetProviderSearchTest {

    @Test
    public void searchBarOpensLauncherSearch() {
        Application app = RuntimeEnvironment.getApplication();
        WidgetTests.clearStarts(app);
        ShadowProviderAppWidgetManager widgets = Shadow.extract(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(WidgetProviderSearch.class, R.layout.widget_search_layout);

        TextView bar = widgets.getViewFor(id).findViewById(R.id.search_tv);
        assertEquals(app.getString(R.string.widget_search_hint), bar.getText().toString());
        bar.performClick();
        // Reads the next recorded activity start, which must be the one caused by the click on the
        // bar.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), opened.getComponent().getClassName());
        assertEquals("action_open_search", opened.getAction());
    }
}
