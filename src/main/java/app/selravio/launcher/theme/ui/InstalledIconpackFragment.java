/*
 * Lists the installed icon packs and lets the user apply or uninstall one. The package list is
 * reloaded and a new adapter built on each onStart. The current pack comes from the launcher
 * service's getVersion: onStart fetches it when the service is already bound, and onBindSuccess
 * fetches it otherwise. Applying sends updateEntry(pkg, pkg) through the service and returns to
 * the home screen.
 */
package app.selravio.launcher.theme.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.adapter.InstalledIconpackAdapter;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.service.ServiceConnector;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

import java.util.List;

import unnamed.IconPackageLoader;
import unnamed.Logger;
import unnamed.RemoteLauncher;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

public class InstalledIconpackFragment extends Fragment implements
		InstalledIconpackAdapter.OnIconPackListener,
		ServiceConnector.BindCallback {
	private static final String TAG = "InstalledIconpackFragment";

	private IconPackageLoader mIconPackageLoader;
	private List<String> mIconpackPkgList;
	private InstalledIconpackAdapter mAdapter;
	private ObservableListView mLvContent;
	private String mCurrentIconpack;

	private ServiceConnector mSConnector;

	private RemoteLauncher mServiceProxy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSConnector = ServiceConnector.getIns(LauncherApp
				.getInstance());
		// Binding is asynchronous. mServiceProxy stays null until onBindSuccess, which fetches
		// mCurrentIconpack itself when onStart has already run.
		mSConnector.bind(this);
		mIconPackageLoader = IconPackageLoader.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_install_iconpack, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mLvContent = (ObservableListView) view.findViewById(R.id.listview);
		// A blank 108dp header pushes the first row down; the host activity must implement
		// ObservableScrollViewCallbacks or the cast below throws.
		int mHeader = DimenUtils.dp2px(108.0F);
		View mHeaderPlaceholderView =new View(getActivity());
		mHeaderPlaceholderView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, mHeader));
		mLvContent.addHeaderView(mHeaderPlaceholderView);
		mLvContent.setScrollViewCallbacks((ObservableScrollViewCallbacks) getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rebuilding on every start picks up packs installed or removed while the fragment was
		// stopped.
		mIconpackPkgList = mIconPackageLoader.loadThemePackages();
		if (mServiceProxy != null) {
			try {
				mCurrentIconpack = mServiceProxy.getVersion();
			} catch (RemoteException e) {
				Logger.logError(TAG, e.getMessage(), e);
			}
		}
		mAdapter = new InstalledIconpackAdapter(getActivity(),
				mIconpackPkgList, 2);
		mAdapter.setOnIconPackListener(this);
		mLvContent.setAdapter(mAdapter);
		mAdapter.setCurrentIconpack(mCurrentIconpack);
		mAdapter.notifyDataSetChanged();
	}

    @Override
    public void onBindSuccess() {
        mServiceProxy = mSConnector.getService();
        // If onStart has not run yet, the adapter is null, and onStart fetches the current pack
        // itself once the proxy is set.
        if (mAdapter != null && mServiceProxy != null) {
            try {
                mCurrentIconpack = mServiceProxy.getVersion();
                mAdapter.setCurrentIconpack(mCurrentIconpack);
                mAdapter.notifyDataSetChanged();
            } catch (RemoteException e) {
                Logger.logError(TAG, e.getMessage(), e);
            }
        }
    }

	@Override
	public void onUninstallClick(String pkg) {
		startUninstall(pkg);
	}

	@Override
	public void onApplyClick(String pkg) {
		applyTheme(pkg);
	}

	private void applyTheme(final String pkg) {
		// startHome runs right away in both branches; when the service is unbound, the update is
		// sent later from the bind callback. The host must be an InstalledThemeActivity.
		if (mServiceProxy != null) {
			try {
				mServiceProxy.updateEntry(pkg, pkg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {// not bind, bind first
			final ServiceConnector connector = ServiceConnector.getIns(LauncherApp.getInstance());
			connector.bind(new ServiceConnector.BindCallback() {

				@Override
				public void onBindSuccess() {
					RemoteLauncher proxy = connector.getService();
					try {
						proxy.updateEntry(pkg, pkg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
		}
        ((InstalledThemeActivity)getActivity()).startHome();
	}

	private void startUninstall(String pkg) {
		// ACTION_DELETE with a package: URI opens the system uninstall prompt; any failure to
		// start it is logged instead of thrown.
		Uri packageUri = Uri.parse("package:" + pkg);
		Intent uninstalIntent = new Intent(Intent.ACTION_DELETE, packageUri);
		uninstalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(uninstalIntent);
		} catch (Exception e) {
			Logger.logError(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Valid only after onStart has created the adapter.
	 */
	public void notifyAdapter() {
		mAdapter.notifyDataSetChanged();
	}

}
