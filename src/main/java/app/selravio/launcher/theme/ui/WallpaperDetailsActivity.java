/*
 * Shows one wallpaper full screen and lets the user save it, apply it as the home wallpaper, apply
 * it as the lock screen, or both. The image comes either from a local path, decoded at half size,
 * or from a URL loaded by Picasso into this activity as its Target. Title and toolbar bars slide
 * in and out on taps on the image, and their visibility is set from the animation callbacks. Save
 * and apply actions run in WallpaperAsyncTask off the main thread and read the shared mWallpaper
 * bitmap.
 */
package app.selravio.launcher.theme.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;

import java.io.File;

import unnamed.Analytics;
import unnamed.AppConstants;
import com.squareup.picasso.Target;
import unnamed.FileCacheUtils;
import com.squareup.picasso.Picasso;
import unnamed.Logger;
import unnamed.WallpaperUtils;

public class WallpaperDetailsActivity extends Activity implements View.OnClickListener,
        Animation.AnimationListener, Target {

    private final static String TAG = WallpaperDetailsActivity.class.getSimpleName();
    private LinearLayout mLytTitle;
    private LinearLayout mLytFrom;
    private ViewFlipper mVfToolBar;
    private ViewFlipper mVfCover;
    private ImageView mImgCover;
    private ImageView mImgBack;
    private ProgressBar mPrgLoading;
    private Button mBtnDownload;
    private Button mBtnApply;
    private Button mBtnApplyLocal;
    private Animation mAnimTopIn;
    private Animation mAnimTopOut;
    private Animation mAnimBottomIn;
    private Animation mAnimBottomOut;
    private TextView mTvLink;
    /**
     * Local file path from the "path" extra; when non-empty it takes precedence over mUrl
     * throughout.
     */
    private String mLocalPath;
    private String mUrl;
    private String mOwner;
    /**
     * Bitmap used for saving and applying; stays null until decoding or the Picasso load succeeds.
     */
    private Bitmap mWallpaper;
    /**
     * Tracks the state the bars were last asked to reach, not their current visibility, so show
     * and hide animate only on a change.
     */
    private boolean mFloatingBarsShow;
    /**
     * Target file inside the wallpaper directory, named after the last path segment of the local
     * path or the URL.
     */
    private File mWallpaperFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        mLocalPath = intent.getStringExtra("path");
        mOwner = intent.getStringExtra("owner");

        // Creates the wallpaper directory up front so saveWallpaper can write into it later.
        File wallpaperDir = new File(AppConstants.wallpaperDir);
        if (!wallpaperDir.exists()) {
            wallpaperDir.mkdirs();
        }
        if (!TextUtils.isEmpty(mLocalPath)) {
            // substring keeps the leading slash, e.g. "/sea.jpg", and File still resolves it to
            // sea.jpg inside the wallpaper directory.
            mWallpaperFile = new File(wallpaperDir.getAbsolutePath(), mLocalPath.substring(mLocalPath.lastIndexOf("/")));
        } else {
            mWallpaperFile = new File(wallpaperDir.getAbsolutePath(), mUrl.substring(mUrl.lastIndexOf("/")));
        }

        mAnimTopIn = AnimationUtils.loadAnimation(this, R.anim.wallpaper_details_title_slide_in_from_top);
        mAnimTopOut = AnimationUtils.loadAnimation(this, R.anim.wallpaper_details_title_slide_out_to_top);
        mAnimBottomIn = AnimationUtils.loadAnimation(this, R.anim.wallpaper_details_toolbar_slide_in_from_bottom);
        mAnimBottomOut = AnimationUtils.loadAnimation(this, R.anim.wallpaper_details_toolbar_slide_out_to_bottom);

        // setContentView triggers onContentChanged, which starts these animations, so they must be
        // loaded before this call.
        setContentView(R.layout.activity_wallpaper_details);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        mLytTitle = (LinearLayout) findViewById(R.id.lyt_title);
        mLytFrom = (LinearLayout) findViewById(R.id.lyt_from);
        mVfToolBar = (ViewFlipper) findViewById(R.id.lyt_toolbar);
        mVfCover = (ViewFlipper) findViewById(R.id.view_flipper);
        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mImgBack = (ImageView) findViewById(R.id.img_back);
        mBtnDownload = (Button) findViewById(R.id.btn_download);
        mBtnApply = (Button) findViewById(R.id.btn_apply);
        mBtnApplyLocal = (Button) findViewById(R.id.btn_apply_local);
        mTvLink = (TextView) findViewById(R.id.tv_link);
        mPrgLoading = (ProgressBar) findViewById(R.id.progress_bar);

        // The toolbar stays hidden until an image is ready; onAnimationStart shows it only once
        // the progress bar is gone.
        mVfToolBar.setVisibility(View.GONE);

        // mFloatingBarsShow is still false here, so this call starts both slide-in animations.
        showFloatingBars();

        if (!TextUtils.isEmpty(mLocalPath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // Sample size 2 halves each side, e.g. a 2160x3840 file decodes to 1080x1920, a
            // quarter of the pixels.
            options.inSampleSize = 2;
            mWallpaper = BitmapFactory.decodeFile(mLocalPath, options);
            mImgCover.setImageBitmap(mWallpaper);
            mPrgLoading.setVisibility(View.GONE);
            mVfCover.setDisplayedChild(0);
            mVfToolBar.setDisplayedChild(1);
            mVfToolBar.setVisibility(View.VISIBLE);
            mVfToolBar.startAnimation(mAnimBottomIn);
        } else {
            // The activity itself is the Picasso Target; the result arrives in onBitmapLoaded or
            // onBitmapFailed.
            Picasso.with(this).load(mUrl).into(this);
        }

        if (TextUtils.isEmpty(mOwner)) {
            mLytFrom.setVisibility(View.GONE);
        } else {
            mLytFrom.setVisibility(View.VISIBLE);
            mTvLink.setText(mOwner);
        }

        mImgCover.setOnClickListener(this);
        mImgBack.setOnClickListener(this);
        mBtnDownload.setOnClickListener(this);
        mBtnApply.setOnClickListener(this);
        mBtnApplyLocal.setOnClickListener(this);
        mTvLink.setOnClickListener(this);
        mAnimTopIn.setAnimationListener(this);
        mAnimTopOut.setAnimationListener(this);
        mAnimBottomIn.setAnimationListener(this);
        mAnimBottomOut.setAnimationListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Only starts the slide-in animations when the bars were hidden; the views become visible in
     * onAnimationStart.
     */
    public void showFloatingBars() {
        if (!mFloatingBarsShow) {
            mLytTitle.startAnimation(mAnimTopIn);
            mVfToolBar.startAnimation(mAnimBottomIn);
        }
        mFloatingBarsShow = true;
    }

    /**
     * Only starts the slide-out animations when the bars were shown; the views are set GONE in
     * onAnimationEnd.
     */
    public void hideFloatingBars() {
        if (mFloatingBarsShow) {
            mLytTitle.startAnimation(mAnimTopOut);
            mVfToolBar.startAnimation(mAnimBottomOut);
        }
        mFloatingBarsShow = false;
    }

    public void toggleFloatingBars() {
        if (mFloatingBarsShow) {
            hideFloatingBars();
        } else {
            showFloatingBars();
        }
    }


    /**
     * Runs on a background thread; an existing file is kept and neither rewritten nor rescanned.
     */
    private void saveWallpaper() {
        if (mWallpaperFile.exists()) {
            return;
        }

        FileCacheUtils.saveBitmapAsPng(mWallpaperFile, mWallpaper);

        // Asks the media scanner to index the new file so gallery apps can list it.
        MediaScannerConnection.scanFile(this, new String[]{mWallpaperFile.getAbsolutePath()}, null, null);
    }

    /**
     * Any previous lock screen image is deleted first, so a null mWallpaper leaves no lock screen
     * file behind.
     */
    private void saveLockScreen() {
        String dir = FileCacheUtils.getInternalFilesDir();
        if (TextUtils.isEmpty(dir)) {
            return;
        }

        File file = new File(dir, "lock_screen.png");
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
                Logger.logError(TAG, "saveLockScreen:", e);
            }
        }

        if (mWallpaper == null) {
            return;
        }

        FileCacheUtils.saveBitmapAsPng(file, mWallpaper);
    }

    private void applyWallpaper() {
        // A local wallpaper is handed over by path; a remote one by the downloaded bitmap.
        if (!TextUtils.isEmpty(mLocalPath)) {
            WallpaperUtils.startWallFileService(this, mLocalPath);
        } else {
            WallpaperUtils.setWallpaperBitmap(this, mWallpaper);
        }
    }

    /**
     * Posts to the app's main handler with the application context, so the toast still appears
     * 2000 ms later even if this activity has finished.
     */
    private void showToast(final int id) {
        LauncherApp.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(LauncherApp.getInstance(), id, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_cover:
                toggleFloatingBars();
                break;

            case R.id.img_back:
                finish();
                break;

            case R.id.btn_download:
                Analytics.sendEvent("act_click_save_wallpaper", mUrl.substring(mUrl.lastIndexOf("/")), false);
                showToast(R.string.activity_wallpaper_download_toast);
                // The flags false, false make the task fall through to saveWallpaper.
                new WallpaperAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false, false);
                break;

            case R.id.btn_apply:
            case R.id.btn_apply_local:
                showSetPurposeWindow();
                break;

            case R.id.tv_link:
                // Opens the owner text as a URI in whatever app handles VIEW for it.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(mTvLink.getText() + ""));
                startActivity(intent);
                break;
        }
    }

    /**
     * Hides the bars while the popup is open; the dismiss listener shows them again and restores
     * full opacity.
     */
    private void showSetPurposeWindow() {
        hideFloatingBars();

        WindowSetPurpose window = new WindowSetPurpose(this);
        window.setOnPurposeItemClickListener(new WindowSetPurpose.OnPurposeItemClickListener() {
            @Override
            public void onPurposeItemClick(int position) {
                showToast(R.string.activity_wallpaper_apply_toast);
                // Position 0 applies the wallpaper, 1 the lock screen, 2 both; the lock screen
                // task is started first.
                switch (position) {
                    case 0:
                        setAsWallpaper();
                        break;

                    case 1:
                        setAsLockScreen();
                        break;

                    case 2:
                        setAsLockScreen();
                        setAsWallpaper();
                        String url = TextUtils.isEmpty(mUrl) ? "" : mUrl.substring(mUrl.lastIndexOf("/"));
                        Analytics.sendEvent("act_click_set_both", url, false);
                        break;
                }
            }
        }).show();

        // Dim the activity while the popup is shown
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // Alpha 0.7 dims the whole activity window behind the popup.
        params.alpha = 0.7f;
        getWindow().setAttributes(params);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1;
                getWindow().setAttributes(params);
                showFloatingBars();

                Analytics.sendScreenView("act_click_set_cancel");
            }
        });

        Analytics.sendScreenView("act_click_set");
    }

    /**
     * Starts the apply task and then immediately brings the Launcher forward with the apply
     * action, without waiting for the task to finish.
     */
    private void setAsWallpaper() {
        String key = TextUtils.isEmpty(mUrl) ? "" : mUrl.substring(mUrl.lastIndexOf("/"));
        Analytics.sendEvent("act_click_set_as_wallpaper", key, false);

        new WallpaperAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true, false);

        Intent intent = new Intent(this, Launcher.class);
        intent.setAction("app.selravio.launcher.APPLY_WALLPAPER_ACTION");
        startActivity(intent);
    }

    private void setAsLockScreen() {
        String key = TextUtils.isEmpty(mUrl) ? "" : mUrl.substring(mUrl.lastIndexOf("/"));
        Analytics.sendEvent("act_click_set_lock_screen", key, false);

        // The flags false, true route the task to saveLockScreen, and its true result triggers the
        // change broadcast.
        new WallpaperAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false, true);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // In-animations make views visible at their start and out-animations hide them at their
        // end, so the bars stay on screen for the whole slide.
        if (animation == mAnimTopIn) {
            mLytTitle.setVisibility(View.VISIBLE);
        }
        if (animation == mAnimBottomIn) {
            // The toolbar is never revealed while the image is still loading.
            if (mPrgLoading.getVisibility() == View.GONE) {
                mVfToolBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == mAnimTopOut) {
            mLytTitle.setVisibility(View.GONE);
        }
        if (animation == mAnimBottomOut) {
            mVfToolBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        // Keeps a mutable RGB_565 copy, 2 bytes per pixel, for saving and applying, while the view
        // displays the loaded bitmap.
        mWallpaper = bitmap.copy(Bitmap.Config.RGB_565, true);
        mImgCover.setImageBitmap(bitmap);
        mPrgLoading.setVisibility(View.GONE);
        mVfToolBar.setVisibility(View.VISIBLE);
        mVfToolBar.startAnimation(mAnimBottomIn);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        mPrgLoading.setVisibility(View.GONE);
        // Child 1 of the cover flipper is the failure view shown when the download fails.
        mVfCover.setDisplayedChild(1);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }

    /**
     * Params: [0] apply as wallpaper, [1] save as lock screen; neither saves the wallpaper file.
     */
    class WallpaperAsyncTask extends AsyncTask<Boolean, Void, Boolean> {

        private WallpaperAsyncTask() {
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // params[0] wins over params[1]; with both false the wallpaper file is saved.
            if (params[0]) {
                applyWallpaper();
            } else if (params[1]) {
                saveLockScreen();
            } else {
                saveWallpaper();
            }

            // The result is the lock screen flag, so only the lock screen path leads to the
            // broadcast.
            return params[1];
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Runs on the main thread once the background work has finished, telling listeners
                // the lock screen image changed.
                sendBroadcast(new Intent("app.selravio.launcher.action.LOCKER_WALLPAPER_CHANGED"));
            }
        }
    }
}
