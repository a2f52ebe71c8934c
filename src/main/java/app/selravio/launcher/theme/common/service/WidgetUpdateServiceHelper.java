/*
 * Counts enabled widgets and, when the count reaches zero, posts a stop of the update service six
 * seconds later. The stop itself still checks for placed widgets.
 */
package app.selravio.launcher.theme.common.service;

import android.content.Context;

import app.selravio.launcher.LauncherApp;

import unnamed.Logger;

public class WidgetUpdateServiceHelper {
	private static final String TAG = "WidgetUpdateServiceHelper";

	/**
	 * Updated under sLock and reset to 0 whenever onWidgetDisabled takes it to zero or below.
	 */
	static int sWidgetCount = 0;

	static final Object sLock = new Object();

	public static void onWidgetEnabled(final Context context) {

		synchronized (sLock) {
			sWidgetCount++;
		}
		Logger.logDebug(TAG, "onWidgetEnabled count: "+sWidgetCount);
	}

	public static void onWidgetDisabled(final Context context) {
		synchronized (sLock) {
			sWidgetCount--;
		}
		// Example: with two widgets the count is 2, and disabling both gives 1 and then 0, posting
		// one delayed stop. A further disable at 0 gives -1, which is reset to 0 and posts
		// another.
		if (sWidgetCount <= 0) {
			synchronized (sLock) {
				sWidgetCount = 0;
			}
			// Stop the service later unless a widget was enabled again meanwhile
			LauncherApp.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					synchronized (sLock) {
						if (sWidgetCount == 0) {
							WidgetUpdateService.stopUpdateWidget(LauncherApp
									.getInstance());
							Logger.logDebug(TAG, "onWidgetDisabled stopUpdateWidget");
						}
					}
				}
			}, 6 * 1000);
		}
		Logger.logDebug(TAG, "onWidgetDisabled count: "+sWidgetCount);
	}
}
