/*
 * Maps numeric postids to tab titles, to the fragment type that renders each one, and to the
 * postid lists of the theme, wallpaper and icon-pack sections. Its two filterApps overloads prune
 * theme lists in place under the class lock. One drops items whose package is installed, maintains
 * the per-postid new and clicked package sets in ThemeSettings, and returns how many items still
 * show a new mark. The other drops items reported as downloaded.
 */
package app.selravio.launcher.theme.ui;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.ThemeObj;
import app.selravio.launcher.theme.apk.ThemeSettings;
import app.selravio.launcher.theme.bean.IThemeAdInfo;
import app.selravio.launcher.theme.service.ApkThemeLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.DateUtils;
import unnamed.IconPackageLoader;
import unnamed.Logger;

public class ThemeHelper {

    private static final String TAG = ThemeHelper.class.getSimpleName();

    // postid -> tab title string resource
    public static final SparseArray<Integer> mPostids = new SparseArray<Integer>();
    static {
        // Several postids share a title: 101 and 202 use the hot title, 100 and 402 the album
        // title, 99 and 401 the category title, and 102 and 403 the new title.
        mPostids.put(100, R.string.theme_tab_album);
        mPostids.put(101, R.string.theme_tab_hot);
        mPostids.put(102, R.string.theme_tab_new);
        mPostids.put(104, R.string.theme_tab_paid);
        mPostids.put(99, R.string.theme_tab_category_list);

        mPostids.put(201, R.string.theme_tab_feature);
        mPostids.put(202, R.string.theme_tab_hot);

        mPostids.put(401, R.string.theme_tab_category_list);
        mPostids.put(402, R.string.theme_tab_album);
        mPostids.put(403, R.string.theme_tab_new);
    }

    /**
     * Unknown postids throw IllegalArgumentException, so every postid the getters below return
     * needs a case here; 104 maps to ThemeFragment just like 101 and 102.
     */
    public static Fragment createFragment(int postid){
        switch (postid) {
            case 99: {
                return CategoryListFragment.newInstance();
            }

            case 104:
            case 101:
            case 102:{
                return ThemeBaseFragment.newInstance(ThemeFragment.class, postid);
            }

            case 100: {
                return AlbumListFragment.newInstance();
            }
            case 202:
            case 201: {
                return IconPackBaseFragment.newInstance(IconPackFragment.class, postid);
            }


            case 401: {
                return WallpaperCategoryFragment.newInstance();
            }

            case 403:
                return WallpaperNewFragment.newInstance(postid);

            case 402: {
                return WallpaperAlbumFragment.newInstance();
            }


            default: {
                throw new IllegalArgumentException("wrong postid:" + postid);
            }
        }
    }

    public static int[] getThemePostid(int menuposition) {
        // Keys on the string resource at that drawer position; any resource other than the three
        // listed falls back to the theme postids.
        switch (NavigationDrawerFragment.mItemsText[menuposition]) {
            case R.string.tab_theme:
                return getThemeTitlePostid();

            case R.string.tab_wallpaper:
                return getWallpaperPostid();

            case R.string.tab_icon:
                return getIconpackPostid();
        }

        return getThemeTitlePostid();
    }

    private static int[] getThemeTitlePostid() {
        int postids[] = null;

        // Tabs appear in array order: category, album, hot, new.
        postids = new int[] { 99, 100, 101, 102};

        return postids;
    }

    private static int[] getWallpaperPostid() {
        int postids[] = null;

        // Wallpaper tabs in order: category, album, new.
        postids = new int[] { 401, 402, 403
        };

        return postids;
    }

    private static int[] getIconpackPostid() {
        int postids[] = null;

        // Icon-pack tabs in order: feature, hot.
        postids = new int[] { 201, 202
        };

        return postids;
    }

    /**
     * Static synchronized, so it shares the class lock with the other overload, and calls from
     * different threads run one at a time.
     */
    public static synchronized int filterApps(int postid, ArrayList<IThemeAdInfo> datas) {
        int nums;
        // Null or empty input returns 0 without touching any stored settings.
        if (datas == null || datas.size() == 0) {
            return 0;
        } else {
            nums = 0;
        }

        List<String> installedList = null;
        // Postids 201 and 202 compare against installed icon packs; all others compare against the
        // theme loader's list, which is cloned so the loop reads a snapshot.
        if (postid == 201 || postid == 202) {
            installedList = IconPackageLoader.getInstance(LauncherApp.getInstance()).loadThemePackages();
        } else {
            installedList = (List<String>) ApkThemeLoader.getIns(LauncherApp.getInstance()).getAllThemePkgList().clone();
        }

        Iterator<IThemeAdInfo> it = datas.iterator();
        ThemeObj.ThemeData data;
        String pkg;
        // The clicked set is read first; the stored feature packages for this postid are then
        // cleared, and the loop rebuilds them.
        Set<String> clickPs = ThemeSettings.getIns().getFeatureClickedPkgs(String.valueOf(postid));
        ThemeSettings.getIns().clearFeatureThemePkg(String.valueOf(postid));
        Set<String> newFeaturePkgs = new HashSet();

        boolean isInstalled;
        while (it.hasNext()) {
            data = (ThemeObj.ThemeData) it.next();
            pkg = data.n;
            isInstalled = false;
            // A linear scan for each item, so cost grows with the number of items times the number
            // of installed packages.
            for (String installedPkg : installedList) {
                if (pkg.equals(installedPkg)) {
                    isInstalled = true;
                    break;
                }
            }
            if (isInstalled) {
                //已安装则remove
                it.remove();
            } else {
                // A clicked package whose date, parsed as yyyy-MM-dd in GMT+8, lies at least one
                // day back leaves the clicked set, so the loop below no longer cancels its flag.
                if (DateUtils.getDaysSince(data.t, "yyyy-MM-dd", "GMT+8") > 0 && clickPs != null && clickPs.contains(pkg)) {
                    clickPs.remove(pkg);
                }
                //未安装者取cancelflag title的dot标记
                if (data.getNewFlag() == 1) {
                    if (clickPs != null) {
                        Iterator<String> clickIt = clickPs.iterator();
                        while (clickIt.hasNext()) {
                            String ps = clickIt.next();
                            if (ps.equals(pkg)) {
                                data.cancelFlag();
                                break;
                            }
                        }
                    }
                    // Counted only when no click cancelled the flag, yet every flagged package
                    // still enters newFeaturePkgs. Example: A installed, B flagged and unclicked,
                    // C flagged and clicked leave datas as [B, C], return 1 and store {B, C}.
                    if (data.getNewFlag() == 1) {
                        nums++;
                    }
                    newFeaturePkgs.add(pkg);
                }
            }
        }

        // The rebuilt set goes to the icon-pack store or the theme store, matching the installed
        // list chosen above.
        if (postid == 201 || postid == 202) {
            ThemeSettings.getIns().setNewFeatureIconpackPkgs(newFeaturePkgs, String.valueOf(postid));
        } else {
            ThemeSettings.getIns().setNewFeatureThemePkgs(newFeaturePkgs, String.valueOf(postid));
        }

        // Written back even when unchanged, so removals made by the date check are kept.
        if (clickPs != null) {
            Logger.logTagged(TAG, "clickPs:" + clickPs);
            ThemeSettings.getIns().setFeatureClickedPkgs(clickPs, String.valueOf(postid));
        }

        return nums;
    }

    /**
     * Takes the same class lock as the postid overload; datas must not be null.
     */
    public static void filterApps(ArrayList<IThemeAdInfo> datas) {
        synchronized (ThemeHelper.class) {
            Iterator<IThemeAdInfo> it = datas.iterator();
            while (it.hasNext()) {
                ThemeObj.ThemeData data = (ThemeObj.ThemeData) it.next();

                if (data.isDownLoad()) {
                    it.remove();
                }
            }
        }
    }
}
