/*
 * Icon-pack list built on the paged base fragment. ThemeHelper filters the shared list before it
 * is displayed, and the installed flags are resynced with the installed packages on each resume. A
 * click applies an installed pack, downloads a pack marked for direct download, or opens the
 * pack's store page. Applying sends updateEntry(pkg, pkg) to the remote launcher service and then
 * calls startHome, binding first when the activity holds no proxy.
 */
package app.selravio.launcher.theme.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.theme.ThemeObj;
import app.selravio.launcher.theme.adapter.IconpackGridAdapter;
import app.selravio.launcher.theme.apk.ThemeSettings;
import app.selravio.launcher.theme.bean.IThemeAdInfo;
import app.selravio.launcher.theme.service.ServiceConnector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unnamed.ActivityStartUtils;
import unnamed.AppConstants;
import unnamed.Analytics;
import unnamed.DownloadHelper;
import unnamed.IconPackageLoader;
import unnamed.Logger;
import unnamed.PackageUtils;
import unnamed.RemoteLauncher;

public class IconPackFragment extends IconPackBaseFragment {

    private static final String TAG = "IconPackFragment";
    private IconPackageLoader mIconLoader;
    DownloadHelper mDownLoadHelper;
    private String mSelectedIconRes;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onResume follows this, so the loader is set before refreshInstalledIconPack needs it.
        mIconLoader = IconPackageLoader
                .getInstance(LauncherApp.getInstance());
    }

    @Override
    protected void initAdapter() {
        if (this.mThemeInfos != null) {
            // Resets paging so the new adapter starts with the first PAGE_NUM items.
            mCurrentPageNum = 0;
            mAdapter = new IconpackGridAdapter(mActivity,
                    getThemeByPage(0), 2, postid);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshInstalledIconPack();
    }

    @Override
    public void onItemClick(View view, IThemeAdInfo themeInfo) {
        ThemeObj.ThemeData theme = (ThemeObj.ThemeData) themeInfo;
        // remove new notice
        if (theme.getNewFlag() == 1) {
            theme.cancelFlag();
            this.mAdapter.notifyDataSetChanged();
            Set<String> pkgs = ThemeSettings.getIns().getFeatureClickedPkgs(String.valueOf(postid));
            if (pkgs == null) {
                pkgs = new HashSet<String>();
            }
            if (!pkgs.contains(theme.n)) {
                pkgs.add(theme.n);
                Logger.logTagged(TAG, "pkgs:" + pkgs);
                ThemeSettings.getIns().setFeatureClickedPkgs(pkgs, String.valueOf(postid));
            }
        }

        String pkg = theme.n;
        // Installed packs are applied directly; packs marked for direct download are fetched and
        // logged as an analytics event; any other pack opens its store page.
        if (theme.installed) {
            applyTheme(pkg);
        } else if (theme.isDownLoad()) {// direct download
            download(pkg);
            Analytics.sendEventDefault2("get_icon_pack", pkg);
        } else {
            ActivityStartUtils.openMarketPageWithReferrer(theme.n, AppConstants.FolderNames.appFolder);
        }
    }

    private void download(String pkg) {
        // A pack installed since the last flag refresh is applied instead of downloaded again.
        if (PackageUtils.isPackageInstalled(pkg)) {
            applyTheme(pkg);
        } else {
            if (mDownLoadHelper == null) {
                mDownLoadHelper = DownloadHelper.getInstance(LauncherApp.getInstance());
            }
            mDownLoadHelper.downloadIconPackApk(pkg);
        }
    }

    private void applyTheme(final String pkg) {
        Logger.logTagged(TAG, "applyTheme:" + pkg);
        // Without the activity's proxy, it binds the shared connector and sends the update from
        // the bind callback, so startHome runs only after binding succeeds.
        if (this.mActivity.mServiceProxy != null) {
            try {
                this.mActivity.mServiceProxy.updateEntry(pkg, pkg);
                mActivity.startHome();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {// not bind, bind first
            final ServiceConnector connector = ServiceConnector
                    .getIns(LauncherApp.getInstance());
            connector.bind(new ServiceConnector.BindCallback() {
                @Override
                public void onBindSuccess() {
                    RemoteLauncher proxy = connector.getService();
                    try {
                        proxy.updateEntry(pkg, pkg);
                        mActivity.startHome();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    @Override
    protected void filterApps(ArrayList<IThemeAdInfo> themeObjs, Handler handler) {
        // Filters synchronously, then posts the finish message; finishApkLoad runs later, when the
        // handler processes it. The handler must not be null here.
        ThemeHelper.filterApps(postid, themeObjs);
        handler.sendEmptyMessage(MSG_LOADAPK_FINISHED);
    }

    /**
     * Marks each entry installed or not by its membership in the installed-package list and
     * redraws only if some flag flipped. For example, a pack installed from the store becomes
     * applicable on return.
     */
    private void refreshInstalledIconPack() {
        if (this.mAdapter == null || this.mThemeInfos == null) {
            return;
        }
        boolean isDataSetChanged = false;
        ArrayList<String> pkgs = mIconLoader.loadThemePackages();
        for (IThemeAdInfo themeData : mThemeInfos) {
            ThemeObj.ThemeData theme = (ThemeObj.ThemeData) themeData;
            if (pkgs.contains(theme.n)) {
                if (!theme.installed) {
                    theme.installed = true;
                    isDataSetChanged = true;
                }
            } else if (theme.installed) {
                theme.installed = false;
                isDataSetChanged = true;
            }
        }

        if (isDataSetChanged) {
            this.mAdapter.notifyDataSetChanged();
        }
    }
}
