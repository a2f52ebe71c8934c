/*
 * Hosts the theme store screen, where a navigation drawer picks one of three pages (themes,
 * wallpaper, icons), each a ThemeMainFragment made by a FragmentPagerAdapter and placed into the
 * main_container FrameLayout by calling the adapter directly. Launch intents carry a "to" code
 * that initData maps to a drawer position and a sub-tab; refresh then selects that drawer item,
 * and the drawer callback posts switchFragment. At the same time the activity binds the theme
 * service, and once bound it passes the service proxy to the shared ApkThemeLoader. onLoadFinish
 * sets isLoadApkFinish under mApkLoadLocker and wakes any threads waiting on it. onActivityResult
 * runs the chain from gallery pick to crop to wallpaper details.
 */
package app.selravio.launcher.theme.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.apk.ThemeSettings;
import app.selravio.launcher.theme.service.ApkThemeLoader;
import app.selravio.launcher.theme.service.ServiceConnector;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.ActivityInitHelper;
import unnamed.SessionTracker;
import unnamed.LifecycleTracker;
import android.support.v4.app.FragmentPagerAdapter;
import unnamed.RemoteLauncher;
import unnamed.PrimeAppChecker;
import unnamed.Analytics;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.ScreenUtils;

/**
 * Theme main Activity
 */
public class ThemeActivity extends FragmentActivity implements ApkThemeLoader.ApkThemeLoaderListener,
        ServiceConnector.BindCallback,
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    private static final String TAG = "ThemeActivity";

    /**
     * FROM is the extra key for the caller; FROM_LAUNCHER makes startHome just finish, and
     * FROM_NOTIFICATION triggers a notification-click analytics event in initData.
     */
    public static final String FROM = "from";
    public static final String FROM_LAUNCHER = "launcher";
    public static final String FROM_NOTIFICATION = "notification";

    /**
     * TO is the int extra key holding one of the TO_ constants below; a missing or unknown value
     * is handled like TO_NONE.
     */
    public static final String TO = "to";

    public static final int TO_NONE = 0;

    public static final int TO_THEME_FEATURED = 1;

    public static final int TO_THEME_HOT = 2;

    public static final int TO_THEME_NEW = 3;

    public static final int TO_ICON_ALL = 4;

    public static final int TO_ICON_HOT = 5;

    public static final int TO_WALLPAPER_ALBUM = 6;

    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult; a result for
     * REQUEST_START_THEME_ACTIVITY closes this activity.
     */
    public static final int REQUEST_START_THEME_ACTIVITY = 2;
    public static final int REQUEST_LOCAL_WALLPAPER = 3;
    public static final int REQUEST_WALLPAPER_CROP = 4;
    public static final int RESULT_FROM_THEME = 5;

    /**
     * Stays -1 until initData sets a page index 0 to 2; onNavigationDrawerItemSelected later
     * overwrites it with the position the drawer reports.
     */
    private int mCurrentPosition = -1;

    private NavigationDrawerFragment mNavigationDrawerFragment;

    public ServiceConnector mSConnector;

    public RemoteLauncher mServiceProxy;

    private String mFrom;

    private ThemeMainFragment mThemeMainFragment;
    private FragmentPagerAdapter mainAdapter;
    private FrameLayout mContainer;

    public ApkThemeLoader mApkThemeLoader;
    private ThemeConfig mConfig;

    /**
     * Guarded by mApkLoadLocker: onResume resets it to false before a reload, and onLoadFinish
     * sets it true and calls notifyAll so threads waiting on the lock can continue.
     */
    public boolean isLoadApkFinish;
    public Object mApkLoadLocker = new Object();

    private int mTo;
    /**
     * Sub-tab index handed to each newly created ThemeMainFragment; fragments that already exist
     * keep the sub-tab they were built with.
     */
    private int mSubTo;

    /**
     * Temp JPEG in the external cache that the crop activity writes to (or the picked image is
     * copied into); its path goes to WallpaperDetailsActivity.
     */
    private File mFileCrop;

    /**
     * True only while the first onCreate runs, so the first drawer selection switches pages with
     * no delay.
     */
    private boolean isFirstCreate = true;
    private boolean mIsDestroyed = false;

    /**
     * Launch the theme page.
     *
     * @param context Current Context
     * @param from    Which page start this page
     * @param to      Which page to open, one of the TO_ constants
     */
    public static void naviTo(Context context, String from, int to) {
        // The extras written here are read back by initData, both on first creation and through
        // onNewIntent.
        Intent intent = new Intent(context, ThemeActivity.class);
        intent.putExtra(FROM, from);
        intent.putExtra(TO, to);
        context.startActivity(intent);
    }

    /**
     * Set in onCreate and cleared by the first onResume, so the resume right after creation skips
     * the reload; onBindSuccess does the first load instead.
     */
    private boolean isFromCreate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityInitHelper.init(this);
        isFromCreate = true;
        Logger.logTagged(TAG, "onCreate");
        // analytics
        Analytics.setScreenName("theme");
        Analytics.sendScreenView("enter_theme");

        setContentView(R.layout.theme_activity);

        mConfig = ThemeConfig.getIns(getApplication());

        //Initialize left navigation drawer
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // Loader and connector are app-wide singletons; this activity registers as listener and
        // removes itself in onDestroy.
        mApkThemeLoader = ApkThemeLoader.getIns(LauncherApp.getInstance());
        mApkThemeLoader.setApkThemeListener(this);

        mSConnector = ServiceConnector.getIns(LauncherApp.getInstance());

        //Bind the theme service
        mSConnector.bind(this);

        initData();

        //select the drawer page requested by the intent
        refresh();

        PrimeAppChecker.getInstance().checkPrimeInstalled();

        //Initialize completion
        isFirstCreate = false;
        mIsDestroyed = false;
    }

    /**
     * Maps the launch code to a drawer page and sub-tab, e.g. TO_ICON_HOT (5) gives page 2 and
     * sub-tab 1, and a missing extra gives page 0 and sub-tab 3, the same as TO_THEME_NEW.
     */
    private void initData() {
        Intent data = getIntent();
        if (null != data) {
            mFrom = data.getStringExtra(FROM);
            mTo = data.getIntExtra(TO, TO_NONE);

            // Drawer positions: 0 themes, 1 wallpaper, 2 icons
            switch (mTo) {
                case TO_THEME_FEATURED:
                    mCurrentPosition = 0;
                    mSubTo = 1;
                    break;
                case TO_THEME_HOT:
                    mCurrentPosition = 0;
                    mSubTo = 2;
                    break;
                case TO_THEME_NEW:
                    mCurrentPosition = 0;
                    mSubTo = 3;
                    break;
                case TO_ICON_ALL:
                    mCurrentPosition = 2;
                    mSubTo = 0;
                    break;
                case TO_ICON_HOT:
                    mCurrentPosition = 2;
                    mSubTo = 1;
                    break;
                case TO_WALLPAPER_ALBUM:
                    mCurrentPosition = 1;
                    mSubTo = 1;
                    break;
                case TO_NONE:
                default:
                    mCurrentPosition = 0;
                    mSubTo = 3;
                    break;
            }

            Logger.logTagged(
                    TAG,
                    "onCreate form:"
                            + mFrom
                            + " to:"
                            + mTo
                            + " subto:"
                            + mSubTo);

            if (FROM_NOTIFICATION.equals(mFrom)) {
                Analytics.sendScreen("act_click_new_theme_notify", false);
            }
        }

        // The container lookup and the adapter are created only once, so later calls from
        // onNewIntent reuse them.
        if (null == mContainer) {
            mContainer = (FrameLayout) findViewById(R.id.main_container);
        }
        initAdapter();


    }

    private void initAdapter() {
        if (null == mainAdapter) {
            mainAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

                @Override
                public Fragment getItem(int position) {
                    // FragmentPagerAdapter calls getItem only when no fragment for this position
                    // is already in the fragment manager, so mSubTo reaches newly built pages
                    // only.
                    return ThemeMainFragment.newInstance(position, mSubTo, ThemeHelper.getThemePostid(position));
                }

                @Override
                public int getCount() {
                    // One page per drawer entry, so the page count follows
                    // NavigationDrawerFragment.mItemsText.
                    return NavigationDrawerFragment.mItemsText.length;
                }

            };
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets initData read the new extras rather than the ones from
        // the first launch.
        setIntent(intent);
        initData();
        refresh();
        PrimeAppChecker.getInstance().checkPrimeInstalled();
    }

    private void refresh() {
        // Drawer rows include header rows, so the page index is offset, e.g. with one header, page
        // 2 selects row 3.
        int size = mNavigationDrawerFragment.getHeaderCount();

        mNavigationDrawerFragment.selectItem(mCurrentPosition + size);
    }

    @Override
    public void onNavigationDrawerItemSelected(final int position) {
        Logger.logTagged(TAG, "position:" + position);
        mCurrentPosition = position;
        // Switching runs on the main thread, with no delay during the first onCreate and 100 ms
        // afterwards.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                switchFragment(position);
            }
        }, isFirstCreate ? 0 : 100);
    }

    private void switchFragment(int position) {
        Logger.logTagged(TAG, "switchFragment position:" + position);
        // instantiateItem returns the existing fragment for this position or creates one through
        // getItem, adding it in a pending transaction that finishUpdate commits.
        mThemeMainFragment = (ThemeMainFragment) mainAdapter.instantiateItem(mContainer, position);

        // The fragment transaction is committed only while the activity is still alive.
        if (!isFinishing() && !mIsDestroyed) {
            // Makes this fragment the primary one, which clears the visibility flags of the
            // previous primary fragment; FragmentPagerAdapter ignores the position argument here.
            mainAdapter.setPrimaryItem(mContainer, 0, mThemeMainFragment);
            mainAdapter.finishUpdate(mContainer);

            if (position == 0) {
                Analytics.sendScreenView("act_theme_drawer_themes");

            } else if (position == 1) {
                Analytics.sendScreenView("act_theme_drawer_wallpaper");

            } else if (position == 2) {
                Analytics.sendScreenView("act_theme_drawer_icons");
            }
        }
    }



    @Override
    public void onResume() {
        Logger.logTagged(TAG, "onResume()");
        super.onResume();
        SessionTracker.onResume(this);
        LifecycleTracker.onActivityResumed(this);
        LifecycleTracker.setActive(true);

        // On later resumes, theme data is reloaded only if the service is already bound; before
        // binding, onBindSuccess will load it.
        if (!isFromCreate) {
            if (null != mServiceProxy) {
                isLoadApkFinish = false;
                mApkThemeLoader.loadThemeData(mServiceProxy);
            }
        }
        isFromCreate = false;

        Analytics.sendScreenView("act_open_theme");
    }

    @Override
    public void onPause() {
        super.onPause();
        SessionTracker.onPause(this);
        LifecycleTracker.onActivityPaused(this);
    }

    public void onClickMenu(View v) {
        mNavigationDrawerFragment.openDrawer();
    }

    public String getFrom() {
        return mFrom;
    }

    public void onClickInstalled(View v) {
        // Opens the installed list as type 0 for themes and type 1 for icons; on the wallpaper
        // page nothing opens, but the analytics event is still sent.
        if (mCurrentPosition == 0) {
            InstalledThemeActivity.startInstalledThemeActivity(this, mFrom, 0);
        } else if (mCurrentPosition == 2) {
            InstalledThemeActivity.startInstalledThemeActivity(this, mFrom, 1);
        }

        Analytics.sendScreenView("act_open_installed_theme");
    }

    public void onClickSearch(View v) {
        startActivity(new Intent(this, ThemeSearchActivity.class));

        Analytics.sendScreen("act_open_search_theme", false);

        // Relies on switchFragment having set mThemeMainFragment; the search dot is also turned
        // off in the saved settings so it stays hidden.
        mThemeMainFragment.hideSearchDot();
        ThemeSettings.getIns().setShowThemeTitleSearchBtnDot(false);
    }

    public void onClickLocalWallpaper(View v) {
        // Opens a gallery picker for external images; the result comes back under
        // REQUEST_LOCAL_WALLPAPER.
        startActivityForResult(new Intent("android.intent.action.PICK",
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_LOCAL_WALLPAPER);

        Analytics.sendScreen("act_open_system_gallery", false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logTagged(TAG, "requestCode:" + requestCode + ", resultCode:" + resultCode);
        switch (requestCode) {
            case REQUEST_START_THEME_ACTIVITY:
                finish();
                break;
            case REQUEST_LOCAL_WALLPAPER:
                if (data == null || data.getData() == null) {
                    return;
                }

                Intent picture = new Intent();
                Uri data2 = data.getData();
                // A content Uri is resolved to a file path through the MediaStore DATA column; any
                // other scheme uses the returned intent as is.
                if ("content".equals(data2.getScheme())) {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(data2, filePathColumn, null, null, null);
                    if (null != cursor && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        if (!TextUtils.isEmpty(picturePath)) {
                            picture.setData(Uri.fromFile(new File(picturePath)));
                        }
                    }
                    if (null != cursor) {
                        cursor.close();
                    }
                } else {
                    picture = data;
                }

                // Stops when no file path could be resolved, for example when the DATA column is
                // empty.
                if (picture.getData() == null) {
                    return;
                }

                // The crop request uses the original picked Uri; aspect ratio and output size both
                // equal the real screen size, e.g. 1080 by 1920 for a full HD screen.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(data2, "image/*");
                intent.putExtra("aspectX", ScreenUtils.getRealScreenWidth(this));
                intent.putExtra("aspectY", ScreenUtils.getRealScreenHeight(this));
                intent.putExtra("outputX", ScreenUtils.getRealScreenWidth(this));
                intent.putExtra("outputY", ScreenUtils.getRealScreenHeight(this));
                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeeded", true);
                intent.putExtra("return-data", false);

                try {
                    // Without a temp file there is nowhere to write the crop, so the flow stops
                    // here.
                    mFileCrop = File.createTempFile("crop_", ".jpg", getExternalCacheDir());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileCrop));
                } catch (IOException e1) {
                    Logger.logTaggedError(TAG, "onActivityResult", e1);
                    return;
                }

                // Set when no crop activity exists and the picture was copied as is
                boolean finished = false;
                try {
                    List<ResolveInfo> resInfoList =
                            getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    // Pins the first matching activity so the crop opens without a chooser; with
                    // no match, the start throws ActivityNotFoundException.
                    if (resInfoList.size() > 0) {
                        ActivityInfo activityInfo = resInfoList.get(0).activityInfo;
                        intent.setClassName(activityInfo.packageName, activityInfo.name);
                    }
                    startActivityForResult(intent, REQUEST_WALLPAPER_CROP);
                } catch (ActivityNotFoundException e) {
                    Logger.logTaggedError(TAG, "onActivityResult", e);
                    try {
                        // Reached only when no activity handles the crop action: the picked file
                        // is copied as is into the temp file, using the resolved picture Uri's path.
                        FileUtils.copyFile(new File(picture.getData().getPath()), mFileCrop);
                        finished = true;
                    } catch (IOException e1) {
                        Logger.logTaggedError(TAG, "onActivityResult", e1);
                    }
                }
                // Set only by the copy fallback; in that case the resultCode checked here is the
                // one from the gallery pick.
                if (finished) {
                    if (resultCode == RESULT_OK && mFileCrop != null) {
                        intent = new Intent(this, WallpaperDetailsActivity.class);
                        intent.putExtra("path", mFileCrop.getAbsolutePath());
                        startActivity(intent);
                    }
                }
                break;
            case REQUEST_WALLPAPER_CROP:
                // The crop activity has written mFileCrop, so the details screen opens on that
                // file.
                if (resultCode == RESULT_OK && mFileCrop != null) {
                    Intent intent2 = new Intent(this, WallpaperDetailsActivity.class);
                    intent2.putExtra("path", mFileCrop.getAbsolutePath());
                    startActivity(intent2);
                }
                break;
        }
    }

    // ----------Callback-------------//
    @Override
    public void onLoadFinish() {
        Logger.logTagged(TAG, "onLoadFinish");
        // The flag is set inside the lock before notifyAll so that waiting threads see true once
        // they wake.
        synchronized (mApkLoadLocker) {
            isLoadApkFinish = true;
            mApkLoadLocker.notifyAll();
        }
    }

    @Override
    public void onLoadUpdate() {
    }

    @Override
    public void onBindSuccess() {
        Logger.logTagged(TAG, "onBindSuccess");
        // The proxy is stored so later onResume calls can reload data without waiting for another
        // bind.
        mServiceProxy = mSConnector.getService();
        mApkThemeLoader.loadThemeData(mServiceProxy);
    }

    @Override
    public void onDestroy() {
        // Unbinds and removes the listener before super.onDestroy so the shared singletons stop
        // calling back into this activity.
        mSConnector.unbind();
        mApkThemeLoader.removeApkThemeLoaderListener(this);
        super.onDestroy();
        mIsDestroyed = true;
    }

    /**
     * When opened from the launcher, finishing returns to it; otherwise the launcher's main action
     * is started explicitly in its own package before finishing.
     */
    public void startHome() {
        if (FROM_LAUNCHER.equals(mFrom)) {
            finish();
        } else {
            Intent i = new Intent("app.selravio.launcher.action.MAIN");
            i.setPackage("app.selravio.launcher");
            startActivity(i);
            finish();
        }
    }
}
