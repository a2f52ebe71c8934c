/*
 * An Activity that exists only to show one dialog chosen by the "dlgId" extra, then closes itself
 * when that dialog is dismissed. Id 1 builds a list of widget settings actions from the intent's
 * extras. Id 2 builds a message dialog from a JSON payload whose buttons can open links. Both
 * dialogs report dismissal back to the activity, and the shouldFinish flag decides whether a
 * dismissal ends it. The widget-download action clears the flag so the activity outlives the list
 * while a download runs.
 */
package app.selravio.launcher.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.weather.SettingsActivity;
import app.selravio.launcher.widgetdiy.DiyWidgetService;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.ApkDownloader;
import unnamed.CustomDialog;
import unnamed.DialogConfig;
import unnamed.FileNameUtils;
import unnamed.FileUtils;
import com.google.gson.Gson;
import cz.msebera.android.httpclient.Header;
import unnamed.IntentUtils;
import com.google.gson.JsonParseException;
import unnamed.ListDialog;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.Unzipper;
import unnamed.WidgetDiyPrefs;

/**
 * Shows dialogs from their own Activity. When the Dialog is dismissed, the
 * current Activity is finished.
 */
public class DialogUtils extends Activity implements DialogInterface.OnDismissListener {

	private Intent intent;
	private int dialogId;
	/**
	 * Stays true unless the widget download action is chosen; after that, finishing is left to the
	 * download callback.
	 */
	private boolean shouldFinish = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		intent = getIntent();
		// A missing extra gives 0, which falls to the default branch.
		dialogId = intent.getIntExtra("dlgId", 0);
		showDialog(dialogId);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog ret = null;
		switch (id) {
		case 1:			
			ret = createSettingsDialog();
			break;
		case 2:
			ret = createUMengDialog();
			break;
		default:
			// Other ids use the base implementation, which returns null. The dismiss listener is
			// attached only when a dialog is returned.
			ret = super.onCreateDialog(id);
			break;
		}
		if (ret != null) {
			ret.setOnDismissListener(this);			
		}
		return ret;
	}
	
	private Dialog createSettingsDialog() {
		final int appWidgetId = intent.getIntExtra("appWidgetId", 0);
		final boolean hasCalendar = intent.getBooleanExtra("hasCalendar", false);
		final boolean hasWeather = intent.getBooleanExtra("hasWeather", false);
		
		CharSequence[] items = null;
		List<String> txt = new ArrayList<String>();
		if (hasCalendar && hasWeather) {
			txt.add(getString(R.string.edt_text_time_settings));
			txt.add(getString(R.string.edt_text_weather_settings));
		} else if (hasCalendar) {
			txt.add(getString(R.string.edt_text_time_settings));
		} else if (hasWeather) {
			txt.add(getString(R.string.edt_text_weather_settings));
		}
		items = new CharSequence[txt.size()];
		txt.toArray(items);
		
		final ListDialog listDialog = new ListDialog(this);
		listDialog.setTitle(R.string.edt_text_title);
		listDialog.setItems(items, new int[]{}, -1, false);
		listDialog.setOnSelectListener(new ListDialog.OnSelectListener() {

			@Override
			public void onSelect(int position) {
				switch (position) {
				case 0:
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Position 0 maps to whichever item was added first. That is the system date
					// settings when a calendar is present, and weather settings with theme 3
					// otherwise.
					if (hasCalendar) {
						intent.setAction(android.provider.Settings.ACTION_DATE_SETTINGS);						
					} else {
						intent.setClass(getApplicationContext(), SettingsActivity.class);
						intent.putExtra("theme", 3);						
					}
					IntentUtils.startActivitySafely(DialogUtils.this, intent);
					break;
				// Position 1 is the second item, which is weather settings when both items are
				// listed.
				case 1:
					Intent weatherSettings = new Intent();
					weatherSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					weatherSettings.setClass(getApplicationContext(), SettingsActivity.class);
					weatherSettings.putExtra("theme", 3);
					IntentUtils.startActivitySafely(DialogUtils.this, weatherSettings);					
					break;
				case 2:
					Intent wrIntent = new Intent(getApplicationContext(), DiyWidgetService.class);
					wrIntent.setAction("app.selravio.launcher.widgetdiy.WIDGET_RELAYOUT");
					wrIntent.putExtra("appWidgetId", appWidgetId);
					startService(wrIntent);
					break;
				case 3:
					// Clearing the flag keeps the dismissal of the list at the end of onSelect
					// from finishing the activity. The activity must stay alive for the loading
					// dialog and the download callbacks.
					shouldFinish = false;
					final String url = WidgetDiyPrefs.getWidgetUrl(DialogUtils.this, appWidgetId);
					final File destDir = new File(AppConstants.widgetDir);
					final LoadingDialog loading = new LoadingDialog(DialogUtils.this);
					if (!loading.isShowing()) {
						loading.show();
					}
					final ApkDownloader dl = ApkDownloader.getInstance(DialogUtils.this);
					dl.download(url, new FileAsyncHttpResponseHandler(destDir) {
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, File file) {
							if (loading.isShowing()) {
								loading.dismiss();								
							}
						}
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								File resultFile) {
							// The archive is unpacked into a folder under the widget directory
							// named after the URL's base name, and then deleted. The
							// DiyWidgetService is then asked to lay out the widget again with the
							// same appWidgetId.
							File unzipDir = new File(AppConstants.widgetDir, FileNameUtils.getBaseName(url));
							if (!unzipDir.exists()) {
								unzipDir.mkdir();
							}
							Unzipper.extractZip(resultFile.getAbsolutePath(), unzipDir.getAbsolutePath());
							FileUtils.deleteFile(resultFile);
							Intent it = new Intent(DialogUtils.this.getApplicationContext(), DiyWidgetService.class);
							it.setAction("app.selravio.launcher.widgetdiy.WIDGET_RELAYOUT");
							it.putExtra("appWidgetId", appWidgetId);
							DialogUtils.this.startService(it);
							// The activity is finished here only if the loading dialog was still
							// showing.
							if (loading.isShowing()) {
								loading.dismiss();	
								DialogUtils.this.finish();
							}
						}
					});
					break;
				case 4:
					Intent dIntent = new Intent(getApplicationContext(), DiyWidgetService.class);
					dIntent.setAction("app.selravio.launcher.widgetdiy.BATTERY_TEST");
					startService(dIntent);
					break;
				case 5:
					Intent wIntent = new Intent(getApplicationContext(), DiyWidgetService.class);
					wIntent.setAction("app.selravio.launcher.widgetdiy.WEATHER_TEST");
					startService(wIntent);
					break;
				default:
					break;
				}

				// Every choice ends by dismissing the list, which triggers onDismiss.
				listDialog.dismiss();
			}
		});				
		return listDialog;
	}

	private Dialog createUMengDialog() {
		CustomDialog dialog = new CustomDialog(this);
		try {
			// Gson fills a DialogConfig from the "umengCustomMessage" extra. A JsonParseException
			// finishes the activity and returns null, so no dialog is shown.
			final DialogConfig config = new Gson().fromJson(intent.getStringExtra("umengCustomMessage"),
					DialogConfig.class);
			// Title and message are set only when non-empty and are left unset otherwise.
			if (!TextUtils.isEmpty(config.title)) {
				dialog.setTitle(config.title);
			}
			if (!TextUtils.isEmpty(config.message)) {
				dialog.setMessage(config.message);
			}
			DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Each button has its own config section. A button is added below only when
					// its section is non-null and has text, so the section read here for the
					// pressed button exists.
					String url = null;
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						if (!TextUtils.isEmpty(config.positive.url)) {
							url = config.positive.url;
						}
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						if (!TextUtils.isEmpty(config.negative.url)) {
							url = config.negative.url;
						}
						break;
					case DialogInterface.BUTTON_NEUTRAL:
						if (!TextUtils.isEmpty(config.neutral.url)) {
							url = config.neutral.url;
						}
						break;
					}
					if (url != null) {
						try {
							// The URL is parsed as an intent URI. Clearing the component and
							// selector and adding the browsable category leave resolution to the
							// intent's action, data and categories instead of a named target.
							Intent it = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
							it.addCategory(Intent.CATEGORY_BROWSABLE);
							it.setComponent(null);
							it.setSelector(null);
							// setFlags replaces any flags carried in the URI with NEW_TASK alone.
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(it);
						} catch (URISyntaxException e) {
							// Bad URIs and unresolvable intents are logged, and the dialog still
							// closes.
							Logger.logTaggedError("DialogUtils", "createUMengCustomDialog", e);
						} catch (ActivityNotFoundException e) {
							Logger.logTaggedError("DialogUtils", "createUMengCustomDialog", e);
						}
					}
					dialog.dismiss();
				}
			};
			if (config.positive != null && !TextUtils.isEmpty(config.positive.text)) {
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, config.positive.text, l);
			}
			if (config.negative != null && !TextUtils.isEmpty(config.negative.text)) {
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, config.negative.text, l);
			}
			if (config.neutral != null && !TextUtils.isEmpty(config.neutral.text)) {
				dialog.setButton(DialogInterface.BUTTON_NEUTRAL, config.neutral.text, l);
			}
		} catch (JsonParseException e) {
			Logger.logTaggedError("DialogUtils", "createUMengCustomDialog", e);
			finish();
			return null;
		}
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// shouldFinish is false only after the widget download action.
		if (shouldFinish) {
			finish();
		}
	}
}
