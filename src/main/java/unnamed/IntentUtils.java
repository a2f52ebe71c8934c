/*
 * Resolves and compares Intents against the installed activities. resolveBestComponent asks the
 * PackageManager for its single best match and for the full candidate list, and returns a
 * component only when the two agree. startActivitySafely launches an intent and turns any failure
 * into a false return. compareIntents checks a pattern intent against another one field by field,
 * using findUnmatchedCategory for the category check, and returns 1 or a negative code telling
 * which field differed.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import app.selravio.launcher.LauncherApp;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class IntentUtils {

    /**
     * Despite its name, queryIter walks baseCategories. The cases: base null and query non-null
     * gives null; both null gives the empty string; only query null gives the first base category,
     * or null if base is empty. Otherwise it returns the first base category missing from query,
     * or null when all are present.
     */
    private static final String findUnmatchedCategory(Set<String> baseCategories,
            Set<String> queryCategories) {
        if (baseCategories == null && queryCategories != null)
            return null;
        if (baseCategories == null && queryCategories == null) {
            return "";
        }
        Iterator<String> queryIter = baseCategories.iterator();
        if (queryCategories == null) {
            return queryIter.hasNext() ? queryIter.next() : null;
        }
        while (queryIter.hasNext()) {
            final String category = queryIter.next();
            if (!queryCategories.contains(category)) {
                return category;
            }
        }
        return null;
    }

    /**
     * Returns the default handler only when the best match from resolveActivity also appears in
     * the queryIntentActivities list with the same activity name and application package. A best
     * match that is not itself among the queried candidates yields null, as does no match at all.
     */
    public static ComponentName resolveBestComponent(Intent queryIntent) {
        final PackageManager pm = LauncherApp.getCachedPackageManager();
        final ResolveInfo bestMatchResolveInfo = pm.resolveActivity(queryIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        final List<ResolveInfo> avaiResolveInfos = pm.queryIntentActivities(queryIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        Logger.logTagged("TelephonyObserver", " avaiResolveInfos  == " + avaiResolveInfos.size());

        boolean canFindBestMatchInAvailableList = false;

        if (bestMatchResolveInfo != null) {
            final String bestInfoApplictionPkg = bestMatchResolveInfo.activityInfo.applicationInfo.packageName;

            Logger.logTagged("TelephonyObserver",
                    " bestMatch packageName  == " + bestMatchResolveInfo.activityInfo.packageName
                            + "  bestMatch activityInfo.name = "
                            + bestMatchResolveInfo.activityInfo.name);
            for (ResolveInfo availResolveInfo : avaiResolveInfos) {
                String avaialableInfo = availResolveInfo.activityInfo.name;
                String bestResolvedInfo = bestMatchResolveInfo.activityInfo.name;

                // Both the class name and the application package must match, because the same
                // activity class name could appear in two packages.
                if ((bestResolvedInfo.equals(avaialableInfo))
                        && (bestInfoApplictionPkg.equals(availResolveInfo.activityInfo.applicationInfo.packageName))) {
                    canFindBestMatchInAvailableList = true;
                    break;
                }

            }
        }

        if (canFindBestMatchInAvailableList && (bestMatchResolveInfo != null)) {
            return new ComponentName(
                    bestMatchResolveInfo.activityInfo.applicationInfo.packageName,
                    bestMatchResolveInfo.activityInfo.name);
        } else {
            return null;
        }
    }

    public static boolean startActivitySafely(Context context, Intent intent) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK. The
        // flag is added to the caller's intent object itself.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            Logger.logWarning("test_activity", Log.getStackTraceString(e));
        }

        return false;
    }

    /**
     * Returns 1 when a matches b, and a negative code for the first mismatch found. The codes are
     * -3 for a null argument or an action mismatch, -1 for type, -2 for data and -4 for category.
     */
    public static int compareIntents(Intent a, Intent b) {
        if (a == null || b == null) {
            return -3;
        }

        String aAction = a.getAction();
        Set<String> aCategories = a.getCategories();
        String aType = a.getType();
        Uri aData = a.getData();
        String bAction = b.getAction();
        Set<String> bCategories = b.getCategories();
        String bType = b.getType();
        Uri bData = b.getData();

        ComponentName aName = a.getComponent();
        ComponentName bName = b.getComponent();

        // Equal package and class names decide a match at once, regardless of action, type, data
        // or categories.
        if (aName != null && bName != null) {
            if (aName.getPackageName().equals(bName.getPackageName())
                    && aName.getClassName().equals(bName.getClassName())) {
                return 1;
            }
        }

        // The checks only run one way. A null action, type or data on a acts as a wildcard, while
        // the same field being null on b fails only if a sets it. For example, a with action VIEW
        // against b with no action returns -3.
        if (aAction != null && !aAction.equals(bAction)) {
            return -3;
        }

        if (aType != null && !aType.equals(bType)) {
            return -1;
        }

        if (aData != null && !aData.equals(bData)) {
            return -2;
        }

        String missing = findUnmatchedCategory(aCategories, bCategories);
        // The aCategories guard matters when both sets are null. In that case
        // findUnmatchedCategory returns the empty string, which is non-null but must not count as
        // a mismatch.
        if (missing != null && aCategories != null) {
            return -4;
        }

        return 1;
    }
}
