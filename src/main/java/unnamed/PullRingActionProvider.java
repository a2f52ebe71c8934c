/*
 * Builds, saves and restores the ordered list of pull-ring actions. buildPullRingActions puts
 * together a default list: a shortcut to ThemesActivity, up to two installed apps from a fixed
 * package list, and fixed entries of types 4, 1 and 3. It then saves the list. loadSavedActions
 * rebuilds the list from preferences, and because the saved form is an unordered set of strings,
 * sortActions restores a fixed order afterward. Both builders fill and return the same shared
 * list, so callers hold a live reference that later loads change.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.selravio.launcher.R;
import app.selravio.launcher.widgetdiy.ThemesActivity;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PullRingActionProvider {
    private static final String TAG = "uf";
    private static PullRingActionProvider instance = null;
    /**
     * Stock platform packages come first, then vendor variants and popular third-party apps, in
     * the order the constructor adds them to the candidate list.
     */
    private final String deskClockPackage = "com.android.deskclock";
    private final String cameraPackage = "com.android.camera";
    private final String calendarPackage = "com.android.calendar";
    private final String calculatorPackage = "com.android.calculator2";
    private final String emailPackage = "com.android.email";
    private final String galleryPackage = "com.android.gallery3d";
    private final String settingsPackage = "com.android.settings";
    private final String mmsPackage = "com.android.mms";
    private final String contactsPackage = "com.android.contacts";

    private final String twitterPackage = "com.twitter.android";
    private final String instagramPackage = "com.instagram.android";
    private final String whatsappPackage = "com.whatsapp";
    private final String facebookPackage = "com.facebook.katana";
    private final String skypePackage = "com.skype.polaris";
    private final String youtubePackage = "com.google.android.youtube";
    private final String pinterestPackage = "com.pinterest";

    private final String samsungClockPackage = "com.sec.android.app.clockpackage";
    private final String samsungCameraPackage = "com.sec.android.app.camera";
    private final String samsungPopupCalculatorPackage = "com.sec.android.app.popupcalculator";
    private final String samsungGalleryPackage = "com.sec.android.gallery3d";

    /**
     * Shared list that is filled, reordered and returned in place by the methods below.
     */
    private List<PullRingActionInfo> actions = new ArrayList<>();
    /**
     * Candidates are tried in order, and only the first two with a launch intent become actions.
     */
    private List<String> defaultPackages = new ArrayList<>();

    private PullRingActionProvider() {
        defaultPackages.add(deskClockPackage);
        defaultPackages.add(cameraPackage);
        defaultPackages.add(calendarPackage);
        defaultPackages.add(calculatorPackage);
        defaultPackages.add(emailPackage);
        defaultPackages.add(galleryPackage);
        defaultPackages.add(settingsPackage);
        defaultPackages.add(mmsPackage);
        defaultPackages.add(contactsPackage);
        defaultPackages.add(samsungClockPackage);
        defaultPackages.add(samsungCameraPackage);
        defaultPackages.add(samsungPopupCalculatorPackage);
        defaultPackages.add(samsungGalleryPackage);

        defaultPackages.add(twitterPackage);
        defaultPackages.add(instagramPackage);
        defaultPackages.add(whatsappPackage);
        defaultPackages.add(facebookPackage);
        defaultPackages.add(skypePackage);
        defaultPackages.add(youtubePackage);
        defaultPackages.add(pinterestPackage);
    }

    public static PullRingActionProvider getInstance() {
        if (instance == null) {
            synchronized (PullRingActionProvider.class) {
                if (instance == null) {
                    instance = new PullRingActionProvider();
                }
            }
        }
        return instance;
    }

    public List<PullRingActionInfo> buildPullRingActions(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        // The list is built only when it is empty; otherwise the existing list is returned
        // unchanged and nothing is saved.
        if (actions.size() <= 0) {
            addThemesAction(ctx);

            int count = 0;
            for (int i = 0; i < defaultPackages.size() && count < 2; i++) {
                Intent intent = pm.getLaunchIntentForPackage(defaultPackages.get(i));
                if (intent != null) {
                    PullRingActionInfo iconInfo = new PullRingActionInfo();
                    ComponentName cn = intent.getComponent();
                    String pkgName = cn.getPackageName();
                    iconInfo.setPkgName(pkgName);
                    // A fresh launcher intent carrying only the component gives the same URI
                    // string each time for the same app when it is saved.
                    iconInfo.setIntent(new Intent().setAction(Intent.ACTION_MAIN)
                            .addCategory(Intent.CATEGORY_LAUNCHER)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                            .setComponent(intent.getComponent()));
                    iconInfo.setType(2);
                    actions.add(iconInfo);
                    count++;
                }
            }

            // The index inserts assume at least one earlier entry. With the themes shortcut and
            // two apps the result is themes, type 4, type 1, app1, app2, then type 3 at the end.
            PullRingActionInfo gameIconInfo = new PullRingActionInfo();
            gameIconInfo.setType(4);
            actions.add(1, gameIconInfo);

            PullRingActionInfo ramBoostIcon = new PullRingActionInfo();
            ramBoostIcon.setType(1);
            actions.add(2, ramBoostIcon);

            PullRingActionInfo actionChangeIcon = new PullRingActionInfo();
            actionChangeIcon.setType(3);
            actions.add(actionChangeIcon);

            saveActions(ctx, actions);
        }

        return actions;
    }

    private void addThemesAction(Context ctx) {
        ComponentName cn = new ComponentName(ctx, ThemesActivity.class);
        AppInfo2 info = new AppInfo2();
        info.componentName = cn;
        AppInfo2 appInfo2 = InfoListHelper.resolveAppInfo(info);
        PullRingActionInfo iconInfo = new PullRingActionInfo();
        iconInfo.setType(2);
        // The themes entry is added only when resolving gives an intent, and it always goes to the
        // front.
        if (appInfo2.intent != null) {
            iconInfo.setPkgName(appInfo2.intent.getComponent().getPackageName());
            iconInfo.setIntent(appInfo2.intent);
            actions.add(0, iconInfo);
        }
    }

    public List<PullRingActionInfo> loadSavedActions(Context ctx) {
        Set<String> set = CommonPrefs.getToolKitActionIconList(ctx);
        // With nothing saved this falls back to the default build, which does nothing if the list
        // already has entries.
        if (set.size() <= 0) {
            buildPullRingActions(ctx);
        } else {
            PullRingActionInfo addIcon = null;
            actions.clear();
            for (String s : CommonPrefs.getToolKitActionIconList(ctx)) {
                // Fixed entries are recognized by comparing against localized resource strings;
                // any other string is parsed as an intent URI.
                if (TextUtils.equals(s, ctx.getString(R.string.ram_boost))) {
                    PullRingActionInfo info = new PullRingActionInfo();
                    info.setType(1);
                    actions.add(info);
                } else if (TextUtils.equals(s, ctx.getString(R.string.game_label))) {
                    PullRingActionInfo gameIcon = new PullRingActionInfo();
                    gameIcon.setType(4);
                    actions.add(gameIcon);
                } else if (TextUtils.equals(s, ctx.getString(R.string.toolkit_action_icon_add))) {
                    PullRingActionInfo tempIcon = new PullRingActionInfo();
                    tempIcon.setType(3);
                    addIcon = tempIcon;
                } else {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(s, 0);
                    } catch (URISyntaxException e) {
                        Logger.logVerbose(TAG, e.getMessage());
                    }
                    // Strings that do not parse, carry no component, or name a package that is not
                    // installed are dropped from the list, but they stay in preferences until the
                    // next save.
                    if (intent != null && intent.getComponent() != null) {
                        boolean installed = PackageUtils.isPackageInstalled(intent.getComponent().getPackageName());
                        if (installed) {
                            PullRingActionInfo info = new PullRingActionInfo();
                            info.setPkgName(intent.getComponent().getPackageName());
                            info.setIntent(intent);
                            info.setType(2);
                            actions.add(info);
                        }
                    }
                }
            }
            sortActions(ctx, actions);
            // The add entry is held back and appended after sorting, so it ends the list.
            if (addIcon != null) {
                actions.add(addIcon);
            }
        }
        return actions;
    }

    /**
     * Type 2 entries are stored as intent URIs and fixed entries as their localized label; equal
     * strings collapse in the set and other type codes are not stored.
     */
    public void saveActions(Context ctx, List<PullRingActionInfo> actions) {
        Set<String> set = new HashSet<>();
        for (PullRingActionInfo info : actions) {
            switch (info.getType()) {
                case 2:
                    set.add(info.getIntent().toUri(0));
                    break;
                case 1:
                    set.add(ctx.getString(R.string.ram_boost));
                    break;
                case 3:
                    set.add(ctx.getString(R.string.toolkit_action_icon_add));
                    break;
                case 4:
                    set.add(ctx.getString(R.string.game_label));
                    break;
            }
        }
        CommonPrefs.setToolKitActionIconList(ctx, set);
    }

    /**
     * A single pass that moves entries while walking the list. For example, boost, appX, game, own
     * shortcut becomes own shortcut, game, boost, appX. Each entry is handled by its type: the
     * shortcut to this app goes to the front, type 4 goes to index 0 or just behind that shortcut,
     * and type 1 goes just behind them.
     */
    public void sortActions(Context ctx, List<PullRingActionInfo> actions) {
        for (int i = 0; i < actions.size(); i++) {
            PullRingActionInfo info = actions.get(i);
            switch (info.getType()) {
                case 2:
                    if (TextUtils.equals(info.getPkgName(), ctx.getPackageName())) {
                        actions.remove(info);
                        actions.add(0, info);
                    }
                    break;
                case 3:
                    break;
                case 4:
                    actions.remove(info);
                    if (!TextUtils.equals(actions.get(0).getPkgName(), ctx.getPackageName())) {
                        actions.add(0, info);
                    } else {
                        actions.add(1, info);
                    }
                    break;
                case 1:
                    actions.remove(info);
                    // After type 1 is removed, this needs at least two entries left. Index 2 is
                    // used when type 4 already sits at index 1.
                    if(actions.get(1).getType() != 4) {
                        // A front entry with no package, such as the type 4 entry, keeps the first
                        // slot, and boost goes behind it.
                        if (TextUtils.isEmpty(actions.get(0).getPkgName())) {
                            actions.add(1, info);
                        } else if (!TextUtils.equals(actions.get(0).getPkgName(), ctx.getPackageName()) && actions.get(0).getType() != 4) {
                            actions.add(0, info);
                        } else {
                            actions.add(1, info);
                        }
                    } else {
                        actions.add(2, info);
                    }
                    break;
            }
        }
    }
}
