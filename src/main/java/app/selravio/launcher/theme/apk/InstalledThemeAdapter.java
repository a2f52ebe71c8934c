/*
 * Binds installed theme packages to grid cells and handles taps on them. The activity pushes the
 * package lists, the current session package and the preview bitmaps in through setters.
 * getBucketElement reads these by position to set the new and selected marks, the preview image
 * and the button label. A preview tap opens the theme, either as a loaded plugin or through the
 * theme apply screen. A button tap either uninstalls the theme (delete mode) or applies it through
 * the remote launcher service. One handler serves both apply, which it retries until the service
 * binds, and showProgressDialog, whose dialog it closes before going home.
 */
package app.selravio.launcher.theme.apk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.service.ApkThemeLoader;
import app.selravio.launcher.theme.service.ServiceConnector;
import app.selravio.launcher.theme.ui.InstalledThemeActivity;

import com.ryg.dynamicload.internal.DLIntent;

import java.util.List;

import unnamed.ActivityStartUtils;
import unnamed.Analytics;
import unnamed.BitmapUtils;
import unnamed.Logger;
import unnamed.PluginManager;
import unnamed.RemoteLauncher;

public class InstalledThemeAdapter extends BucketListAdapter<String> {
    private static final String TAG = "InstalledThemeAdapter";
    private static final boolean DEG = false;
    private InstalledThemeActivity mActivity;
    private LayoutInflater mInflater = null;
    private SparseArray<ViewHolder> mViewHolders;
    private ServiceConnector mServiceConnector;
    private static final int MSG_FINISH = 1;
    private ProgressDialog mDialog;
    private static final int MSG_DELAY_APPLY = 2;

    /**
     * The context must be an InstalledThemeActivity or the cast throws ClassCastException. The
     * adapter later reads that activity's delete toggle and from value, and calls its home
     * navigation. The service connector is obtained with the application instance, not the
     * activity.
     */
    public InstalledThemeAdapter(Activity context, List<String> items, Integer colCount) {
        super(context, items, colCount);

        mActivity = (InstalledThemeActivity) context;
        mInflater = LayoutInflater.from(mActivity);
        mViewHolders = new SparseArray<ViewHolder>();
        mServiceConnector = ServiceConnector.getIns(LauncherApp.getInstance());
    }

    /**
     * sessionId is kept as the current theme package and is compared with each row's package to
     * show the selected mark. The lists are kept by reference, not copied, so the caller's later
     * changes show on the next redraw. These lists must be set before the adapter renders, because
     * rows index mAllThemePkgList directly.
     */
    public void setNewInstalledPkgs(List<String> allInstallePkgs, List<String> newInstaPkgs,
            List<String> paidApps, String sessionId) {
        mCurrentThemePkg = sessionId;
        mAllThemePkgList = allInstallePkgs;
        mNewInstalledThemes = newInstaPkgs;
        mPaidThemePkgList = paidApps;
    }

    private String mCurrentThemePkg;
    private List<String> mAllThemePkgList;
    private List<String> mNewInstalledThemes;
    private List<String> mPaidThemePkgList;
    private List<Bitmap> mThemeBitmapList;

    public void setPreviewBitmaps(List<Bitmap> themeBitmapList) {
        mThemeBitmapList = themeBitmapList;
    }

    @Override
    protected View getBucketElement(int position, String element, View convertView) {
        ViewHolder holder = null;
        // A new cell is inflated and its child views are cached in a ViewHolder set as the view's
        // tag. Recycled views reuse that holder, so findViewById runs once per cell.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.theme_item, null);
            holder = new ViewHolder();
            holder.preview = (ImageView) convertView.findViewById(R.id.preview_img);
            holder.sign = (ImageView) convertView.findViewById(R.id.sign);
            holder.selectedSign = (ImageView) convertView.findViewById(R.id.selected_sign);
            holder.operate = (Button) convertView.findViewById(R.id.operate_btn);
            holder.paidSign = (ImageView) convertView.findViewById(R.id.paid_sign);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (mViewHolders.get(position) == null) {
            mViewHolders.append(position, holder);
        }

        // The package is read from mAllThemePkgList by position, so position must lie inside that
        // list.
        String packageName = mAllThemePkgList.get(position);
        if (mNewInstalledThemes != null && mNewInstalledThemes.contains(packageName)) {
            holder.sign.setVisibility(View.VISIBLE);
            holder.sign.setBackgroundResource(R.drawable.theme_new);

        } else {
            holder.sign.setVisibility(View.GONE);
        }

        // The isEmpty guard means that with no current session, no row is marked selected.
        if (!TextUtils.isEmpty(mCurrentThemePkg)
                && mCurrentThemePkg.equals(mAllThemePkgList.get(position))) {
            holder.selectedSign.setVisibility(View.VISIBLE);
        } else {
            holder.selectedSign.setVisibility(View.GONE);
        }
        // Previews are matched to packages by index. An invalid bitmap clears the image, while a
        // missing or short list leaves the preview untouched, so a recycled cell keeps its
        // previous image.
        if (mThemeBitmapList != null && mThemeBitmapList.size() > position) {
            Bitmap bitmap = mThemeBitmapList.get(position);
            if (BitmapUtils.isBitmapValid(bitmap)) {
                holder.preview.setImageBitmap(bitmap);
            } else {
                holder.preview.setImageBitmap(null);
            }
        }
        holder.preview.setOnClickListener(mPreviewOnClickListener);
        holder.preview.setTag(position);
        // Delete mode is the selected state of the activity's delete view. Row 0 always shows
        // Apply, so the first package in the list is never offered for uninstall here.
        if (mActivity.mImgDeleteView.isSelected() && position != 0) {
            holder.operate.setText(R.string.btn_delete);
        } else {
            holder.operate.setText(R.string.btn_apply);
        }
        holder.operate.setOnClickListener(mApplyOnClickListener);
        // Both listeners are shared by all rows and find their package through the position stored
        // in the view's tag.
        holder.operate.setTag(position);
        return convertView;
    }

    View.OnClickListener mPreviewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();

            final PluginManager pm = PluginManager.getInstance(mActivity);
            String packageName = mAllThemePkgList.get(pos);
            // Tells broadcast receivers that a newly installed theme was opened, passing its
            // package under the "pkg" extra.
            if (mNewInstalledThemes.contains(packageName)) {
                sendNewInstalledThemeApplyedBroadcast(packageName);
            }

            // A theme loaded as a plugin is started in-process through the first activity its
            // package declares. Otherwise the theme apply screen opens, given the package and the
            // activity's from value.
            if (pm.isPluginInstalled(packageName)) {
                String activityName = pm.getPlugin(packageName).packageInfo.activities[0].name;
                String mainActivityName = activityName;
                DLIntent intent = new DLIntent(packageName, mainActivityName);
                pm.launchPlugin(mActivity, intent);
            } else {
                String from = mActivity.getFrom();
                ActivityStartUtils.openThemeApply(mActivity, mAllThemePkgList.get(pos),
                        from);
            }
            Analytics.sendThrottledScreen("act_lmt_click_theme_installed_item");
        }
    };

    /**
     * set theme(open ),It may be uninstall theme
     */
    View.OnClickListener mApplyOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();

            String packageName = mAllThemePkgList.get(position);

            // When the service is bound, the theme in use (its session id equals this package) is
            // refused with a toast. When the service is unbound, the uninstall proceeds without
            // that check. A RemoteException only prints a trace.
            if (mActivity.mImgDeleteView.isSelected() && position != 0) {
                RemoteLauncher rlauncher = mServiceConnector.getService();
                if (rlauncher != null) {
                    try {
                        if (rlauncher.getSessionId().equals(packageName)) {
                            Toast.makeText(mActivity, R.string.theme_is_using,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            startUninstall(packageName);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    startUninstall(packageName);
                }
            } else {
                String pkg = mAllThemePkgList.get(position);
                if (mNewInstalledThemes.contains(pkg)) {
                    sendNewInstalledThemeApplyedBroadcast(pkg);
                }
                apply(pkg);
                Analytics.sendThrottledScreen("act_lmt_click_theme_installed_item_apply");
            }
        }
    };

    /**
     * Asks the system uninstaller to remove the package through an ACTION_DELETE intent with a
     * package: URI. Any exception from startActivity is swallowed, so the screen stays as it was.
     */
    private void startUninstall(String packageName) {
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mActivity.startActivity(uninstallIntent);
        } catch (Exception e) {
        }
    }

    private void sendNewInstalledThemeApplyedBroadcast(String packageName) {
        Intent intent = new Intent("app.selravio.launcher.theme.apk_action.OPENED");
        intent.putExtra("pkg", packageName);
        mActivity.sendBroadcast(intent);
    }

    class ViewHolder {
        ImageView preview;
        ImageView sign;
        ImageView selectedSign;
        Button operate;
        ImageView paidSign;
    }

    /**
     * Returns true when the package has a matching live wallpaper. If that wallpaper is already
     * active, it only goes home. Otherwise it opens the system live wallpaper change screen preset
     * to that component, using request code 1. It returns false with no side effects when there is
     * no match.
     */
    private boolean applyLiveWallPaper(String packageName) {
        ApkThemeLoader themeLoader = ApkThemeLoader.getIns(LauncherApp.getInstance());
        WallpaperInfo info = themeLoader.getMatchedWallpaperInfo(packageName);
        if (info != null) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(mActivity);
            WallpaperInfo installedInfo = wallpaperManager.getWallpaperInfo();
            if (installedInfo != null && packageName.equals(installedInfo.getPackageName())) {
                mActivity.startHome();
                Logger.logTagged(TAG, "return");
                return true;
            }
            Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
            intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                    info.getComponent());
            // The activity is notified before the picker starts.
            mActivity.onLiveWallpaperPickerLaunch();

            ActivityStartUtils.startActivitySafely(mActivity, intent, 1);
            return true;
        }
        return false;
    }

    /**
     * While the launcher service is unbound and the activity is not finishing, this re-posts
     * itself every 150 ms. Once bound, it launches the theme and returns home.
     */
    private void apply(String packageName) {
        try {
            RemoteLauncher rlauncher = mServiceConnector.getService();
            if (rlauncher == null) {
                if (mActivity.isFinishing()) {
                    return;
                }
                // Service not bound yet, retry shortly
                Message msg = mHanler.obtainMessage(MSG_DELAY_APPLY);
                msg.obj = packageName;
                mHanler.sendMessageDelayed(msg, 150);
                return;
            }
            // The remote launcher switches to the theme package, and then the activity returns
            // home.
            rlauncher.launchApp(packageName);
            mActivity.startHome();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that
     * constructs the adapter, and both message kinds run there.
     */
    private Handler mHanler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted 1500 ms after showProgressDialog. It dismisses the dialog if it is still
                // showing and then goes home.
                case MSG_FINISH:
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    mActivity.startHome();
                    break;
                // The package travels in obj. Re-entering apply either launches it or posts this
                // message again after 150 ms.
                case MSG_DELAY_APPLY:
                    String packageName = (String) msg.obj;
                    apply(packageName);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The dialog is kept in mDialog for the handler, and the return home is scheduled for 1.5 s
     * later whatever the apply outcome.
     */
    public void showProgressDialog() {
        mDialog = ProgressDialog.show(mActivity, mActivity.getString(R.string.theme_apply_title),
                mActivity.getString(R.string.theme_applying));
        mHanler.sendEmptyMessageDelayed(MSG_FINISH, 1500);
    }

}
