/*
 * Previews one downloadable zip theme and lets the user apply it. The theme arrives in the
 * launching intent, and its icon bitmap is read from the shared bitmap LRU cache by URL, falling
 * back to the disk cache directory. onCreate loads the desktop items and then posts two delayed
 * handler messages. The first lays those items into the CellLayout with labels styled from the
 * design settings, and the second sets the wallpaper as the grid background. Pressing apply uses
 * the theme's local files if ZipThemeLoader.isFileIntegrity accepts them; otherwise it downloads
 * the zip first and applies it from the download callback.
 */
package app.selravio.launcher.theme.zip;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.selravio.launcher.R;
import app.selravio.launcher.screen.CellLayout;
import app.selravio.launcher.theme.ThemeImpl;
import app.selravio.launcher.theme.ThemeManager;
import app.selravio.launcher.theme.ZipThemeLoader;
import app.selravio.launcher.theme.request.CategoryRequest;
import app.selravio.launcher.theme.request.ZipThemeRequest;
import app.selravio.launcher.theme.service.ServiceConnector;
import app.selravio.launcher.theme.service.ServiceConnector.BindCallback;
import app.selravio.launcher.theme.service.ThemeService;
import app.selravio.launcher.theme.zip.ZipDownloader.DownloadListener;
import app.selravio.launcher.theme.zip.ZipThemes.ZipThemeInfo;
import app.selravio.launcher.view.BubbleTextView;

import java.io.File;
import java.util.ArrayList;

import unnamed.CS;
import unnamed.RemoteLauncher;
import unnamed.fM;
import unnamed.fO;
import unnamed.fp;
import unnamed.gV;
import unnamed.ip;
import unnamed.kL;
import unnamed.kP;
import unnamed.kR;
import unnamed.kU;
import unnamed.ls;
import unnamed.lt;

public class CustomizeActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "CustomizeActivity";
    private static final boolean DEG = false;
    public static final String EXTRA_THEME_INFO = "theme_info";
    private static final int MSG_INIT_WALLPAPER = 1;
    private static final int MSG_BUILD_ITEM = 2;
    /**
     * Set in onCreate from EXTRA_THEME_INFO. Its cin names the icon, n is the entry name passed to
     * the remote service and the local path key, and zip names the archive to download.
     */
    ZipThemeInfo mThemeInfo;
    private TextView mTitle;
    private Button mApply;
    private DesktopInfoLoader mIconInfoLoader;
    /**
     * Filled in onCreate before MSG_BUILD_ITEM is sent, because both bindItems and refreshIconView
     * iterate it.
     */
    ArrayList<ip> mLoadedInfoList;
    CellLayout mCellLayout;
    private LayoutInflater mInflater;
    private kL mDesignSettings;
    private Bitmap mIconBitmap;
    private ThemeImpl mTestThemeImpl;
    private fO mIconCache;
    private gV mLoadingDialog;
    /**
     * Created without an explicit Looper, so it is tied to the thread running the field
     * initializer (the UI thread), and both messages touch views there.
     */
    private Handler mMyHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_BUILD_ITEM:
                bindItems(mLoadedInfoList);
                break;

            case MSG_INIT_WALLPAPER:
                WallpaperManager wallpaperManager = 
                    WallpaperManager.getInstance(getApplicationContext());
                // setBackground only exists from API 16, so older releases take the
                // setBackgroundDrawable branch.
                if (Build.VERSION.SDK_INT >= 16) {
                    mCellLayout.setBackground(wallpaperManager.getFastDrawable());
                } else {
                    mCellLayout.setBackgroundDrawable(wallpaperManager.getFastDrawable());
                }
                break;

            default:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mIconCache = fp.a().d();
        mDesignSettings = kL.a(getApplicationContext());
        setContentView(R.layout.customize_zip);
        
        View backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(R.string.customize_title);
        mTitle.setOnClickListener(this);

        mApply = (Button) findViewById(R.id.apply_btn);
        mApply.setOnClickListener(this);
        
        mInflater = getLayoutInflater();
        mCellLayout = (CellLayout) findViewById(R.id.test_cellLayout);
        // The intent must carry EXTRA_THEME_INFO: the very next lines and every later use
        // dereference mThemeInfo.
        mThemeInfo = (ZipThemeInfo) getIntent().getParcelableExtra(EXTRA_THEME_INFO);
        
        fM cache = ThemeService.getBitmapLruCache();
        String url = CategoryRequest.ICON_URL_BASE + mThemeInfo.cin;
        // The cache key is the full icon URL. On a miss, the file named cin under kU.e() is read,
        // and a bitmap that loads is stored under the same URL so later lookups hit memory.
        mIconBitmap = cache.a(url);
        if(mIconBitmap == null){
            mIconBitmap = kP.a(kU.e() + mThemeInfo.cin, true);
            if(mIconBitmap != null) {
                cache.b(url, mIconBitmap);
            }
        }
        
        mIconInfoLoader = DesktopInfoLoader.getIns(getApplicationContext());
        mLoadedInfoList = mIconInfoLoader.getLoadedDesktopItems(false);
        // The delays order the work after setContentView: items are built at 50 ms and the
        // wallpaper background is set at 100 ms.
        mMyHandler.sendEmptyMessageDelayed(MSG_BUILD_ITEM, 50);
        mMyHandler.sendEmptyMessageDelayed(MSG_INIT_WALLPAPER, 100);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        CS.b(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        CS.a(this);
    }

    /**
     * Each shortcut gets a freshly inflated view placed at column/row item.k, item.l. A reused
     * LayoutParams is overwritten with the same values the new one would get from (k, l, 1, 1).
     */
    public void bindItems(ArrayList<ip> shortcuts) {
        for (ip item : shortcuts) {
            View view = createCellItem(R.layout.application, mCellLayout, item);

            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
            if (lp == null) {
                lp = new CellLayout.LayoutParams(
                        item.k, item.l, 1, 1);
            } else {
                lp.a = item.k;
                lp.b = item.l;
                lp.c = item.k;
                lp.d = item.l;
                lp.f = 1;
                lp.g = 1;
            }
            // Index -1 appends the view after any existing children.
            mCellLayout.addView(view, -1, lp);
        }        
    }
    
    /**
     * Creates a new list item for placement in a CellLayout.
     *
     * @param resId The id of the item layout
     * @param group The CellLayout this layout will be placed in
     * @param item The ShortcutInfo this Item will point to
     *
     * @return A View inflated from resId.
     */
    public View createCellItem(int resId, ViewGroup group, ip item) {
        // attachToRoot is false so the view is not added here; bindItems adds it with its own
        // LayoutParams.
        BubbleTextView favorite = (BubbleTextView) mInflater.inflate(resId, group, false);

        final int color = mDesignSettings.b();
        if (color == -2) { // def font color
            favorite.setTextColor(ThemeManager.getIns(getApplicationContext()).getCurrentTheme().getFontColor());
        } else {
            // Any value other than -2 is used as a literal text color, with a 1-pixel shadow whose
            // color is derived from it by lt.a.
            favorite.setTextColor(color);
            favorite.setShadowLayer(1, 0, 0, lt.a(color));
        }

        // Both branches reduce to 1 + (kR.f - 1) / 2, so the label moves half as far as kR.f from
        // 100%. For example, kR.f = 0.8 gives ratio 0.9 and text size 10.8, and kR.f = 1.2 gives
        // 1.1 and 13.2.
        float ratio = 1.0f;
        if (1.0f > kR.f) {
            // x < 100%
            ratio -= Math.abs(1f - kR.f) / 2;
        } else { // >= 100%
            ratio += Math.abs(1f - kR.f) / 2;
        }
        favorite.setTextSize(12f * ratio);
        item.a(favorite);
        return favorite;
    }
    
    /**
     * Clears each item's stored bitmap with b(null), then sets the top compound drawable from the
     * icon cache. Every item's d() must therefore be a BubbleTextView.
     */
    private void refreshIconView() {
        for (ip info : mLoadedInfoList) {
            info.b((Bitmap)null);
            ((BubbleTextView)info.d()).setCompoundDrawablesWithIntrinsicBounds(null, 
                    ls.a(info.a(mIconCache)), null, null);
        }
    }
    
    public void safeStartHome() {
        // FLAG_ACTIVITY_NEW_TASK lets this start work from the service callback. Any exception
        // from startActivity is caught and dropped, so applying does not crash if no activity
        // answers the action.
        Intent i = new Intent("app.selravio.launcher.action.MAIN");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.startActivity(i);
        } catch (Exception e) {
        }        
    }
    
    /**
     * Binding is asynchronous: the theme is applied only inside onBindSuccess. The entry name n is
     * passed as both arguments, and home is opened only if updateEntry returns without a
     * RemoteException.
     */
    public void applyTheme() {
        final ServiceConnector connector = ServiceConnector.getIns(getApplicationContext());
        connector.bind(new BindCallback() {
            @Override
            public void onBindSuccess() {
                RemoteLauncher service = connector.getService();
                try {
                    service.updateEntry(mThemeInfo.n, mThemeInfo.n);
                    safeStartHome();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });        
    }
    
    public void showProgressDialog() {
        mLoadingDialog = new gV(this);
        mLoadingDialog.a(R.string.downloading);
        mLoadingDialog.show();        
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button and the title both just close the screen.
        switch (id) {
        case R.id.back_btn:
            finish();
            break;
            
        case R.id.title:
            finish();
            break;
            
        default:
            // The apply button is matched by reference in the default branch. Any other clicked
            // view reaches the else branch, which calls mIconCache.a(false) and redraws every
            // loaded icon.
            if (v == mApply) {
                String facadeDir = kU.b();
                String path = kU.b(mThemeInfo.n);
                // An empty local path means there is nowhere to store the theme, so the failure
                // toast is shown and nothing is downloaded.
                if(TextUtils.isEmpty(path)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
                } else {
                    if(ZipThemeLoader.isFileIntegrity(path)) {
                            applyTheme();
                    } else {
                        // The target directory is created before the download starts.
                        new File(path).mkdirs();
                        ZipDownloader zipDownloader = new ZipDownloader();
                        zipDownloader.setDownloadListener(new DownloadListener() {
                            @Override
                            public void onDownloadFail(int reason) {
                                // Reason code 1 gets the no-network message; every other code gets
                                // the generic download failure message.
                                if(reason == 1) {
                                    Toast.makeText(getApplicationContext(), 
                                            getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), 
                                            getString(R.string.download_fail), Toast.LENGTH_SHORT).show();                                
                                }
                            }
                            
                            @Override
                            public void onDownloadDone() {
                                applyTheme();
                            }
                        });
                        Toast.makeText(getApplicationContext(), getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                        // The archive URL and the saved file both use the theme's zip name, with
                        // facadeDir as the save folder and path passed as the third argument.
                        zipDownloader.requestZip(ZipThemeRequest.THEME_ZIP_URL_BASE + mThemeInfo.zip, facadeDir + mThemeInfo.zip, path);
                    }                    
                }
            } else {
                mIconCache.a(false);
                refreshIconView();
            }
            break;
        }        
    }
}
