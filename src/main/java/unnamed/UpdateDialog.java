/*
 * Shows the update prompt built from UpdateManager's cached config, as a CustomDialog with the
 * config title and message. The later button only reports an analytics event. The yes button
 * reports its event, dismisses the dialog and calls ActivityStartUtils.openMarketPage with the
 * package name used for version lookups. Nothing is shown when no config is stored.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import app.selravio.launcher.R;

public class UpdateDialog {

    private static final String TAG = "uy";


    /**
     * Does not check versions or the daily limit kept by UpdateManager.shouldShowUpdateDialog; it
     * only requires a non-null config.
     */
    public static void showUpdateDialog(Activity activity) {
        UpdateConfig updateConfig = UpdateManager.getInstance(activity).getUpdateConfig();
        if (updateConfig != null) {
            final CustomDialog dialog = new CustomDialog(activity);
            dialog.setTitle(updateConfig.title);
            dialog.setMessage((CharSequence) updateConfig.message);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.btn_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Analytics.sendScreen("act_click_update_later", false);
                }
            });
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.btn_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Analytics.sendScreen("act_click_update_ok", false);
                    dialog.dismiss();
                    ActivityStartUtils.openMarketPage("app.selravio.launcher");

                }
            });
            dialog.show();
        }
    }

}
