/*
 * Runs the add-widget flow as a short-lived activity: onCreate allocates a widget id and starts
 * the system picker, and onActivityResult moves through the pick, bind and configure steps by
 * request code. Every step shares the id in appWidgetId, and the id is saved across recreation.
 * Each path ends in finishWithWidget, which returns the id with RESULT_OK, or in cancel, which
 * deletes the id and returns RESULT_CANCELED.
 */
package app.selravio.launcher;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import unnamed.AppWidgetHelper;
import unnamed.Logger;

/**
 * Lets the user pick an app widget with the system picker, binds it to the launcher's widget host
 * (asking for permission and running the widget's configuration when needed), and returns its id
 * to the launcher, which places it.
 */
public class WidgetAdder extends Activity {
    private static final String TAG = "WidgetAdder";
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_BIND = 2;
    private static final int REQUEST_CONFIGURE = 3;

    private AppWidgetHelper appWidgetHost;
    /**
     * -1 means no id is held; cancel checks for it before deleting.
     */
    private int appWidgetId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appWidgetHost = new AppWidgetHelper(this, 1024);
        // On recreation the flow is already under way, so only the saved id is restored; no second
        // id is allocated and no second picker is started, and the pending result still reaches
        // onActivityResult.
        if (savedInstanceState != null) {
            appWidgetId = savedInstanceState.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            return;
        }
        appWidgetId = appWidgetHost.allocateAppWidgetId();
        Intent pick = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pick.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Logger.logTagged(TAG, "no widget picker");
            // Without a picker, the freshly allocated id is released through cancel.
            cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result from any step, such as the user backing out of the picker, the bind
        // dialog or the configuration, deletes the id.
        if (resultCode != RESULT_OK) {
            cancel();
            return;
        }
        if (data != null) {
            // The current id is the fallback when the returned intent has no id extra.
            appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        switch (requestCode) {
            case REQUEST_PICK: {
                ComponentName provider = data != null
                        ? (ComponentName) data.getParcelableExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER) : null;
                // Info that is already present means the id is bound, so binding is skipped.
                // Otherwise bindAppWidgetIdIfAllowed binds it without asking when allowed; a false
                // return launches the system bind dialog, and the flow resumes under REQUEST_BIND.
                // With no provider extra, configureOrFinish decides, and it cancels if the id is
                // still unbound.
                AppWidgetProviderInfo info = manager.getAppWidgetInfo(appWidgetId);
                if (info == null && provider != null && !manager.bindAppWidgetIdIfAllowed(appWidgetId, provider)) {
                    Intent bind = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
                    bind.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    bind.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, provider);
                    startActivityForResult(bind, REQUEST_BIND);
                    return;
                }
                configureOrFinish(manager);
                break;
            }
            case REQUEST_BIND:
                configureOrFinish(manager);
                break;
            case REQUEST_CONFIGURE:
                finishWithWidget();
                break;
        }
    }

    private void configureOrFinish(AppWidgetManager manager) {
        // Null info means the id never got bound, for example after a bind dialog that returned OK
        // without binding.
        AppWidgetProviderInfo info = manager.getAppWidgetInfo(appWidgetId);
        if (info == null) {
            cancel();
            return;
        }
        if (info.configure != null) {
            Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            configure.setComponent(info.configure);
            configure.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            try {
                startActivityForResult(configure, REQUEST_CONFIGURE);
                return;
            } catch (ActivityNotFoundException e) {
                // A configure activity that cannot be started is logged, and the widget is still
                // returned, unconfigured.
                Logger.logTagged(TAG, "no configure activity " + info.configure);
            }
        }
        finishWithWidget();
    }

    private void finishWithWidget() {
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, result);
        finish();
    }

    private void cancel() {
        if (appWidgetId != -1) {
            appWidgetHost.deleteAppWidgetId(appWidgetId);
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
