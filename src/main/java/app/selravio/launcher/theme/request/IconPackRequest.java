/*
 * Loads the icon-pack list from the network or from a cached icon_pack.json and keeps it in memory
 * for getIconPacks. fetchIconPacks returns the held list when there is one. Otherwise it tries
 * network then cache, or cache then network, as ThemeConfig.needRequestIconPack decides, and falls
 * back to waitingNetworkRequest if both fail. Both paths store their results through
 * handleResponse, and getIns makes one shared instance.
 */
package app.selravio.launcher.theme.request;

import android.content.Context;

import app.selravio.launcher.theme.icon.IconPacks;
import app.selravio.launcher.theme.ui.ThemeConfig;

import java.io.File;
import java.util.ArrayList;

import unnamed.FileCacheUtils;
import unnamed.FileUtils;
import com.google.gson.Gson;

/**
 * This class handles the download of the icon pack json file.
 */
public class IconPackRequest extends RequestBase<IconPacks> {
    private static final boolean DEG = false;
    private static final String TAG = "IconPackRequest";
    /**
     * Public and static but assigned in the constructor, so it is null until getIns has been
     * called once.
     */
    public static String URL_ICON_PACK;
    private static IconPackRequest sSelf;
    /**
     * Null means the list has not loaded yet; an empty list still counts as loaded.
     */
    private ArrayList<IconPacks.IconPack> mIconPacks;
    private Context mCt;
    private ThemeConfig mConfig;

    public synchronized static IconPackRequest getIns(Context c) {
        if (null == sSelf) {
            sSelf = new IconPackRequest(c);
        }
        return sSelf;
    }

    IconPackRequest(Context c) {
        super(c);
        mCt = c;
        mConfig = ThemeConfig.getIns(mCt);
        URL_ICON_PACK = REQ_URL_BASE + "lc/icon_pack.json";
    }

    public ArrayList<IconPacks.IconPack> getIconPacks() {
        return mIconPacks;
    }

    public boolean fetchIconPacks() {
        boolean status = false;
        if (mIconPacks != null) {
            notifyListener();
            status = true;
        } else {
            if (mConfig.needRequestIconPack()) {
                status = request(URL_ICON_PACK, IconPacks.class);
                if (!status) {
                    status = loadJsonFromLocal(URL_ICON_PACK);
                }
            } else {
                status = loadJsonFromLocal(URL_ICON_PACK);
                if (!status) {
                    status = request(URL_ICON_PACK, IconPacks.class);
                }
            }
        }
            
        // When the list was already held, status is true, so this runs only after both sources
        // have failed.
        if (!status) {
            waitingNetworkRequest(URL_ICON_PACK, IconPacks.class);
        }
        return status;
    }

    @Override
    protected void handleResponse(IconPacks data, String name) {
        // A new list is made on each call, so a null response or null data leaves an empty list
        // rather than null, and fetchIconPacks then returns that list without reloading.
        mIconPacks = new ArrayList<IconPacks.IconPack>();
        if (data != null && data.data != null) {
            for (IconPacks.IconPack pack : data.data) {
                mIconPacks.add(pack);
            }
        }
    }

    @Override
    protected String getJsonPath(String url) {
        return FileCacheUtils.getHiddenThemeDir()
                + "icon_pack.json";
    }

    @Override
    protected boolean loadJsonFromLocal(String url) {
        boolean status = true;
        String content = null;
        try {
            content = FileUtils.readFileToString(new File(getJsonPath(url))); // read cached content from local
            IconPacks packs = new Gson().fromJson(content, IconPacks.class);
            // A parse that yields null or no data counts as a miss so the caller can try the
            // network.
            if (null != packs && packs.data != null) {
                handleResponse(packs, url);
                notifyListener();
            } else {
                status = false;
            }
        } catch (Exception e) {
            status = false;
        }
        return status;
    }
}
