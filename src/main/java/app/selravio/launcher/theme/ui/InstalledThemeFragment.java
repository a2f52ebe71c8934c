/*
 * Shows installed themes in a list whose scroll events go to the hosting activity, which must
 * implement ObservableScrollViewCallbacks. Each resume binds to the remote service. Once the
 * service proxy is known, ApkThemeLoader loads theme data, and its update and finish callbacks
 * post a message to a handler. The handler then refreshes the adapter with the loader's package
 * lists, current theme and preview bitmaps.
 */
package app.selravio.launcher.theme.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.apk.InstalledThemeAdapter;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.service.ApkThemeLoader;
import app.selravio.launcher.theme.service.ServiceConnector;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.RemoteLauncher;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

public class InstalledThemeFragment extends Fragment implements ApkThemeLoader.ApkThemeLoaderListener, ServiceConnector.BindCallback {
    private ObservableListView mLvContent;

    private InstalledThemeAdapter mThemeAdapter;
    private ApkThemeLoader mApkThemeLoader;
    private ServiceConnector mSConnector;
    private RemoteLauncher mServiceProxy = null;
    private static final int MSG_UPDATE_PREVIEW = 1;
    private MyHandler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created in onCreate, so it uses the main thread's looper and updateView
        // always runs there.
        mHandler = new MyHandler(this);
        mSConnector = ServiceConnector.getIns(LauncherApp.getInstance());
        mApkThemeLoader = ApkThemeLoader.getIns(LauncherApp.getInstance());
        mApkThemeLoader.setApkThemeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_install_theme, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLvContent = (ObservableListView) view.findViewById(R.id.listview);
        // Scroll callbacks go to the activity so it can slide its top view.
        mLvContent.setScrollViewCallbacks((ObservableScrollViewCallbacks) getActivity());
        // A blank header row 108 dp tall reserves room under the activity's top view; it is why
        // position 1 is the first real row.
        int scrollY = DimenUtils.dp2px(108);
        View placeHolderView = new View(getActivity());
        placeHolderView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, scrollY));
        mLvContent.addHeaderView(placeHolderView);
        // Reattaches data already loaded when the view is recreated, for example after paging away
        // and back.
        if (mThemeAdapter != null) {
            mLvContent.setAdapter(mThemeAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding on every resume reloads data. The first time, loading waits for onBindSuccess;
        // later resumes reload at once with the stored proxy.
        mSConnector.bind(this);

        if (mServiceProxy != null) {
            mApkThemeLoader.loadThemeData(mServiceProxy);
        }
    }

    @Override
    public void onDestroy() {
        mApkThemeLoader.removeApkThemeLoaderListener(this);
        super.onDestroy();
    }

    @Override
    public void onLoadUpdate() {
        // Loader callbacks only post a message, so list changes happen on the handler's thread.
        mHandler.sendEmptyMessage(MSG_UPDATE_PREVIEW);
    }

    @Override
    public void onLoadFinish() {
        onLoadUpdate();
    }

    @Override
    public void onBindSuccess() {
        mServiceProxy = mSConnector.getService();
        mApkThemeLoader.loadThemeData(mServiceProxy);
    }

    private void updateView() {
        String currTheme = mApkThemeLoader.getCurrentTheme();
        ArrayList<String> allTheme = mApkThemeLoader.getAllThemePkgList();
        List<String> newInstalledThemes = mApkThemeLoader.getNewInstallPkgList();
        List<Bitmap> bitmaps = mApkThemeLoader.getThemeBitmapList();
        ArrayList<String> paidThemePkgList = mApkThemeLoader.getpaidThemePkgList();

        //显示图片和文字
        if (mThemeAdapter == null) {
            mThemeAdapter = new InstalledThemeAdapter(getActivity(), allTheme, 3);
            mLvContent.setAdapter(mThemeAdapter);
        }
        mThemeAdapter.setNewInstalledPkgs(allTheme, newInstalledThemes, paidThemePkgList, currTheme);
        mThemeAdapter.setPreviewBitmaps(bitmaps);
        mThemeAdapter.notifyDataSetChanged();
    }

    /**
     * Static, with a weak reference, so queued messages don't keep a destroyed fragment alive; a
     * message that arrives after the fragment is gone is dropped.
     */
    static class MyHandler extends Handler {
        private WeakReference<InstalledThemeFragment> mWeakFragment;

        public MyHandler(InstalledThemeFragment fragment) {
            mWeakFragment = new WeakReference<InstalledThemeFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PREVIEW:
                    InstalledThemeFragment theFragment = mWeakFragment.get();
                    if (theFragment != null) {
                        theFragment.updateView();
                    }
                    break;
            }
        }
    }

    /**
     * Called from the activity's delete toggle to redraw rows.
     */
    public void notifyAdapter() {
        mThemeAdapter.notifyDataSetChanged();
    }
}
