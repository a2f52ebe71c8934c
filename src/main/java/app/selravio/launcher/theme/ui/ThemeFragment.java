/*
 * Shows the theme list for one postid as a three-column grid and reacts to taps on its items.
 * Filtering runs on a worker thread. That thread waits for the activity's installed-apk load,
 * prunes the data through ThemeHelper and then signals the caller's Handler. Tapping an item that
 * carries the new flag clears that flag and records the package in the per-postid clicked set in
 * ThemeSettings before opening the detail screen. The private download path applies a package that
 * is already installed, or else starts an apk download and reports its finishing speed to
 * analytics.
 */
package app.selravio.launcher.theme.ui;

import android.os.Handler;
import android.view.View;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.theme.ThemeObj;
import app.selravio.launcher.theme.adapter.ThemeGridAdapter;
import app.selravio.launcher.theme.apk.ThemeSettings;
import app.selravio.launcher.theme.bean.IThemeAdInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unnamed.ActivityStartUtils;
import unnamed.Analytics;
import unnamed.DownloadHelper;
import unnamed.Logger;
import unnamed.PackageUtils;

public class ThemeFragment extends ThemeBaseFragment {

    private DownloadHelper mDownLoadHelper;

    private static final boolean DEBUG = false;
    private static final String TAG = ThemeFragment.class.getSimpleName();

    @Override
    protected void initAdapter() {



        // Without loaded theme data no adapter is built, so mAdapter keeps whatever value it had
        // before.
        if (mThemeInfos == null) {
            return;
        }

        // Paging restarts at 0, and the adapter is seeded only with the first page that
        // getThemeByPage returns.
        mCurrentPageNum = 0;
        // grid with 3 columns
        mAdapter = new ThemeGridAdapter(mActivity, getThemeByPage(0), 3, postid);

    }

    @Override
    protected void filterApps(final ArrayList<IThemeAdInfo> datas, final Handler handler){

        // The wait below can block for up to six seconds, so it runs off the calling thread and
        // the Handler carries the result back.
        new Thread() {
            @Override
            public void run() {
                // wait up to 6 seconds for the installed apks to be loaded
                if (!mActivity.isLoadApkFinish) {
                    synchronized (mActivity.mApkLoadLocker) {
                        try {
                            Logger.logTagged("ThemeActivity", "wait...");
                            // Rechecked under the lock so that a load finishing while the lock was
                            // being acquired does not cost the full six-second wait.
                            if (!mActivity.isLoadApkFinish) {
                                mActivity.mApkLoadLocker.wait(1000 * 6);
                            }
                        } catch (InterruptedException e) {
                            // An interrupt ends the wait early, and filtering still goes ahead
                            // with whatever apk list has been loaded so far.
                            e.printStackTrace();
                        }
                    }
                }
                Logger.logTagged("ThemeActivity", "wait finish");
                // Removes installed items from datas in place and updates the new-flag state.
                ThemeHelper.filterApps(postid, datas);
                // Cleared before message 0 is sent, so the handler already sees loading as
                // finished.
                isLoadingData = false;
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    @Override
    public void onItemClick(View view, IThemeAdInfo info) {

        ThemeObj.ThemeData data = (ThemeObj.ThemeData) info;
        // Only items still flagged new go through the flag, analytics and clicked-set bookkeeping;
        // every tap opens the detail screen.
        if (data.getNewFlag() == 1) {

            if (postid == 101) {
                Analytics.sendThrottledScreen("act_lmt_click_theme_hot_item");
            }
            data.cancelFlag();
            mAdapter.notifyDataSetChanged();

            // The stored set may be null for a postid with no clicks yet, and a fresh set is
            // started in that case.
            Set<String> pkgs = ThemeSettings.getIns().getFeatureClickedPkgs(String.valueOf(postid));
            if (pkgs == null) {
                pkgs = new HashSet<String>();
            }
            // Settings are written only when the package is new to the set, so repeated taps do
            // not rewrite them.
            if (!pkgs.contains(data.n)) {
                pkgs.add(data.n);
                Logger.logTagged(TAG, "pkgs:" + pkgs);
                ThemeSettings.getIns().setFeatureClickedPkgs(pkgs, String.valueOf(postid));
            }
        }

        ThemeDetailActivity.start(getActivity(), data);
    }

    private void download(String downloadUrls) {

        // The same string serves as a package name here and as the argument to downloadApk below.
        if (PackageUtils.isPackageInstalled(downloadUrls)) {
            String from = mActivity.getFrom();
            ActivityStartUtils.openThemeApply(mActivity, downloadUrls, from);
        } else {
            // The helper and its listener are set up once per fragment, on the first download, so
            // later downloads reuse that one listener.
            if (mDownLoadHelper == null) {
                mDownLoadHelper = DownloadHelper.getInstance(LauncherApp.getInstance());
                mDownLoadHelper.addListener(new DownloadHelper.DownloadListener() {

                    @Override
                    public void onDownloadProgress(long id, int progress) {}

                    @Override
                    public void onDownloadFailed(long id, String code, String message) {}

                    @Override
                    public void onDownloadDone(long id, String message) {

                        float speed = mDownLoadHelper.getSpeed(id);
                        // A speed of zero or less is not reported.
                        if (speed > 0) {
                            sendDownloadSpeedReport(speed);
                        }
                    }
                });
            }
            mDownLoadHelper.downloadApk(downloadUrls);
        }
    }

    private void sendDownloadSpeedReport(float speed) {

        // speeds of 10 and above are reported rounded down to a multiple of 10
        int speedInt = 0;
        // For example, 37.8 becomes 30 and 9.6 truncates to 9.
        if (speed >= 10) {
            speedInt = ((int) (speed / 10.0f)) * 10;
        } else {
            speedInt = (int) speed;
        }

        Analytics.sendEvent("act_download_apk_speed", String.valueOf(speedInt), false);
    }
}
