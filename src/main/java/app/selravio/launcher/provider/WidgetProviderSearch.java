/*
 * Supplies the search widget's RemoteViews, whose search_tv view opens Launcher with the
 * action_open_search action when tapped.
 */
package app.selravio.launcher.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;

public class WidgetProviderSearch extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final ComponentName name = new ComponentName(context, WidgetProviderSearch.class);
		// Updates every instance of this provider by component name, so the appWidgetIds argument
		// is not used.
		appWidgetManager.updateAppWidget(name, buildRemoteViews(context));
	}
	
	public static RemoteViews buildRemoteViews(Context context) {
		// Initiate View
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_search_layout);

		// Register an onClickListener
		Intent launchMain = new Intent(context, Launcher.class);

		launchMain.setAction("action_open_search");

		// The PendingIntent fires outside any activity task, so the launch needs NEW_TASK.
		launchMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and FLAG_UPDATE_CURRENT, repeated builds reuse one PendingIntent and
		// refresh its extras.
		PendingIntent pendingIntentMain = PendingIntent.getActivity(context,
				0, launchMain, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.search_tv, pendingIntentMain);
		return views;
	}
	
}
