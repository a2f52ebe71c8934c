/*
 * Shows a web page of themes in a WebView and lets its scripts query installed packages and apply
 * a theme through a JavaScript bridge. onCreate takes the URL from the Intent's data or a built-in
 * default, binds the remote launcher service and sets the layout. setContentView then triggers
 * onContentChanged, which wires the clients, the bridge and the settings and loads the URL.
 * Downloads go to the shared DownloadHelper, intent: links become browsable activity starts, and
 * Back skips history entries that match the current page apart from its fragment.
 */
package app.selravio.launcher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

import unnamed.ApkDownloader;
import unnamed.Analytics;
import unnamed.DownloadHelper;
import unnamed.Logger;
import unnamed.PackageUtils;
import unnamed.RemoteLauncher;

public class WebActivity extends Activity implements DownloadListener {
    private final static String TAG = "WebActivity";

    private WebView webView;
    private WebSettings webSettings;
    private WebPageClient pageClient;
    private ProgressChromeClient chromeClient;
    private JavascriptInterface jsInterface;

    /**
     * Shared singletons fetched in onCreate; downloadManager receives every WebView download and
     * themeStorage answers the bridge's file-existence checks.
     */
    private DownloadHelper downloadManager;
    private ApkDownloader themeStorage;

    /**
     * Must be set before setContentView, because onContentChanged loads it.
     */
    private String url;
    /**
     * Stays null until the binding connects, so applyTheme does nothing before then; the
     * disconnect callback leaves it as it is.
     */
    private RemoteLauncher remoteService = null;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Standard AIDL conversion of the raw binder into the RemoteLauncher interface.
            remoteService = RemoteLauncher.Stub.asInterface(service);
        }

        public void onServiceDisconnected(ComponentName className) {

        }
    };

    /**
     * Lets WebPageClient log under this activity's tag.
     */
    static String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        Intent data = getIntent();
        // With no data URI a built-in index page is loaded; otherwise the full URI string is used
        // unchanged.
        if (data.getData() == null) {
            url = "http://theme.do/v1/index.html";
        } else {
            url = data.getData().toString();
        }
        Logger.logTagged(TAG, url);

        downloadManager = DownloadHelper.getInstance(LauncherApp.getInstance());
        themeStorage = ApkDownloader.getInstance(LauncherApp.getInstance());

        // Binding is asynchronous; remoteService is filled in later by serviceConnection.
        bindRemoteService();

        // setContentView calls back into onContentChanged, where the WebView is configured and
        // loaded, so url has to be ready by this point.
        setContentView(R.layout.activity_web);

        Analytics.sendScreen("enter_theme_do", false);
    }

    /**
     * The framework calls this after setContentView in onCreate; the WebView only exists from here
     * on, and every other lifecycle method relies on it.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        webView = (WebView) findViewById(R.id.web_content);
        webView.setDownloadListener(this);

        chromeClient = new ProgressChromeClient();
        webView.setWebChromeClient(chromeClient);

        pageClient = new WebPageClient();
        webView.setWebViewClient(pageClient);

        jsInterface = new JavascriptInterface();
        // Scripts see the bridge as the global object kuba, and onDestroy removes it under the
        // same name.
        webView.addJavascriptInterface(jsInterface, "kuba");

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);

        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeTimers and pauseTimers act on every WebView in the process, not just this one.
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        // The WebView is paused before super.onPause, mirroring onResume's order.
        webView.pauseTimers();
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The clients and the bridge are detached before destroy so that the page cannot call back
        // into this activity while it is being torn down.
        unbindService(serviceConnection);

        webView.stopLoading();
        webView.destroyDrawingCache();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.removeJavascriptInterface("kuba");
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
        System.gc();
    }

    /**
     * Every download is treated as an APK and passed on by URL alone; user agent, disposition,
     * MIME type and length are unused.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        downloadManager.downloadApk(url);
    }

    @Override
    public void onBackPressed() {
        // With no page loaded there is no history to walk, so Back behaves normally.
        if (TextUtils.isEmpty(webView.getUrl())) {
            super.onBackPressed();
        } else {
            Uri current = Uri.parse(webView.getUrl());
            WebBackForwardList backList = webView.copyBackForwardList();
            int scrOff = 0;
            int currentIndex;
            // Walks back from the current entry to the first one whose scheme or scheme-specific
            // part differs. Example: history [a, b#x, b#y] at index 2 skips indexes 2 and 1, stops
            // at 0, and scrOff = 0 - 2 = -2 jumps straight to a.
            for (int i = currentIndex = backList.getCurrentIndex(); i >= 0; --i) {
                // check back url little by little
                Uri back = Uri.parse(backList.getItemAtIndex(i).getUrl());
                if (!TextUtils.equals(current.getScheme(), back.getScheme())
                    || !TextUtils.equals(current.getSchemeSpecificPart(), back.getSchemeSpecificPart())) {
                    scrOff = -currentIndex + i;
                    break;
                }
            }
            // scrOff stays 0 when every earlier entry matches the current page, so the activity
            // handles Back itself.
            if (scrOff < 0) {
                webView.goBackOrForward(scrOff);
            } else {
                super.onBackPressed();
            }
        }
    }

    private void bindRemoteService() {
        // Android 5.0 and later reject bindService with an implicit intent, so the package is set.
        Intent service = new Intent("app.selravio.launcher.remote_service");
        service.setPackage("app.selravio.launcher");
        bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void applyTheme(String name) {
        try {
            // A RemoteException skips both the analytics event and the launch, and is only logged.
            if (remoteService != null) {
                remoteService.launchApp(name);
                Analytics.sendEvent("theme_do_apply", name, false);
                launchMainApp();
            }
        } catch (RemoteException e) {
            Logger.logVerbose(TAG, e.getMessage());
        }
    }

    private void launchMainApp() {
        // Brings the launcher's main screen forward after a theme is applied; NEW_TASK lets it
        // start from here, and a failed start is ignored.
        Intent main = new Intent("app.selravio.launcher.action.MAIN");
        main.setPackage("app.selravio.launcher");
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(main);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Only calls the default behaviour, so load progress is not shown.
     */
    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Keep
    class JavascriptInterface {
        private JavascriptInterface() {
        }

        /**
         * Bridge methods run on a WebView background thread, not on the UI thread.
         */
        @android.webkit.JavascriptInterface
        public boolean isAppInstalled(String name) {
            return PackageUtils.isPackageInstalled(name);
        }

        @android.webkit.JavascriptInterface
        public int getAppVersionCode(String name) {
            return PackageUtils.getVersionCode(name);
        }

        @android.webkit.JavascriptInterface
        public boolean applyInstalledTheme(String name) {
            // false means the package is not installed; true only means applyTheme ran, which may
            // still do nothing if the service is not bound.
            if (PackageUtils.isPackageInstalled(name)) {
                applyTheme(name);
                return true;
            } else {
                return false;
            }
        }

        /**
         * From script, the number of arguments picks the overload: one argument records a screen,
         * two record an event with a value.
         */
        @android.webkit.JavascriptInterface
        public void report(String event) {
            Analytics.sendScreen(event, false);
        }

        @android.webkit.JavascriptInterface
        public void report(String event, String value) {
            Analytics.sendEvent(event, value, false);
        }

        @android.webkit.JavascriptInterface
        public boolean isFileExists(String name) {
            return themeStorage.getApkFile(name).exists();
        }
    }

    class WebPageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logTagged(getTag(), url);
            // Only intent: URLs are intercepted; for other schemes the method returns false so the
            // WebView loads them itself.
            switch (Uri.parse(url).getScheme()) {
                case "intent":
                    try {
                        // Component and selector are cleared and BROWSABLE is added, so the intent
                        // resolves only to activities whose filters accept browsable intents.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                        return true;
                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        // A malformed URI or a missing activity is logged and falls through to
                        // return false, letting the WebView try the URL itself.
                        Logger.logTaggedError(getTag(), "shouldOverrideUrlLoading", e);
                    }
                default:

            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Any load error stops and clears the page, leaving a blank view instead of the error
         * page.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            view.stopLoading();
            view.clearView();
        }
    }
}
