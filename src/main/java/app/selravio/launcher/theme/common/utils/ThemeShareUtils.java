/*
 * Builds share and info URLs for DIY and APK themes, lists the apps that accept image shares and
 * puts certain ones first, and captures a view into a bitmap that is saved and shared. The
 * screenshot path runs captureView, then saveImageToGallery, then shareImage, and recycles the
 * bitmap once it has been written to a file. The link-share path builds link content and passes it
 * to the dialog from getShareDialog, whose success callback broadcasts the shared name. Short URLs
 * are requested through the app's shared request queue, either with callbacks or by blocking on a
 * future. Every member is static and no state is kept between calls.
 */
package app.selravio.launcher.theme.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.theme.bean.ShareInfo;
import app.selravio.launcher.theme.bean.ShortUrlInfo;

import com.android.volley.Response;
import com.android.volley.mytoolbox.PostGsonRequest;
import com.android.volley.toolbox.RequestFuture;
import com.facebook.share.model.ShareLinkContent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BitmapUtils;
import unnamed.Logger;
import unnamed.WallpaperUtils;
import unnamed.ResultCallbackManager;
import unnamed.abe;
import unnamed.abg;
import unnamed.akc;
import unnamed.akt;

public class ThemeShareUtils {

    private static final String TAG = "ThemeShareUtils";

    private static final boolean DEG = false;

    public static final String DIY_THEME_PARAM_THEME = "theme";
    public static final String DIY_THEME_PARAM_WALLPAPER = "wallpaper";
    public static final String DIY_THEME_PARAM_WP_UPLOAD = "wp_upload";
    public static final String DIY_THEME_PARAM_PREVEW = "preview";
    public static final String APK_THEME_PARAM_PKG = "themepkg";
    private static final String DIY_THEME_SHARE_URL_BASE =
            "http://api.theme-portal.example/launcher/actionRefer.php?";
    private static final String APK_THEME_SHARE_URL_BASE =
            "http://api.theme-portal.example/launcher/pkgActionRefer.php?";
    private static final String DIY_THEME_INFO_URL_BASE =
            "http://api.theme-portal.example/launcher/getsharethemeinfo.php?";
    private static final String APK_THEME_INFO_URL_BASE =
            "http://api.theme-portal.example/launcher/getTheme.php?";

    private static final String FACEBOOK_SHARE_UTMSOURCE = "&referrer=utm_source%3D";

    /**
     * Only names that are neither the launcher's own package nor prefixed "layout" or "diy_" count
     * as APK themes, so "diy_123" gives false and "com.some.theme" gives true. A null name throws
     * NullPointerException.
     */
    public static boolean isApkTheme(String packname) {
        if (packname.equals("app.selravio.launcher")) {
            return false;
        }
        if (packname.startsWith("layout")) {
            return false;
        }
        if (packname.startsWith("diy_")) {
            return false;
        }
        return true;
    }

    /**
     * Unlike isApkTheme, this excludes only the "diy_share_" prefix, so "diy_123" is shareable
     * while "diy_share_7" is not.
     */
    public static boolean isSharebleTheme(String packname) {
        if (packname.equals("app.selravio.launcher")) {
            return false;
        }
        if (packname.startsWith("layout")) {
            return false;
        }
        if (packname.startsWith("diy_share_")) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing when akt.a rejects ShareLinkContent. The dialog is created with a null name, so
     * a successful share broadcasts a null shared value.
     */
    public static void shareThemeToFacebook(Activity activity, final String themeTitle,
            final String shareUrl, ResultCallbackManager callbackManager) {
        if (akt.a(ShareLinkContent.class)) {

            ShareLinkContent content = new ShareLinkContent.a()
                    .a(themeTitle)
                    .a(Uri.parse(shareUrl))
                    .a();

            akt shareDialog = getShareDialog(activity, null, callbackManager);
            shareDialog.b(content);
        }
    }

    /**
     * Passes null wallpaper and upload values, so the URL holds only the theme and, if it is
     * non-empty, the preview.
     */
    public static String getDiyThemeShareUrlWithScreenshot(final String theme, final String preview) {
        return getDiyThemeShareUrl(theme, null, null, preview);
    }

    /**
     * The theme always comes first, right after the base that ends in "?", and each later
     * parameter is added with "&" only when it is non-empty. For example, theme "t1", wallpaper
     * null, wpUpload "" and preview "p1" give the base followed by "theme=t1&preview=p1". A null
     * theme is appended as the text "null".
     */
    public static String getDiyThemeShareUrl(final String theme, final String wallpaper,
            final String wpUpload, final String preview) {
        StringBuilder sb = new StringBuilder(DIY_THEME_SHARE_URL_BASE);

        sb.append(DIY_THEME_PARAM_THEME).append("=").append(theme);

        if (!TextUtils.isEmpty(wallpaper)) {
            sb.append("&").append(DIY_THEME_PARAM_WALLPAPER).append("=").append(wallpaper);
        }

        if (!TextUtils.isEmpty(wpUpload)) {
            sb.append("&").append(DIY_THEME_PARAM_WP_UPLOAD).append("=").append(wpUpload);
        }

        if (!TextUtils.isEmpty(preview)) {
            sb.append("&").append(DIY_THEME_PARAM_PREVEW).append("=").append(preview);
        }

        return sb.toString();
    }

    /**
     * Uses the same parameter rules and order as getDiyThemeShareUrl, so the share URL and the
     * info URL for one theme differ only in their base.
     */
    public static String getDiyThemeInfoUrl(final String theme, final String wallpaper,
            final String wpUpload, final String preview) {
        StringBuilder sb = new StringBuilder(DIY_THEME_INFO_URL_BASE);

        sb.append(DIY_THEME_PARAM_THEME).append("=").append(theme);

        if (!TextUtils.isEmpty(wallpaper)) {
            sb.append("&").append(DIY_THEME_PARAM_WALLPAPER).append("=").append(wallpaper);
        }

        if (!TextUtils.isEmpty(wpUpload)) {
            sb.append("&").append(DIY_THEME_PARAM_WP_UPLOAD).append("=").append(wpUpload);
        }

        if (!TextUtils.isEmpty(preview)) {
            sb.append("&").append(DIY_THEME_PARAM_PREVEW).append("=").append(preview);
        }

        return sb.toString();
    }

    /**
     * For package "com.x.theme" this gives the share base followed by "themepkg=com.x.theme".
     * getApkthemeInfoUrl builds the same query against the info base.
     */
    public static String getApkThemeShareUrl(final String packname) {
        return APK_THEME_SHARE_URL_BASE + APK_THEME_PARAM_PKG + "=" + packname;
    }

    public static String getApkthemeInfoUrl(final String packname) {
        return APK_THEME_INFO_URL_BASE + APK_THEME_PARAM_PKG + "=" + packname;
    }

    /**
     * Resolves each default-category activity that handles ACTION_SEND for an image type and wraps
     * it in a ShareInfo whose intent targets that exact component.
     */
    public static List<ShareInfo> getShareApp(Context context) {
        List<ShareInfo> apps = new ArrayList<ShareInfo>();
        PackageManager packageManager = context.getPackageManager();

        Intent mintent = new Intent(Intent.ACTION_SEND);
        mintent.addCategory(Intent.CATEGORY_DEFAULT);
        mintent.setType("image/*");

        List<ResolveInfo> resolveinfoList = packageManager.queryIntentActivities(mintent,
                PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo info : resolveinfoList) {
            ShareInfo shareinfo = new ShareInfo();
            CharSequence activityLabel = info.loadLabel(packageManager);
            shareinfo.setLabel(activityLabel.toString().trim());
            ComponentName activityName = new ComponentName(info.activityInfo.packageName,
                    info.activityInfo.name);

            shareinfo.setPkgName(info.activityInfo.packageName);
            shareinfo.setIcon(info.loadIcon(packageManager));

            // The stored intent names only the component, so whoever launches it must add the
            // action, the type and the extras.
            Intent intent = new Intent();
            intent.setComponent(activityName);

            shareinfo.setIntent(intent);
            apps.add(shareinfo);
        }

        // Order matters because each call moves its match to index 0, so the last call takes the
        // front. If T, G and F are the packages matched by the three methods, [A, T, B, F, G]
        // becomes [T, A, B, F, G], then [G, T, A, B, F], then [F, G, T, A, B].
        moveTwitter2First(apps);
        moveGooglePlus2First(apps);
        moveFacebookFirst(apps);
        return apps;
    }

    /**
     * Moves only the first entry with the matched package and then stops, so any later entries
     * from that package stay where they are. The two methods below follow the same pattern.
     */
    private static void moveFacebookFirst(List<ShareInfo> apps) {
        String facebook = "com.facebook.katana";
        for (int i = 0; i < apps.size(); i++) {
            ShareInfo info = apps.get(i);
            if (facebook.equals(info.pkgName)) {
                apps.remove(i);
                apps.add(0, info);
                return;
            }
        }
    }

    private static void moveGooglePlus2First(List<ShareInfo> apps) {
        String facebook = "com.google.android.apps.plus";
        for (int i = 0; i < apps.size(); i++) {
            ShareInfo info = apps.get(i);
            if (facebook.equals(info.pkgName)) {
                apps.remove(i);
                apps.add(0, info);
                return;
            }
        }
    }

    private static void moveTwitter2First(List<ShareInfo> apps) {
        String facebook = "com.twitter.android";
        for (int i = 0; i < apps.size(); i++) {
            ShareInfo info = apps.get(i);
            if (facebook.equals(info.pkgName)) {
                apps.remove(i);
                apps.add(0, info);
                return;
            }
        }
    }

    /**
     * Accepts an Activity or a support Fragment. Any other object yields null and registers no
     * callback. For a fragment, the context comes from getActivity; when that is null, the success
     * callback skips the broadcast.
     */
    private static akt getShareDialog(Object content, final String name,
            ResultCallbackManager callbackManager) {
        akt shareDialog = null;
        Context context = null;
        if (content instanceof Activity) {
            context = (Activity) content;
            shareDialog = new akt((Activity) content);
        } else if (content instanceof Fragment) {
            Fragment fragment = (Fragment) content;
            shareDialog = new akt(fragment);
            context = fragment.getActivity();
        }

        if (shareDialog != null) {
            final Context finalContext = context;
            shareDialog.a(
                    callbackManager,
                    new abe<akc.a>() {
                        @Override
                        public void onSuccess(akc.a result) {
                            if (finalContext != null) {
                                Logger.logTagged(TAG, "onSuccess:" + name);

                                // send shared value
                                Intent i = new Intent();
                                // The "launcher_config" bundle names the key "theme_shared_value"
                                // under "launcher_config_key" and carries the shared name under
                                // that key.
                                i.setAction("app.selravio.launcher.ACTION_LAUNCHER_CONFIG");
                                Bundle b = new Bundle();
                                b.putString("launcher_config_key",
                                        "theme_shared_value");
                                b.putString("theme_shared_value",
                                        name);
                                i.putExtra("launcher_config", b);
                                finalContext.sendBroadcast(i);
                            }
                        }

                        @Override
                        public void onCancel() {
                            Logger.logTagged(TAG, "onCancel");
                        }

                        @Override
                        public void onError(abg e) {
                            Logger.logTagged(TAG, "onError" + e.toString());
                        }
                    });
        }
        return shareDialog;
    }

    /**
     * Returns false when the view is null or the save yields no URI. The bitmap is recycled before
     * sharing because the share uses the stored URI, not the bitmap. If no app can take the share,
     * shareImage only logs it, so this still returns true.
     */
    public static boolean shareThemeWidthPreview(Context context, View previewView,
            String description, String title) {
        Bitmap screenshot = captureView(context, previewView, true);
        if (screenshot != null) {
            Uri uri = saveImageToGallery(context, screenshot, null);
            BitmapUtils.recycleBitmapWithLog(screenshot);
            if (uri != null) {
                ThemeShareUtils.shareImage(context, description, title, uri);
                return true;
            }
        }
        return false;
    }

    /**
     * Does the same capture and save as shareThemeWidthPreview but starts no share. Returns null
     * when the view is null or the save fails.
     */
    public static Uri getScreenShotFileUri(Context context, View previewView) {
        Uri uri = null;
        Bitmap screenshot = captureView(context, previewView, true);
        if (screenshot != null) {
            uri = saveImageToGallery(context, screenshot, null);
            BitmapUtils.recycleBitmapWithLog(screenshot);
        }
        return uri;
    }

    public static Bitmap captureView(Context context, View view) {
        return captureView(context, view, false);
    }

    /**
     * The bitmap takes the view's current size, so the view must already be laid out: a width or
     * height of 0 makes Bitmap.createBitmap throw IllegalArgumentException.
     */
    public static Bitmap captureView(Context context,View view, boolean withWallpaper) {
        if (view == null) {
            return null;
        }
        // start draw a clean view
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // The wallpaper is drawn first so that the view paints over it. The same rect serves as
        // source and destination, so a 1080x1920 view gets the wallpaper's top-left 1080x1920
        // pixels, unscaled.
        if (withWallpaper) {
            Bitmap wallpaper = WallpaperUtils.getCurrentWallpaper(context);
            if (wallpaper != null) {
                Rect dirtyRect = new Rect(0, 0, view.getWidth(), view.getHeight());
                canvas.drawBitmap(wallpaper, dirtyRect, dirtyRect, null);
            }
        }
        // call draw
        view.draw(canvas);
        // end draw

        return bitmap;
    }

    /**
     * An ActivityNotFoundException is logged and swallowed, so the caller gets no signal that
     * nothing was shown.
     */
    public static void shareImage(Context context,
                                  String description, String title,
                                  Uri finalUri) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, description);
            intent.putExtra(Intent.EXTRA_STREAM, finalUri);

            // Starting an activity from a non-Activity context, such as the application context,
            // requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException e ) {
            Logger.logError(TAG, e.getMessage(), e);
        }
    }

    /**
     * Writes a JPEG at quality 85 into an app subfolder of the public Pictures directory, then
     * registers the file with MediaStore and returns its content URI, or null. A null or empty
     * name becomes "screenshot_" plus the current time in milliseconds, and an existing file with
     * that name is replaced.
     */
    public static Uri saveImageToGallery(Context context, Bitmap bitmap, String fileName) {
        File folder = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "cobolauncher");

        if (!folder.exists()) {
            // mkdir creates only the last folder level, so this relies on the Pictures directory
            // already existing.
            folder.mkdir();
        }

        if (TextUtils.isEmpty(fileName)) {
            fileName = "screenshot_" + System.currentTimeMillis() +
                    ".jpg";
        }

        File pictureFile = new File(folder, fileName);

        if (pictureFile.exists()) {
            pictureFile.delete();
        }

        // Write failures are only logged, and the method still goes on to the media store insert.
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
        } catch (IOException e) {
            Logger.logError(TAG, e.getMessage(), e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.logError(TAG, e.getMessage(), e);
                }
            }
        }

        try {
            // insertImage stores a copy of the file in the media store and returns its URI as a
            // string, or null on failure. A missing file throws FileNotFoundException, which is
            // logged.
            String url = MediaStore.Images.Media.insertImage(
                    context.getContentResolver(),
                    pictureFile.getAbsolutePath(),
                    fileName, null);

            if (url != null) {
                Uri uri = Uri.parse(url);
                return uri;
            }
        } catch (FileNotFoundException e) {
            Logger.logError(TAG, e.getMessage(), e);
        }

        return null;
    }

    private static final String SHORTURL_API = "https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY";
    /**
     * Posts {"longUrl": longUrl} as JSON through the shared request queue and returns at once. The
     * parsed ShortUrlInfo or the error arrives later through the given listeners.
     */
    public static void requestShortUrl(
            String longUrl,
            Response.Listener<ShortUrlInfo> listener, Response.ErrorListener errorListener) {

        JSONObject jo = new JSONObject();
        try {
            jo.put("longUrl", longUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");

        PostGsonRequest request = new PostGsonRequest<ShortUrlInfo>(
                SHORTURL_API, ShortUrlInfo.class, jo.toString(), header,
                listener, errorListener);

        LauncherApp.getRequestQueue().add(request);
    }

    /**
     * The future serves as both listeners, and get() waits with no timeout, so this must run off
     * the thread that delivers the queue's responses. Returns the response id, or null on an
     * error, an interruption or a null response.
     */
    public static String requestShortUrlSync(String longUrl) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("longUrl", longUrl);
        } catch (JSONException e) {
        }

        Map<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json");

        RequestFuture<ShortUrlInfo> future = RequestFuture.newFuture();
        PostGsonRequest request = new PostGsonRequest<ShortUrlInfo>(
                SHORTURL_API, ShortUrlInfo.class, jo.toString(), header,
                future, future);

        LauncherApp.getRequestQueue().add(request);

        try {
            ShortUrlInfo response = future.get();
            if (response != null) {
                return response.id;
            }
        } catch (ExecutionException e) {
        } catch (InterruptedException e) {
        }
        return null;
    }
}
