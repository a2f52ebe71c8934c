/*
 * Previews desktop wallpapers together with a font color and a backdrop tint over a cell-layout
 * mock of desktop items, then applies the choices. onCreateView binds to the remote launcher
 * service, and onBindSuccess reads the starting values from it. It then posts handler messages to
 * set up the seekbars and background and starts the thumbnail build. The build's listener posts
 * MSG_INIT_PREVIEW to fill the strip. Picking a thumb shows that wallpaper full size. Apply starts
 * a wallpaper service when the pick differs, sends both colors to the service, and opens Launcher.
 * UI updates run through mMyHandler so worker-thread callbacks reach the fragment's thread.
 */
package app.selravio.launcher.theme.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.layout.PreviewScrollView;
import app.selravio.launcher.screen.CellLayout;
import app.selravio.launcher.theme.ThemeManager;
import app.selravio.launcher.theme.service.ServiceConnector;
import app.selravio.launcher.theme.service.ThemeControler;
import app.selravio.launcher.theme.zip.DesktopInfoLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.AppCore;
import unnamed.AppInfo2;
import unnamed.AssetUtils;
import unnamed.BitmapUtils;
import unnamed.CachedBitmapDrawable;
import unnamed.IconCache;
import unnamed.LauncherPrefs;
import unnamed.RemoteLauncher;
import unnamed.Utils;
import unnamed.WallpaperDialog;
import unnamed.WallpaperUtils;

public class WallPaperFrag extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        PreviewScrollView.OnItemSelectListener, ServiceConnector.BindCallback {

    private final static String TAG = "WallPaperFrag";
    private final static boolean DEG = false;

    /**
     * Indexed by alpha seekbar progress. It has 21 entries, so progress runs 0 to 20. The chosen
     * value becomes the cell layout's background color.
     */
    private static int sAlphaColor[] = {
            0xff000000, 0xe6000000, 0xcd000000, 0xaf000000, 0x96000000, 0x7d000000, 0x64000000, 0x4b000000, 0x32000000,
            0x19000000, 0x00000000, 0x19ffffff, 0x32ffffff, 0x4bffffff, 0x64ffffff, 0x7dffffff, 0x96ffffff, 0xafffffff,
            0xcdffffff, 0xe6ffffff, 0xFFFFFFFF,
    };

    /**
     * Indexed by text seekbar progress. It has 18 entries, so progress runs 0 to 17.
     */
    private static int sTextColor[] = { 0x00ffffff, 0xff342ba8, 0xff4b97ff, 0xff99d9f2, 0xff0ba982, 0xff00d21b,
            0xffb3fe01, 0xffa0a0a0, 0xffffffff, 0xff000000, 0xff323232, 0xff4f5763, 0xff967adc, 0xff870059, 0xffdb168b,
            0xfffd3647, 0xffffb018, 0xffede707 };

    /**
     * MSG_INIT_PREVIEW is posted by the build listener, INIT_SEEKVIEW, INIT_DESKTOP and
     * SET_WALLPAPER by onBindSuccess, and REFRESH_THEME by onResume.
     */
    private static final int MSG_INIT_PREVIEW = 1;
    private static final int MSG_INIT_SEEKVIEW = 2;
    private static final int MSG_INIT_DESKTOP = 3;
    private static final int MSG_REFRESH_THEME = 4;
    private static final int MSG_SET_WALLPAPER = 5;

    /**
     * Both maxima stay 0 until MSG_INIT_SEEKVIEW is handled, so until then onProgressChanged
     * ignores any progress above 0.
     */
    private int mTextSeekbarMax = 0;
    private int mAlphaSeekbarMax = 0;
    private int mPreviewItemNum;

    private Context mCt;

    private View mViewRoot;
    private CellLayout mCellLayout;
    private ImageView mBackground;
    private PreviewScrollView mPreview;
    ServiceConnector mConnector;

    private SeekBar mBottomAlphaSeekbar;
    private SeekBar mBottomTextSeekbar;

    private String mInitWallPaper;
    private Button mApply;
    private int mSelectedFontColor;
    private int mSelectedAlphaColor;

    private ImageView mPlusView;
    private PreviewBitmapBuilder mPreviewBuilder;
    private DesktopInfoLoader mIconInfoLoader;
    private LayoutInflater mInflater;
    private ArrayList<AppInfo2> mLoadedInfoList;
    private IconCache mIconCache;
    /*
     * Paths of the wallpapers shown in the preview, in the same order as the thumbs.
     */
    private ArrayList<String> mWallPaperPaths;
    /**
     * Null until a thumb is picked. Apply then skips the wallpaper step.
     */
    private String mUsingWallpaper; // the wallpaper selected in the preview

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCt = LauncherApp.getInstance();
        mConnector = ServiceConnector.getIns(mCt);
        mPreviewBuilder = PreviewBitmapBuilder.getIns(mCt);
        mIconInfoLoader = DesktopInfoLoader.getIns(mCt);
        mIconCache = AppCore.getInstance().getIconCache();
    }

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds the
     * fragment.
     */
    private Handler mMyHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_PREVIEW:
                    initPreview();
                    break;
                case MSG_INIT_SEEKVIEW:
                    intTextSeekbar();
                    initAlphaSeekbar();
                    break;
                case MSG_INIT_DESKTOP:
                    mLoadedInfoList = mIconInfoLoader.getLoadedDesktopItems(false);
                    bindItems(mLoadedInfoList);
                    break;
                case MSG_REFRESH_THEME:
                    // Acts only when ThemeControler reports a theme change. It then rebinds the
                    // desktop items, rebuilds the thumbs and resets the background.
                    if (ThemeControler.getIns(mCt).checkThemeChanged()) {
                        mLoadedInfoList = mIconInfoLoader.getLoadedDesktopItems(false);
                        bindItems(mLoadedInfoList);
                        mPreviewBuilder.buildWallPaperThumbs(mInitWallPaper);
                        setWallPaperAsBkg();
                    }
                    break;
                case MSG_SET_WALLPAPER:
                    setWallPaperAsBkg();
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mViewRoot = inflater.inflate(R.layout.frag_wallpaper_layout, container, false);

        mBackground = (ImageView) mViewRoot.findViewById(R.id.backgroud_view);
        mCellLayout = (CellLayout) mViewRoot.findViewById(R.id.cell);

        mApply = (Button) mViewRoot.findViewById(R.id.apply);
        mApply.setOnClickListener(this);

        ViewGroup bottom = (ViewGroup) mViewRoot.findViewById(R.id.bottom_design_ll);
        mPreview = (PreviewScrollView) bottom.findViewById(R.id.wallpaper_thumb_scroll);
        mPreview.setOnItemSelectListener(this);

        mBottomAlphaSeekbar = (SeekBar) bottom.findViewById(R.id.bottom_alpha_seekbar);
        mBottomAlphaSeekbar.setOnSeekBarChangeListener(this);
        mBottomTextSeekbar = (SeekBar) bottom.findViewById(R.id.bottom_seekbar);
        mBottomTextSeekbar.setOnSeekBarChangeListener(this);

        mPlusView = (ImageView) bottom.findViewById(R.id.wp_plus);
        mPlusView.setOnClickListener(this);
        // onBindSuccess runs once the service is bound and does the rest of the setup.
        mConnector.bind(this);
        return mViewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The 50 ms delay posts the refresh after the current message instead of running it inside
        // onResume.
        mMyHandler.sendEmptyMessageDelayed(MSG_REFRESH_THEME, 50);     
    }

    @Override
    public void onBindSuccess() {
        RemoteLauncher launcher = mConnector.getService();
        // Stays -2 if getScreenCount throws, or if the service returns -2. In either case the
        // current theme's font color is used.
        mSelectedFontColor =-2; // -2 means no font color was returned by the service

        mSelectedAlphaColor = 0;
        try {
            // The service's getScreenCount result is taken as the font color and getCurrentScreen
            // as the tint. Apply sends them back through setScreen and setOrientation.
            mSelectedFontColor = launcher.getScreenCount();
            mSelectedAlphaColor = launcher.getCurrentScreen();
            mInitWallPaper = launcher.getWallpaperPath();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        if(mSelectedFontColor==-2){  // fall back to the current theme's font color
            mSelectedFontColor = ThemeManager.getIns(mCt).getCurrentTheme().getFontColor();
        }

        mMyHandler.sendEmptyMessage(MSG_INIT_SEEKVIEW);
        mMyHandler.sendEmptyMessageDelayed(MSG_SET_WALLPAPER, 100);
        
        // The listener is set before the build starts so its callback is not missed. onBuildDone
        // runs on the worker thread, so it only posts a message.
        mPreviewBuilder.setBuildListener(new PreviewBitmapBuilder.BuildListener() {
			
			@Override
			public void onBuildDone() {
				mMyHandler.sendEmptyMessage(MSG_INIT_PREVIEW);
			}
		});	
        // Ignored if a build is already running. That running build then calls this listener when
        // it ends.
        mPreviewBuilder.buildWallPaperThumbs(mInitWallPaper);
        mMyHandler.sendEmptyMessage(MSG_INIT_DESKTOP);
	    mCellLayout.setBackgroundColor(mSelectedAlphaColor);
    }

    @SuppressWarnings("deprecation")
    private void setWallPaperAsBkg() {
        WallpaperManager wallMgr = WallpaperManager.getInstance(mCt);
        // setBackground exists from API 16. Older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            mBackground.setBackground(wallMgr.getFastDrawable());
        } else {
            mBackground.setBackgroundDrawable(wallMgr.getFastDrawable());
        }
    }

    /**
     * Clears the cell layout and adds one view per item at the item's cellX and cellY with a 1x1
     * span. Reused layout params get their tmp cells reset too.
     */
    public void bindItems(ArrayList<AppInfo2> infos) {

        mCellLayout.removeAllViews();

        for (AppInfo2 item : infos) {
            final View view = createCellItem(R.layout.application, mCellLayout, item);
            CellLayout.LayoutParams lp = (app.selravio.launcher.screen.CellLayout.LayoutParams) view.getLayoutParams();
            if (lp == null) {
                lp = new CellLayout.LayoutParams(item.cellX, item.cellY, 1, 1);
            } else {
                lp.cellX = item.cellX;
                lp.cellY = item.cellY;
                lp.tmpCellX = item.cellX;
                lp.tmpCellY = item.cellY;
                lp.cellHSpan = 1;
                lp.cellVSpan = 1;
            }
            // Index -1 appends the view after any existing children.
            mCellLayout.addView(view, -1, lp);
        }
    }

    public View createCellItem(int layoutResId, ViewGroup group, AppInfo2 data) {
        return null;
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Reacts only to user drags within 0 to the table's maximum, so setProgress calls made during
     * setup never change the colors.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser)
            return;
        if(progress < 0){
            return;
        }
        if (seekBar == mBottomTextSeekbar) {
            if (progress > mTextSeekbarMax) {
                return;
            }
            mSelectedFontColor = sTextColor[progress];
            
            int childCount = mCellLayout.getChildCount();
            for(int index = 0; index < childCount; index++){
            }

        } else if (seekBar == mBottomAlphaSeekbar) {
            if (progress > mAlphaSeekbarMax) {
                return;
            }
            // For example, progress 10 selects sAlphaColor[10] and paints it behind the cells at
            // once.
            mSelectedAlphaColor = sAlphaColor[progress];
            mCellLayout.setBackgroundColor(mSelectedAlphaColor);
        }
    }

    /**
     * Selects the index whose color equals the current font color. With no match it falls back to
     * the middle, 17 / 2 = 8.
     */
    private void intTextSeekbar() {
        mTextSeekbarMax = sTextColor.length - 1;
        mBottomTextSeekbar.setMax(mTextSeekbarMax);
        boolean ifFind = false;
        for (int i = 0; i <= mTextSeekbarMax; i++) {
            if (mSelectedFontColor == sTextColor[i]) {               
                mBottomTextSeekbar.setProgress(i);
                ifFind = true;
                break;
            }
        }
        if (!ifFind)
            mBottomTextSeekbar.setProgress(mTextSeekbarMax / 2);
    }

    /**
     * Has no break, so the last matching index wins. With no match the progress is left as it was.
     */
    private void initAlphaSeekbar() {
        mAlphaSeekbarMax = sAlphaColor.length - 1;
        mBottomAlphaSeekbar.setMax(mAlphaSeekbarMax);
        for (int i = 0; i <= mAlphaSeekbarMax; i++) {
            if (mSelectedAlphaColor == sAlphaColor[i]) {
                mBottomAlphaSeekbar.setProgress(i);
            }
        }
    }

    /**
     * The thumbs and the paths come from the same build, so strip index i maps to mWallPaperPaths
     * index i.
     */
    private void initPreview() {
    	
    	ArrayList<Bitmap> previews = mPreviewBuilder.getWallPaperBitmapThumbs();
        mPreviewItemNum = previews.size();
        mWallPaperPaths = mPreviewBuilder.getWallPaperPaths();
        mPreview.showThumbs(previews);

        if (!TextUtils.isEmpty(mInitWallPaper)) {
            int size = mWallPaperPaths.size();
            // If the starting wallpaper is not among the paths, no thumb is selected.
            for (int i = 0; i < size; i++) {
                String wallpaper = mWallPaperPaths.get(i);
                if (mInitWallPaper.equals(wallpaper)) {
                    mPreview.setPrevicewSelected(i);
                    break;
                }
            }

        } else {
            mPreview.setPrevicewSelected(0);
        }
    }

    @Override
    public void onClick(View v) {

        if (v == mPlusView) {

            WallpaperDialog d = new WallpaperDialog(getActivity());
            d.setOnWallpaperSelectedListener(new WallpaperDialog.OnWallpaperSelectedListener() {
                
                @Override
                public void onSelectedItem(int position) {
                    // -1 means nothing was picked. Any other pick closes the activity and asks the
                    // service to sync.
                    if (position != -1) {
                        try {
                            getActivity().finish();
                            mConnector.getService().sync();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            d.show();
        } else if (v == mApply) {
            boolean wallpaperChanged = false;
            // Skips the wallpaper step when nothing was picked, when the live system wallpaper was
            // picked, or when the pick equals the starting one.
            if (mUsingWallpaper != null && !mUsingWallpaper.equals(PreviewBitmapBuilder.USING_CURR)
                    && !mUsingWallpaper.equals(mInitWallPaper)) {
                applyWallPaper(mUsingWallpaper);
                wallpaperChanged = true;
            }

            RemoteLauncher launcher = mConnector.getService();          
            if (launcher != null) {
                try {
                    if (wallpaperChanged)
                        launcher.removeItem(mUsingWallpaper);
                    launcher.setScreen(mSelectedFontColor);
                    launcher.setOrientation(mSelectedAlphaColor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Launcher opens whether or not the service was reachable.
            goLauncher();
        }
    }

    private void goLauncher() {
          startActivity(new Intent(mCt, Launcher.class));
    }

	/**
	 * Uses the same key rules as the builder but returns a full-size stream. It returns null for
	 * an empty path or a missing file. The live-wallpaper marker is handled by the caller before
	 * this is reached.
	 */
	private InputStream getStream(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.equals(PreviewBitmapBuilder.USING_THEME)) {
            return ThemeManager.getIns(mCt).getCurrentTheme().loadWallpaper();
        }

        if (path.startsWith("wallpaper")) {
            InputStream is = AssetUtils.openAssetStream(mCt, path);
            return is;
        }
        try {
            InputStream is = new FileInputStream(new File(path));
            return is;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } 
        return null;
    }

    /**
     * The theme marker starts the theme service with the current theme id. Any other path goes to
     * the file service.
     */
    private void applyWallPaper(String path) {
        if (path.equals(PreviewBitmapBuilder.USING_THEME)) {
            WallpaperUtils.startThemeService(mCt, LauncherPrefs.getCurrentThemeId(mCt));
        } else {
            WallpaperUtils.startWallFileService(mCt, path);
        }
        Toast.makeText(mCt, R.string.loading_wall_paper, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemSelect(int index) {      
        // Indices past the path list are ignored.
        if (index < mWallPaperPaths.size()) {
            mUsingWallpaper = mWallPaperPaths.get(index);
            
            if(mUsingWallpaper.equals(PreviewBitmapBuilder.USING_CURR)){
                setWallPaperAsBkg();
                return;
            }

            InputStream stream = getStream(mUsingWallpaper);

            // Decodes full size, not as a thumb, because the bitmap fills the preview background.
            Bitmap bitmap = BitmapUtils.decodeStreamRetry(stream, null);
            CachedBitmapDrawable drawable;
            try {
                drawable = new CachedBitmapDrawable(bitmap);
            } catch (OutOfMemoryError e) {
                Utils.forceGc();
                drawable = new CachedBitmapDrawable(bitmap);
            }

            if (Build.VERSION.SDK_INT >= 16) {
                mBackground.setBackground(drawable);
            } else {
                mBackground.setBackgroundDrawable(drawable);
            }

            // The stream is closed only after decoding, because the decoder reads from it.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
