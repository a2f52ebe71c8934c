/*
 * Loads the category list from the network or from a cached lc.json and, once it has the list,
 * asks ZipThemeRequest to fetch the themes of every category. fetchCategory picks network-first or
 * cache-first from ThemeConfig.needReqestCategory. Both handleResponse and loadJsonFromLocal store
 * the array and start the per-category theme fetches. The instance is a lazily created singleton.
 */
package app.selravio.launcher.theme.request;

import android.content.Context;

import app.selravio.launcher.theme.ui.ThemeConfig;
import app.selravio.launcher.theme.zip.Categorys;

import java.io.File;

import unnamed.kU;
import unnamed.kV;
import unnamed.kX;
import com.google.gson.Gson;

public class CategoryRequest extends RequestBase<Categorys> {
    private static final boolean DEG = false;
    private static final String TAG = "CategoryRequest";
    private static final String LC_PATH = kU.d()
            + "lc.json";
    private Context mCt;
    private static CategoryRequest sSelf;
    private Categorys.CategoryInfo[] mCategorys;
    /**
     * Static, but set in the constructor, so it holds the URL only after getInstance has run.
     */
    private static String CATE_URL;
    private ZipThemeRequest mZipThemeRequest;
    private ThemeConfig mConfig;
    public static synchronized CategoryRequest getInstance(Context ct) {
        if (null == sSelf) {
            sSelf = new CategoryRequest(ct);
        }

        return sSelf;
    }

    CategoryRequest(Context context) {
        super(context);
        mCt = context;
        CATE_URL = REQ_URL_BASE + "lc/lc.json";
        mConfig = ThemeConfig.getIns(mCt);
        mZipThemeRequest = ZipThemeRequest.getInstance(mCt);
    }

    @Override
    protected String getJsonPath(String url) {
        return LC_PATH;
    }

    public boolean fetchCategory() {
        boolean status = false;
        // A held array means the list has already loaded, so listeners are notified and nothing is
        // fetched again.
        if (mCategorys != null) {
            notifyListener();
            status = true;
        } else {
            if (mConfig.needReqestCategory()) {
                status = request(CATE_URL, Categorys.class);
                if (!status) {//fail, load from local
                    status = loadJsonFromLocal(CATE_URL);
                }
            }else {
                status = loadJsonFromLocal(CATE_URL);
                if (!status) {//from local load fail,try network
                    status = request(CATE_URL, Categorys.class);
                }
            }
        
        // Reached only when neither source succeeded, so the request is left to
        // waitingNetworkRequest.
        if(!status){
        waitingNetworkRequest(CATE_URL, Categorys.class);
        }
        }
        return status;
    }
    
    public Categorys.CategoryInfo[] getCategories() {
        return mCategorys;
    }

    @Override
    protected void handleResponse(Categorys data, String name) {
        mCategorys = data.data;
        // Calls ZipThemeRequest.fetchThemes once for each category's id, in array order.
        requestThemeList();
    }

    @Override
    protected boolean loadJsonFromLocal(String url) {
        boolean status = true;
        String content = null;
        try {
            // Any failure in reading or parsing is caught, passed to kX.a with the tag, and
            // returned as false.
            content = kV.g(new File(LC_PATH)); // read cached content from local
            Categorys ca = new Gson().fromJson(content, Categorys.class);
            mCategorys = ca.data;
            // Listeners hear of the categories before the per-category theme fetches start.
            notifyListener();
            requestThemeList();
        }catch (Exception e) {
            status =false;
            kX.a(TAG, e.toString() );
        }
        return status;
    }

    private void requestThemeList() {
        for (Categorys.CategoryInfo info : mCategorys) {
            mZipThemeRequest.fetchThemes(info.id);
        }
    }
}
