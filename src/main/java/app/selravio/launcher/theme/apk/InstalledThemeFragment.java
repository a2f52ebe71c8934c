/*
 * Shows the installed themes in a Themespace with their previews, the current theme and newly
 * installed packages. On the first show initView binds ServiceConnector, and each later onResume
 * binds again. mIsCreate keeps the first onResume from binding, and onPause clears it. Once bound,
 * onBindSuccess hands the service to ApkThemeLoader; its onLoadUpdate callbacks go through
 * mHandler to updateView, which creates or refreshes the adapter from the loader's lists.
 */
package app.selravio.launcher.theme.apk;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.fragment.LazyLoadFrament;
import app.selravio.launcher.theme.service.ApkThemeLoader;
import app.selravio.launcher.theme.service.ApkThemeLoader.ApkThemeLoaderListener;
import app.selravio.launcher.theme.service.ServiceConnector;
import app.selravio.launcher.theme.service.ServiceConnector.BindCallback;
import app.selravio.launcher.theme.ui.Themespace;

import java.util.ArrayList;
import java.util.List;

import unnamed.RemoteLauncher;

public class InstalledThemeFragment extends LazyLoadFrament implements
        ApkThemeLoaderListener, BindCallback {

    public static final String TAG = "InstalledThemeFragment";
    public static final boolean DEG = false;

    private Themespace mThemespace;
    private InstalledThemeAdapter mThemeAdapter;
    private ServiceConnector mSConnector;
    private RemoteLauncher mServiceProxy = null;
    private ApkThemeLoader mApkThemeLoader;
    /**
     * True from onCreate until the first onPause, so the first onResume leaves binding to
     * initView.
     */
    private boolean mIsCreate = false;
    /** Set once onDestroy has run, so pending preview updates are no longer retried. */
    private boolean mIsDestroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSConnector = ServiceConnector.getIns(LauncherApp.getContext());
        mApkThemeLoader = ApkThemeLoader.getIns(LauncherApp.getContext());
        // This fragment becomes the loader's listener each time onCreate runs.
        mApkThemeLoader.setApkThemeListener(this);
        mIsCreate = true;
        mIsDestroyed = false;
    }

    @Override
    public void onDestroy() {
        mIsDestroyed = true;
        // Dropping queued updates, together with the flag set above, ends the 50 ms retry loop in
        // updateView.
        mHandler.removeMessages(MSG_UPDATE_PREVIEW);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mThemespace = (Themespace) inflater.inflate(R.layout.main_themespace,
                container, false);
        delayLoad(50);
        return mThemespace;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mIsCreate) {
            mSConnector.bind(InstalledThemeFragment.this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsCreate = false;
    }

    @Override
    public void initView() {
        mSConnector.bind(InstalledThemeFragment.this);
    }

    @Override
    public void onBindSuccess() {
        mServiceProxy = mSConnector.getService();
        // Loading starts only once the bind has produced a service proxy to pass to the loader.
        mApkThemeLoader.loadThemeData(mServiceProxy);
    }

    @Override
    public void onLoadUpdate() {
        // Sending through mHandler runs updateView on the handler's looper, whichever thread calls
        // this.
        mHandler.sendEmptyMessage(MSG_UPDATE_PREVIEW);
    }

    private static final int MSG_UPDATE_PREVIEW = 5;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_PREVIEW:
                updateView();
                break;
            default:
                break;

            }
        }
    };

    final void updateView() {
        // While detached there is no Activity for the adapter, so retry every 50 ms until
        // attached, unless the fragment has been destroyed.
        if (getActivity() == null) {
            if (!mIsDestroyed) {
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PREVIEW, 50);
            }
        } else {
            String currentThemePkgName = mApkThemeLoader.getCurrentTheme();
            ArrayList<String> pkgNames = mApkThemeLoader.getAllThemePkgList();
            List<String> newInstalledPkgs = mApkThemeLoader
                    .getNewInstallPkgList();
            List<Bitmap> previews = mApkThemeLoader.getThemeBitmapList();

            // The first update creates the adapter with the activity as its context and attaches
            // it to the Themespace; later updates push fresh lists into it and notify the change.
            if (mThemeAdapter == null) {
                mThemeAdapter = new InstalledThemeAdapter(getActivity());
                mThemeAdapter.setNewInstalledPkgs(pkgNames, newInstalledPkgs,
                        currentThemePkgName);
                mThemeAdapter.setPreviewBitmaps(previews);
                mThemespace.setAdapter(mThemeAdapter);
            } else {
                mThemeAdapter.setNewInstalledPkgs(pkgNames, newInstalledPkgs,
                        currentThemePkgName);
                mThemeAdapter.setPreviewBitmaps(previews);
                mThemeAdapter.notifyDataSetChanged();
            }
        }
    }
}
