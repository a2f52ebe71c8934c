/*
 * Turns one placeholder dock slot into a chosen app. The "type" extra picks a query intent. Every
 * activity that answers the query is listed in a dialog. The choice is written into each hotseat
 * or workspace item that still opens this activity with the same type, saved, redrawn, and then
 * started. An unknown type or an empty result shows a toast and finishes, and cancelling the
 * dialog finishes without changing anything.
 */
package app.selravio.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Toast;

import app.selravio.launcher.datamode.LauncherModel;
import app.selravio.launcher.view.BubbleTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppCore;
import unnamed.AppInfo2;
import unnamed.ItemInfo;

/**
 * Opened from a dock slot the launcher could not fill on first run (extra "type": 1 phone,
 * 2 contacts, 3 messaging, 4 browser). The user picks an installed app for the slot, which then
 * keeps that app and starts it.
 */
public class ReplaceAppActivity extends Activity {

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which intentForType maps to null, so such a start ends in the
        // empty-list branch below.
        type = getIntent().getIntExtra("type", 0);
        final PackageManager pm = getPackageManager();
        Intent query = intentForType(type);
        final List<ResolveInfo> candidates = query != null ? pm.queryIntentActivities(query, 0)
                : new ArrayList<ResolveInfo>();
        if (candidates.isEmpty()) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Labels are built in the same order as candidates, so the dialog's "which" index picks
        // the matching ResolveInfo.
        CharSequence[] labels = new CharSequence[candidates.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = candidates.get(i).loadLabel(pm);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.replace_app_title)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        replaceWith(candidates.get(which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * The same intent serves both for listing candidates and as the fallback launch in
     * replaceWith, so both always agree. For example, type 3 queries ACTION_SENDTO on "smsto:",
     * which messaging apps answer.
     */
    private static Intent intentForType(int type) {
        switch (type) {
            case 1:
                return new Intent(Intent.ACTION_DIAL);
            case 2:
                return new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI);
            case 3:
                return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            case 4:
                return new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
            default:
                return null;
        }
    }

    private void replaceWith(ResolveInfo chosen) {
        PackageManager pm = getPackageManager();
        String pkg = chosen.activityInfo.packageName;
        // The package's launcher entry is preferred. When it has none this is null, and the query
        // intent is aimed explicitly at the chosen activity instead.
        Intent launch = pm.getLaunchIntentForPackage(pkg);
        if (launch == null) {
            launch = new Intent(intentForType(type));
            launch.setComponent(new ComponentName(pkg, chosen.activityInfo.name));
        }
        // The intent is also stored in the items below, so these flags apply to later taps on the
        // slot as well as to the start here.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        CharSequence label = chosen.loadLabel(pm);

        LauncherModel model = AppCore.getModel();
        if (model != null) {
            // Hotseat and workspace items are scanned together, so the placeholder is replaced
            // wherever it sits, and every matching item is changed.
            ArrayList<ItemInfo> items = model.getHotseatItems();
            items.addAll(model.getWorkspaceItems());
            for (ItemInfo item : items) {
                if (isPlaceholderOfType(item)) {
                    AppInfo2 app = (AppInfo2) item;
                    app.intent = launch;
                    app.componentName = launch.getComponent();
                    app.title = label;
                    // Drops the placeholder's stored icon so it is not kept for the new app.
                    app.iconBitmap = null;
                    LauncherModel.updateItemInDatabase(this, app, "replaceApp");
                    View view = app.getView();
                    // Only a BubbleTextView is refreshed; an item with no view, or another kind of
                    // view, changes only in the model and database.
                    if (view instanceof BubbleTextView) {
                        ((BubbleTextView) view).applyFromAppInfo(app, AppCore.getInstance().getIconCache());
                    }
                }
            }
        }
        startActivity(launch);
        finish();
    }

    /**
     * With type 2, only the contacts slot matches: its intent names this activity class and
     * carries type 2, while the phone slot carries type 1.
     */
    private boolean isPlaceholderOfType(ItemInfo item) {
        if (!(item instanceof AppInfo2)) {
            return false;
        }
        Intent intent = ((AppInfo2) item).intent;
        return intent != null && intent.getComponent() != null
                && getClass().getName().equals(intent.getComponent().getClassName())
                && intent.getIntExtra("type", 0) == type;
    }
}
