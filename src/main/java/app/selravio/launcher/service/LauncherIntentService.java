/*
 * Queues theme uploads on the worker thread that IntentService provides, where intents are handled
 * one at a time. The two static starters pack their arguments into extras under a distinct action,
 * and onHandleIntent unpacks them and picks the matching upload. A shared-theme upload builds a
 * ThemeDescriptor from the device profile, the current icon resource and the current theme id, and
 * sends it with a screenshot path. A plain theme upload sends only a wallpaper name and path. Both
 * end in a DiyThemeUploader.upload call.
 */
package app.selravio.launcher.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.theme.ThemeManager;

import unnamed.AppCore;
import unnamed.DiyThemeUploader;
import unnamed.LauncherPrefs;
import unnamed.ThemeDescriptor;
import unnamed.UriUtils;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class LauncherIntentService extends IntentService {
    private static final String ACTION_UPLOAD_SHARED_THEME = "app.selravio.launcher.service.action.UPLOAD_SHARED_THEME";
    private static final String ACTION_UPLOAD_THEME = "app.selravio.launcher.service.action.ACTION_UPLOAD_THEME";

    private static final String EXTRA_THEME_NAME = "app.selravio.launcher.service.extra.EXTRA_THEME_NAME";
    private static final String EXTRA_WALLPAPER_URI = "app.selravio.launcher.service.extra.EXTRA_WALLPAPER_URI";
    private static final String EXTRA_WALLPAPER_NAME = "app.selravio.launcher.service.extra.EXTRA_WALLPAPER_NAME";
    private static final String EXTRA_SCREENSHOT_URI = "app.selravio.launcher.service.extra.EXTRA_SCREENSHOT_URI";

    /**
     * Returns as soon as the service is started; the upload itself runs later in onHandleIntent.
     */
    public static void startUploadSharedTheme(Context context, String themeName, Uri screenshotUri) {
        Intent intent = new Intent(context, LauncherIntentService.class);
        intent.setAction(ACTION_UPLOAD_SHARED_THEME);
        intent.putExtra(EXTRA_THEME_NAME, themeName);
        intent.putExtra(EXTRA_SCREENSHOT_URI, screenshotUri);
        context.startService(intent);
    }

    public static void startUploadTheme(Context context, String themeName, String wallpaperName, Uri wallpaperUri) {
        Intent intent = new Intent(context, LauncherIntentService.class);
        intent.setAction(ACTION_UPLOAD_THEME);
        intent.putExtra(EXTRA_THEME_NAME, themeName);
        intent.putExtra(EXTRA_WALLPAPER_NAME, wallpaperName);
        intent.putExtra(EXTRA_WALLPAPER_URI, wallpaperUri);
        context.startService(intent);
    }

    /**
     * The name given to the superclass names its worker thread.
     */
    public LauncherIntentService() {
        super("LauncherIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an unrecognized action does nothing; missing extras arrive as null and
        // are passed on as they are.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPLOAD_SHARED_THEME.equals(action)) {
                final String themeName = intent.getStringExtra(EXTRA_THEME_NAME);
                final Uri screenshot = intent.getParcelableExtra(EXTRA_SCREENSHOT_URI);
                uploadSharedTheme(themeName, screenshot);
            } else
            if (ACTION_UPLOAD_THEME.equals(action)) {
                final String themeName = intent.getStringExtra(EXTRA_THEME_NAME);
                final String wallpaperName = intent.getStringExtra(EXTRA_WALLPAPER_NAME);
                final Uri wallpaperUri = intent.getParcelableExtra(EXTRA_WALLPAPER_URI);
                uploadTheme(themeName, wallpaperName, wallpaperUri);
            }
        }
    }

    private void uploadSharedTheme(String themeName, Uri screenshot) {
        //get current status
        Context mContext = LauncherApp.getInstance();
        ThemeManager themeMgr = ThemeManager.getIns(mContext);
        // The profile description, the icon resource and the theme id are added in that order.
        ThemeDescriptor descriptor = new ThemeDescriptor(getApplicationContext(), themeName);
        descriptor.add(AppCore.getInstance().getDeviceProfile().describe());
        descriptor.add(LauncherPrefs.getCurrentIconRes(getApplicationContext()));
        String theme = themeMgr.getCurrentThemeID();
        descriptor.add(theme);


        // A shared theme carries the descriptor and a screenshot named after the theme with a .jpg
        // suffix; both wallpaper arguments are null.
        DiyThemeUploader uploader = new DiyThemeUploader(themeName, descriptor.build(), null, null, themeName + ".jpg", UriUtils.getPath(getApplicationContext(), screenshot));
        uploader.upload();
    }

    private void uploadTheme(String themeName, String wallpaperName, Uri wallpaperUri) {
        // The reverse of a shared upload: no descriptor or screenshot, only the wallpaper, whose
        // path is null when no Uri was given.
        DiyThemeUploader uploader = new DiyThemeUploader(themeName, null, wallpaperName, wallpaperUri == null ? null : wallpaperUri.getPath(), null, null);
        uploader.upload();
    }

}
