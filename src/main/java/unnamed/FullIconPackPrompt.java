/*
 * Asks the user to install the full icon pack that the current theme names, once a chain of
 * conditions holds, and records the answer. maybeShowFullIconPackDialog runs its checks in order
 * and shows a yes/no dialog only if every one passes. Declining opens showIconPackResetDialog,
 * whose buttons write the preference that the first check reads. getInstance hands out one shared
 * instance.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.ThemeManager;

public class FullIconPackPrompt {

	private String currentIconPack;
	private final String tag = "IconPackFetch";

	private FullIconPackPrompt() {

	}

	private static FullIconPackPrompt instance = null;

	public static FullIconPackPrompt getInstance() {
		if (instance == null) {
			instance = new FullIconPackPrompt();
		}
		return instance;
	}

	/**
	 * Returns true only when the dialog is shown; each failed check returns false before any UI is
	 * built.
	 */
	public boolean maybeShowFullIconPackDialog(final Launcher launcher) {

		if (!CommonPrefs.shouldShowFullIconPackDlg(launcher)) {
			return false;
		}

		// The tracker is initialised before its remote config is read, and the flag counts as on
		// only for the exact string "1".
		LifecycleTracker.init(LauncherApp.getInstance());
		boolean enabled = TextUtils.equals(
						"1",
						LifecycleTracker.getConfig(LauncherApp.getInstance(), "show_full_iconpack"));
		if (!enabled) {
			return false;
		}

		final String fullIconPackPkg = ThemeManager.getIns(LauncherApp.getInstance())
				.getCurrentTheme().getFullIconPack();
		if (TextUtils.isEmpty(fullIconPackPkg)) {
			return false;
		}

		// There is nothing to offer if the pack is already installed.
		if (PackageUtils.isPackageInstalled(fullIconPackPkg)) {
			return false;
		}

		// Goes on only when this call returns true for the package; otherwise the method stops
		// here.
		if (CommonPrefs.consumeFullIconPackPkg(launcher,fullIconPackPkg)) {
			Logger.logTagged(tag,"uisng icon pack :" + fullIconPackPkg + " is better");
		}else {
			return false;
		}

		final CustomDialog dialog = new CustomDialog(launcher);
		dialog.setTitle(R.string.full_icon_pack_dlg_title);
		dialog.setMessage(R.string.full_icon_pack_dlg_message);
		// No logs the cancel, then moves on to the second dialog.
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.btn_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialog.dismiss();
				//cancel
				Analytics.sendScreenView("act_beautify_icons_cancel");
				showIconPackResetDialog(launcher);
			}
		});
		// Yes opens the pack's store page with the app folder name as referrer, then logs.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.btn_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialog.dismiss();
				// Ok
				ActivityStartUtils.openMarketPageWithReferrer(fullIconPackPkg, AppConstants.FolderNames.appFolder);
				Analytics.sendScreenView("act_beautify_icons_ok");
			}
		});
		dialog.show();

		return true;
	}

	public void showIconPackResetDialog(final Context context) {
		final CustomDialog dialog = new CustomDialog(context);
		dialog.setTitle(R.string.full_icon_pack_dlg_title3);
		dialog.setMessage(R.string.full_icon_pack_dlg_message3);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.btn_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Yes turns the prompt preference off; No below keeps it on.
				CommonPrefs.setFullIconPackDlg(context,false);
				dialog.dismiss();
			}
		});

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, R.string.btn_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						CommonPrefs.setFullIconPackDlg(context, true);
						dialog.dismiss();
					}
				});

		// The styles cross over: the negative button gets the positive selector and text colour,
		// and the positive button gets the negative ones.
		dialog.setButtonStyle(DialogInterface.BUTTON_NEGATIVE,
				R.drawable.dialog_positive_selector,
				R.color.dialog_positive_text);
		dialog.setButtonStyle(DialogInterface.BUTTON_POSITIVE,
				R.drawable.dialog_negative_selector,
				R.color.dialog_negative_text);
		dialog.show();
	}


	public String getCurrentIconPack() {
		return currentIconPack;
	}

}
