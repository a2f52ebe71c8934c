/*
 * Loads two theme lists, featured and hot, each keyed by its full URL, from the network or from a
 * JSON file cached on disk. It keeps only the entries whose n value is absent from the list
 * returned by ApkThemeLoader.getAllThemePkgList. fetchThemes chooses the source order, and
 * loadJsonFromLocal and handleResponse both feed assignInfos, which stores the filtered list.
 * getThemeInfos hands that list back by URL, and getInstance creates a single shared instance.
 */
package app.selravio.launcher.theme.request;

import android.content.Context;
import android.os.RemoteException;

import app.selravio.launcher.theme.apk.ApkThemes;
import app.selravio.launcher.theme.service.ApkThemeLoader;
import app.selravio.launcher.theme.service.ServiceConnector;

import java.io.File;
import java.util.ArrayList;

import unnamed.FileCacheUtils;
import unnamed.FileUtils;
import com.google.gson.Gson;

public class ApkThemeRequest extends RequestBase<ApkThemes> {
    private static final boolean DEG = false;
    private static final String TAG = ApkThemeRequest.class.getSimpleName();
    public static final String URL_PIC_1080_BASE = "hitheme/preview/3x3_w1080/";
    public static final String URL_PIC_720_BASE = "hitheme/preview/3x3_w720/";
    public static final String URL_PIC_540_BASE = "hitheme/preview/3x3_w540/";
    public static final String URL_PIC_480_BASE = "hitheme/preview/3x3_w480/";
    private static final String URL_HOT_THEME = "hitheme/data/hot.json";
    private static final String URL_FEATURE_THEME = "hitheme/data/feature.json";
    private Context mCt;
    private static ApkThemeRequest sSelf;

    private String mFeatureUrl;
    private String mHotUrl;
    public boolean mHotNewFlagCleaned = false;
    public boolean mFeatureNewFlagCleaned = false;

    /**
     * Filtered lists, one per URL, are null until a load succeeds, and fetchThemes relies on that
     * null to tell whether a load is still needed.
     */
    private ArrayList<ApkThemes.ThemeInfo> mFeatureThemeInfos;
    private ArrayList<ApkThemes.ThemeInfo> mHotThemeInfos;
    ApkThemeRequest(Context context) {
        super(context);
        mCt = context;
        // Both URLs are built once here, and every method matches its url argument against them
        // with equals, so callers must pass the strings from getFeatureThemeUrl or getHotThemeUrl.
        mFeatureUrl = REQ_URL_BASE + URL_FEATURE_THEME;
        mHotUrl = REQ_URL_BASE + URL_HOT_THEME;
    }

    /**
     * Only the Context of the first call is kept; later calls get the same instance whatever
     * Context they pass.
     */
    public synchronized static ApkThemeRequest getInstance(Context ct) {
        if (null == sSelf) {
            sSelf = new ApkThemeRequest(ct);
        }

        return sSelf;
    }

    /**
     * Returns null for an unknown URL and also for a known one whose list has not loaded yet.
     */
    public ArrayList<ApkThemes.ThemeInfo> getThemeInfos(String url) {
        if (mFeatureUrl.equals(url)) {
            return mFeatureThemeInfos;
        }
        if (mHotUrl.equals(url)) {
            return mHotThemeInfos;
        }
        return null;
    }

    public String getFeatureThemeUrl() {
        return mFeatureUrl;
    }

    public String getHotThemeUrl() {
        return mHotUrl;
    }

    /**
     * Builds a fresh list rather than editing the stored one, so a list already handed out by
     * getThemeInfos does not change. Example: data with three entries, one of whose n is in the
     * list from getAllThemePkgList, stores two. If that list, themes or themes.data is null it
     * returns early and the stored list stays as it was, and a name matching neither URL discards
     * the result.
     */
    private void assignInfos(String name, ApkThemes themes) {
        ArrayList<String> aps = ApkThemeLoader.getIns(mCt).getAllThemePkgList();
        ArrayList<ApkThemes.ThemeInfo> temp = new ArrayList<ApkThemes.ThemeInfo>();
        if (aps == null || themes == null || themes.data == null) {
            return;
        }
        for (ApkThemes.ThemeInfo info : themes.data) {
            if (aps.contains(info.n)) {
                continue;
            }
            temp.add(info);
        }
        if (mFeatureUrl.equals(name)) {
            mFeatureThemeInfos = temp;
        }
        else if (mHotUrl.equals(name)) {
            mHotThemeInfos = temp;
        }
    }
    
    @Override
    protected boolean loadJsonFromLocal(String url) {
        //load from local
        boolean status = true;

        try {
            // The path comes from getJsonPath, which is empty for an unknown URL; any read or
            // parse failure is caught below and reported as false.
            String content = FileUtils.readFileToString(new File(getJsonPath(url))); // read cached content from local
            ApkThemes themes = new Gson().fromJson(content, ApkThemes.class);
            // A file that parses to null or has no data counts as a miss, so the caller can fall
            // back to the network.
            if (null != themes && themes.data != null) {
                assignInfos(url, themes);
                // Listeners are notified only after assignInfos has run on the parsed data.
                notifyListener();
            } else {
                status = false;
            }
        } catch (Exception e) {
            status = false;
        }

        return status;
    }

    public void requestUrl(String url) {
        request(url, ApkThemes.class);
    }

    /**
     * Returns true at once, after notifying listeners, when the list for name is already held;
     * otherwise it loads the list.
     */
    public boolean fetchThemes(String name) {
        boolean status = false;
        if (mFeatureUrl.equals(name) && mFeatureThemeInfos != null) {
            notifyListener();
            status = true;
        }
        else if (mHotUrl.equals(name) && mHotThemeInfos != null) {
            notifyListener();
            status = true;
        } else {
            // Stays false when there is no service or the remote call fails, and false selects the
            // cache-first order below.
            boolean link_not_good_json_fisrt = false;
            ServiceConnector conn = ServiceConnector.getIns(mCt);
            if (null != conn.getService()) {
                try {
                    link_not_good_json_fisrt = conn.getService().isLocked();
                    // Both new-flags are reset only when isLocked() returns true.
                    if (link_not_good_json_fisrt) {
                        mFeatureNewFlagCleaned = false;
                        mHotNewFlagCleaned = false;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // When isLocked() is true the network is tried first with the cache as fallback;
            // otherwise the cache is tried first with the network as fallback.
            if (link_not_good_json_fisrt) {
                status = request(name,ApkThemes.class);
                if (!status) {
                    status = loadJsonFromLocal(name);
                }
            }else {
                status = loadJsonFromLocal(name);
                if (!status) {
                    status = request(name, ApkThemes.class);
                }
            }
            // Both sources failed, so the request is handed to waitingNetworkRequest and false is
            // returned.
            if (!status) {
                waitingNetworkRequest(name,ApkThemes.class);
            }
        }
        return status;
    }

    @Override
    protected String getJsonPath(String url) {
        // Feature and hot lists go to separate files in the same hidden theme directory; any other
        // URL gives an empty path.
        String retPath = "";
        if (mFeatureUrl.equals(url)) {
            retPath = FileCacheUtils.getHiddenThemeDir() + "feature.json";
        }else if (mHotUrl.equals(url)) {
            retPath = FileCacheUtils.getHiddenThemeDir() + "hot.json";
        }
        return retPath;
    }

    @Override
    protected void handleResponse(ApkThemes data, String name) {
        // Network results pass through the same filtering as cached ones.
        assignInfos(name, data);
    }
}
