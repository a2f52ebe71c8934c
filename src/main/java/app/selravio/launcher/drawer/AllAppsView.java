/*
 * Hosts the app drawer, which switches between two layouts held in drawerType. Type 0 shows
 * DrawerAppsView, and type 1 shows the page layout containing DrawerWorkspace. The type is read
 * from LauncherPrefs on inflate. setup(launcher) must run before the search button or the
 * horizontal branch of refreshState uses the launcher. refreshApps groups visible apps into
 * SectionBucket objects keyed by first pinyin, and may add a recent bucket and choose an ad mode
 * depending on PrimeAppChecker. refreshState shows a loading dialog until setDataIsReady, then
 * updates ads and the mask for the vertical layout or rebinds the workspace for the horizontal
 * one.
 */
package app.selravio.launcher.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;
import app.selravio.launcher.datamode.LauncherModel;
import app.selravio.launcher.screen.DrawerWorkspace;
import app.selravio.launcher.view.MenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppInfo2;
import unnamed.AdConfig;
import unnamed.Analytics;
import unnamed.CommonPrefs;
import unnamed.DebugFlags;
import unnamed.InfoListHelper;
import unnamed.ItemInfo;
import unnamed.LauncherPrefs;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.PrimeAppChecker;
import unnamed.RegionUtils;
import unnamed.SectionBucket;
import unnamed.SimpleLoadingDialog;

public class AllAppsView extends LinearLayout implements View.OnClickListener{
    private static final String TAG = AllAppsView.class.getSimpleName();
    private static boolean isDebug = DebugFlags.DEBUG;

    private MenuView menuView;
    private ImageView newFeatureDot;
    private FrameLayout allAppsPageLayout;
    private DrawerAppsView drawerAppsView;
    private DrawerWorkspace drawerWorkspace;
    private DrawerCustomView drawerCustomView;
    private Launcher launcher;
    private SimpleLoadingDialog progressDialog;
    /**
     * Stays false until setDataIsReady. Until then, refreshState keeps the loading dialog up and
     * skips the vertical-drawer work.
     */
    private boolean dataReady = false;
    // 0 is the vertical drawer, 1 the horizontal one
    private int drawerType = 0;
    /**
     * Set by every refreshApps call, including the skipped horizontal one. Only setDrawerType
     * clears it, after doing a full rebuild.
     */
    private boolean needsRefresh = true;

    public AllAppsView(Context context) {
        this(context, null);
    }

    public AllAppsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ImageView searchButton = (ImageView) findViewById(R.id.search_img);
        searchButton.setOnClickListener(this);

        ImageView menuButton = (ImageView) findViewById(R.id.menu_button);
        menuButton.setOnClickListener(this);

        menuView = (MenuView) findViewById(R.id.menu);
        newFeatureDot = (ImageView) findViewById(R.id.new_feature_dot);

        drawerAppsView = (DrawerAppsView) findViewById(R.id.drawer_apps);
        allAppsPageLayout = (FrameLayout) findViewById(R.id.all_apps_page_lyt);
        drawerWorkspace = (DrawerWorkspace) findViewById(R.id.drawer_workspace);
        drawerCustomView = (DrawerCustomView) findViewById(R.id.drawer_custom_view);

        // The stored type must be read before applyDrawerType sets which layout is visible.
        drawerType = LauncherPrefs.getDrawerLayoutType(getContext());
        applyDrawerType(drawerType);
    }

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.search_img:
                if (launcher != null) {
                    launcher.openSearch();
                }
                break;
            case R.id.menu_button:
                menuView.toggleVisibility();
                break;
            default:
                break;
        }
    }

    /**
     * Must be called before any call that dereferences launcher, such as getDragController here.
     */
    public void setup(Launcher launcher) {
        this.launcher = launcher;
        drawerAppsView.setup(launcher);
        drawerWorkspace.setup(launcher.getDragController());
    }

    /**
     * Saves the hidden state of the apps the hidden-apps screen changed, and shows the drawer
     * without the hidden ones.
     */
    public void applyHiddenApps(List<? extends ItemInfo> changedApps) {
        // Each changed item is written to the database before the drawer is rebuilt from
        // InfoListHelper.
        for (ItemInfo info : changedApps) {
            LauncherModel.updateItemInDatabase(getContext(), info, "hideApps");
        }
        refreshApps();
    }

    public void refreshApps() {
        // Set before the horizontal early return, so a later switch to the vertical layout knows
        // it must rebuild.
        needsRefresh = true;
        if (drawerType == 1) {
            return;
        }

        ArrayList<AppInfo2> appInfos = InfoListHelper.getVisibleItems();
        HashMap<String, SectionBucket> sectionBucketMap = new HashMap<String, SectionBucket>();
        for (AppInfo2 info : appInfos) {
            // Apps with the same first-pinyin key share one bucket. For example, two apps whose
            // key is "C" end up in a single "C" bucket.
            String index = info.getFirstPinyin();
            Logger.logTagged(TAG, "bindDrawerApps title: " + info.title + " FirstPinyin: " + index);
            SectionBucket bucket = sectionBucketMap.get(index);
            if (bucket == null) {
                bucket = new SectionBucket();
                sectionBucketMap.put(index, bucket);
            }
            bucket.addApp(info);
        }
        // The recent bucket is added only when PrimeAppChecker reports it is not installed.
        if(!PrimeAppChecker.getInstance().isPrimeInstalled()) {
            // "\" is the index key of the recent-apps section
            ArrayList<AppInfo2> promotedInfos = InfoListHelper.getTopItems(12);
            // An empty list adds no bucket, so the index has no recent section.
            if (promotedInfos.size() > 0) {
                SectionBucket bucket = new SectionBucket();
                bucket.addApps(promotedInfos);
                sectionBucketMap.put("\"", bucket);
            }
        }
        drawerAppsView.setApps(sectionBucketMap);
        // Ads are chosen in this order: the debug flag, then the US region with US ads enabled,
        // then the India region with India ads enabled, then icon ads, and otherwise the default
        // ad. Unlike refreshState, this path does not check the network.
        if(!PrimeAppChecker.getInstance().isPrimeInstalled()){
            if(isDebug){
                drawerAppsView.showDebugAd();
            } else {
                if(RegionUtils.isUsRegion(getContext()) && AdConfig.isUsAdEnabled(getContext())) {
                    drawerAppsView.showDefaultAd();
                } else if(RegionUtils.isIndiaRegion(getContext()) && AdConfig.isInAdEnabled(getContext())){
                    drawerAppsView.showDefaultAd();
                } else if(AdConfig.isVerticalDrawerIconAds(getContext())){
                    drawerAppsView.showIconAds();
                } else {
                    drawerAppsView.showDefaultAd();
                }
            }
        }
    }

    /**
     * The drawer is shown (the launcher makes it visible when it opens).
     */
    public boolean isOpenOrOpening() {
        // Reports only the current visibility. It does not track any animation.
        return getVisibility() == VISIBLE;
    }

    public void setDataIsReady() {
        dataReady = true;
        dismissProgressDialog();
    }

    /**
     * Runs the vertical branch only once data is ready, while the horizontal branch runs
     * regardless of readiness.
     */
    public void refreshState() {
        if (!dataReady) {
            showProgressDialog();
        } else {
            dismissProgressDialog();
        }
        if (dataReady && drawerType == 0) {
            if(!PrimeAppChecker.getInstance().isPrimeInstalled()) {
                if(isDebug){
                    drawerAppsView.showDebugAd();
                } else {
                    // Without a network connection, ads are hidden before any region or config
                    // check is made.
                    if(!NetworkUtils.isNetworkAvailable(getContext())){
                        drawerAppsView.hideAds();
                    } else if(RegionUtils.isUsRegion(getContext()) && AdConfig.isUsAdEnabled(getContext())) {
                        drawerAppsView.showDefaultAd();
                    } else if(RegionUtils.isIndiaRegion(getContext()) && AdConfig.isInAdEnabled(getContext())){
                        drawerAppsView.showDefaultAd();
                    } else if(AdConfig.isVerticalDrawerIconAds(getContext())){
                        drawerAppsView.showIconAds();
                    } else {
                        drawerAppsView.showDefaultAd();
                    }
                }
                // The mask appears only on the path that shows ads. When the checker reports it
                // installed, the mask and ads are both hidden.
                drawerAppsView.showMask();
            } else {
                drawerAppsView.hideMask();
                drawerAppsView.hideAds();
            }
            // Called only for the vertical layout with data ready.
            drawerAppsView.onOpened();
        }

        if(drawerType == 1) {
            // Clears the dot preference before updateNewFeatureDot runs below, so the dot ends up
            // hidden once the horizontal drawer is shown. The bindApps call needs launcher from
            // setup.
            CommonPrefs.setChangeDrawerLayoutDot(getContext(), false);
            drawerWorkspace.bindApps(launcher, InfoListHelper.getVisibleItems());
            drawerCustomView.refresh();
        }
        updateNewFeatureDot();
    }

    public void updateNewFeatureDot() {
        if (CommonPrefs.hasChangeDrawerLayoutDot(getContext())) {
            newFeatureDot.setVisibility(View.VISIBLE);
        } else {
            newFeatureDot.setVisibility(View.GONE);
        }
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new SimpleLoadingDialog(getContext());
        }
        if (!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Only updates the field and the visibility. The new type is not written to LauncherPrefs
     * here.
     */
    public void setDrawerType(int drawerType) {
        this.drawerType = drawerType;
        applyDrawerType(drawerType);
        if(drawerType == 0){
            // The rebuild runs once per pending refresh. Otherwise the already-built list is just
            // refreshed.
            if(needsRefresh) {
                refreshApps();
                needsRefresh = false;
            } else {
                drawerAppsView.refreshView();
            }
        }
    }

    private void applyDrawerType(int drawerType) {
        if (drawerType == 0) {
            drawerAppsView.setVisibility(VISIBLE);
            allAppsPageLayout.setVisibility(View.INVISIBLE);
            // Sends an analytics screen event every time the type is applied, including on
            // inflate.
            Analytics.sendScreen("act_drawer_type_vertical", false);
        } else {
            drawerAppsView.setVisibility(INVISIBLE);
            allAppsPageLayout.setVisibility(View.VISIBLE);
            Analytics.sendScreen("act_drawer_type_horizontal", false);
        }
    }

    public boolean isMenuVisible() {
        return menuView.getVisibility() == View.VISIBLE;
    }

    public void toggleMenu() {
        menuView.toggleVisibility();
    }

    public void hideMenu() {
        menuView.hideMenu();
    }

    public void showMenu() {
        menuView.showMenu();
    }

}
