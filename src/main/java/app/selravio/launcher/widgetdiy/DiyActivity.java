/*
 * Runs a theme editor for the home screen: it seeds or loads a working theme from the internal
 * directory named by CURR_THEME, shows its pages in a looping pager above a five-slot dock, and
 * lets the user edit the wallpaper, icon pack and widgets before saving, applying or uploading the
 * result. onCreate binds the remote launcher service and starts LoadThemeTask, which fills
 * iconItems, widgetItems and iconPackName in the background; its onPostExecute builds the pager
 * and starts icon loading, and the loader's done callback goes through uiHandler to applyIconPack.
 * Saving, installing and applying run as posted jobs on LauncherApp.workerHandler, while dialogs
 * and views are touched on the UI thread. iconPackName is kept without the "diy_" prefix, except
 * for the built-in pack name, and every loader, saver and applier adds the prefix itself.
 */
package app.selravio.launcher.widgetdiy;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewAnimator;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.LauncherRemoteService;
import app.selravio.launcher.R;
import app.selravio.launcher.datamode.LauncherModel;
import app.selravio.launcher.theme.DiyThemeParser;
import app.selravio.launcher.theme.IThemeParser.IconItem;
import app.selravio.launcher.theme.IThemeParser.WidgetItem;
import app.selravio.launcher.theme.ThemeSaver;
import app.selravio.launcher.view.BubbleTextView;
import app.selravio.launcher.widgetdiy.iconpack.IconActivity;
import app.selravio.launcher.widgetdiy.iconpack.IconpackActivity;
import app.selravio.launcher.widgetdiy.view.LoopViewPager;
import app.selravio.launcher.widgetdiy.wallpaper.GalleryActivity;
import app.selravio.launcher.widgetdiy.widget.WidgetActivity;

import com.viewpagerindicator.IconPageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.AssetUtils;
import unnamed.BitmapUtils;
import unnamed.DateFormats;
import unnamed.DiyThemeUploader;
import unnamed.FileCacheUtils;
import unnamed.FileNameUtils;
import unnamed.FileUtils;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import unnamed.IconCache;
import unnamed.IconManager;
import unnamed.IconPackDrawables;
import unnamed.IconPackageLoader;
import unnamed.ImageEffectEditor;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.PageIconProvider;
import unnamed.PageFragment;
import unnamed.RemoteLauncher;
import unnamed.SafeHandler;
import unnamed.StreamUtils;
import unnamed.Unzipper;
import unnamed.Utils;
import unnamed.WidgetDiyPrefs;
import unnamed.GridConfig;

/**
 * The activity is its own listener for the service binding, handler messages, pager scrolling,
 * clicks, radio buttons and sliders, and each callback tells its sources apart by view id, or by
 * object identity where two views share an id.
 */
public class DiyActivity extends FragmentActivity implements
        ServiceConnection, Handler.Callback,
        ViewPager.OnPageChangeListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "MainActivity";

    /**
     * Message codes switched on in handleMessage: ON_ICON_LOAD_DONE comes from the icon loader's
     * listener, and SHOW_INDICATOR is sent 500 ms after the pager goes idle and starts the
     * indicator's fade-out.
     */
    private static final int ON_ICON_LOAD_DONE = 1;
    private static final int SHOW_INDICATOR = 2;

    /**
     * The one managed dialog id; onCreateDialog builds a LoadingDialog for it, and the load,
     * effect, wallpaper-save and theme-save paths show and dismiss it.
     */
    private static final int DIALOG_LOADING = 1;

    /**
     * Request codes for child screens. The wallpaper and icon-pack codes are handled in
     * onActivityResult; the widget and icon codes are started through startActivityFromFragment,
     * so their results are meant for the page fragment that started them.
     */
    private static final int REQ_PICK_WALLPAPER = 1001;
    private static final int REQ_ADD_WIDGET = 1002;
    private static final int REQ_PICK_ICONPACK = 1003;
    private static final int REQ_ADD_ICON = 1004;

    /**
     * Directory name of the working theme: LoadThemeTask reads or seeds it, onStop saves into it,
     * and onContentChanged reads its wallpaper.png. saveTheme treats any other name as a new
     * theme.
     */
    private static final String CURR_THEME = "curr_diytheme";

    private DisplayMetrics displayMetrics;
    /**
     * Built in onCreate from the screen's pixel width and height, before the layout is inflated.
     */
    public GridConfig layoutMetrics;
    private Animation fadeOutIndicatorAnimation, slideInTopAnimation,
            slideInBottomAnimation,
            slideOutTopAnimation, slideOutBottomAnimation;

    private LoopViewPager pager;
    private IconPagerAdapter pagerAdapter;
    private IconPageIndicator indicator;
    private PageLayout hotseat;

    private View maskView;
    private ImageSwitcher wallpaperSwitcher;
    private ImageView currentWallpaperView, previewView, saveButton;

    private Button wallpaperButton, iconPackButton, addWidgetButton;

    private View blurLayout, brightnessLayout;
    private ImageButton blurResetButton, brightnessResetButton;
    private SeekBar blurSeekBar, brightnessSeekBar;
    private RadioButton blurRadio, brightRadio;
    private ViewAnimator titleSwitcher, toolbarSwitcher, effectSwitcher;
    private ImageEffectEditor effectEditor;
    private Uri selectedImageUri;

    private RemoteLauncher launcherService;

    private IconPackageLoader iconPackManager;
    private IconCache iconLoader;
    private String iconPackName;
    /**
     * Starts as the bundled ic_fake drawable; applyIconPack replaces it with the pack's own
     * "ic_fake" image when the pack has one and hands it to every page fragment.
     */
    public Drawable fakeIcon;
    /**
     * Both lists stay null until LoadThemeTask.doInBackground runs, which leaves them non-null
     * even when no theme could be parsed. They are read later by the save, upload and
     * icon-selector paths.
     */
    public ArrayList<WidgetItem> widgetItems;
    public ArrayList<IconItem> iconItems;

    /**
     * Set when a wallpaper has been picked; onResume consumes it once to run the reveal of the
     * wallpaper-editing controls.
     */
    private boolean pendingRevealAnimation;
    /**
     * Tracks whether the title and toolbar are on screen, so showToolbar and hideToolbar start
     * their slide animations only when the state actually changes.
     */
    private boolean toolbarShown;
    public boolean inEditMode;

    /**
     * Built with this activity, which implements Handler.Callback; the message codes this class
     * sends through it are the ones handleMessage switches on.
     */
    private SafeHandler uiHandler;

    {
        pendingRevealAnimation = false;
        toolbarShown = true;
        inEditMode = false;
        uiHandler = new SafeHandler(this);
    }

    /**
     * Order matters here: initAnimations runs before setContentView, and setContentView triggers
     * onContentChanged, which binds pager and indicator before LoadThemeTask is started, because
     * that task's onPostExecute uses both.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        displayMetrics = getResources().getDisplayMetrics();
        layoutMetrics = GridConfig.create(this, displayMetrics.widthPixels, displayMetrics.heightPixels);

        effectEditor = new ImageEffectEditor();
        fakeIcon = getResources().getDrawable(R.drawable.ic_fake);

        initAnimations();

        setContentView(R.layout.activity_main);

        // launcherService stays null until onServiceConnected runs; applyTheme checks for null and
        // then only dismisses the dialog.
        Intent service = new Intent(this, LauncherRemoteService.class);
        bindService(service, this, BIND_AUTO_CREATE);

        new LoadThemeTask().execute();
    }

    /**
     * Called by the framework once setContentView has installed the layout; it binds every view
     * field and wires this activity as their listener.
     */
    public void onContentChanged() {
        findViewById(R.id.imb_wallpaper_cancel).setOnClickListener(this);
        findViewById(R.id.imb_wallpaper_ok).setOnClickListener(this);

        pager = (LoopViewPager) findViewById(R.id.pager);
        // keep one page on each side in memory
        pager.setOffscreenPageLimit(1);

        indicator = (IconPageIndicator) findViewById(R.id.indicator);
        indicator.setOnPageChangeListener(this);

        hotseat = (PageLayout) findViewById(R.id.hotseat);
        bindHotseat();

        maskView = findViewById(R.id.vew_mask);
        maskView.setOnClickListener(this);

        wallpaperSwitcher = (ImageSwitcher) findViewById(R.id.isw_wallpaper);

        // Shows the working theme's wallpaper.png if it can be read. On a first run LoadThemeTask
        // has not yet seeded the file, so the exception is logged and the view stays empty.
        currentWallpaperView = (ImageView) findViewById(R.id.img_current);
        FileInputStream fis = null;
        try {
            String currWallpaperPath = FileCacheUtils.getInternalThemeDirFor(CURR_THEME) +"wallpaper.png";
            fis = new FileInputStream(currWallpaperPath);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            currentWallpaperView.setImageBitmap(bitmap);
        } catch (Exception e) {
            Logger.logVerbose(TAG, "get curr diy theme wallpaper.png");
        } finally {
            StreamUtils.closeStream(fis);
        }

        previewView = (ImageView) findViewById(R.id.img_preview);

        saveButton = (ImageView) findViewById(R.id.imb_save);
        saveButton.setOnClickListener(this);

        findViewById(R.id.upload_theme_btn).setOnClickListener(this);

        wallpaperButton = (Button) findViewById(R.id.btn_wallpaper);
        wallpaperButton.setOnClickListener(this);

        iconPackButton = (Button) findViewById(R.id.btn_iconpark);
        iconPackButton.setOnClickListener(this);

        addWidgetButton = (Button) findViewById(R.id.btn_addwidget);
        addWidgetButton.setOnClickListener(this);

        blurLayout = findViewById(R.id.lyt_blur);
        blurResetButton = (ImageButton) blurLayout.findViewById(R.id.imb_reset);
        blurResetButton.setOnClickListener(this);
        blurSeekBar = (SeekBar) blurLayout.findViewById(R.id.skb_effect);
        // Blur runs from 0 to 50, and onStopTrackingTouch maps that range onto a growing blur
        // radius.
        blurSeekBar.setMax(50);
        blurSeekBar.setOnSeekBarChangeListener(this);

        brightnessLayout = findViewById(R.id.lyt_brightness);
        brightnessResetButton = (ImageButton) brightnessLayout.findViewById(R.id.imb_reset);
        brightnessResetButton.setOnClickListener(this);
        brightnessSeekBar = (SeekBar) brightnessLayout.findViewById(R.id.skb_effect);
        // Brightness runs from 0 to 400 with 200 as the neutral centre, which onStopTrackingTouch
        // maps onto -1..1.
        brightnessSeekBar.setMax(400);
        brightnessSeekBar.setOnSeekBarChangeListener(this);

        brightRadio = (RadioButton) findViewById(R.id.rdo_bright);
        brightRadio.setOnCheckedChangeListener(this);
        blurRadio = (RadioButton) findViewById(R.id.rdo_blur);
        blurRadio.setOnCheckedChangeListener(this);

        titleSwitcher = (ViewAnimator) findViewById(R.id.lyt_title);
        toolbarSwitcher = (ViewAnimator) findViewById(R.id.lyt_toolbar);
        effectSwitcher = (ViewAnimator) findViewById(R.id.lyt_effect);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ON_ICON_LOAD_DONE:
                applyIconPack(iconPackName);
                break;

            case SHOW_INDICATOR:
                indicator.startAnimation(fadeOutIndicatorAnimation);
                break;
        }
        return false;
    }

    /**
     * Fills five cells in one row. Slot 2 is always the app drawer, slots 0 and 1 take dock
     * entries 0 and 1, and slots 3 and 4 take entries 2 and 3. For example, with three dock
     * intents slots 0, 1 and 3 are tagged and slot 4 keeps no tag, so applyIconPack leaves it
     * without a drawable. Entries past index 3 are never used.
     */
    private void bindHotseat() {
        hotseat.setGridSize(5, 1);
        final List<String> dockList = LauncherModel.getHotseatIntents(this);
        int dockListSize = dockList.size();
        for (int i = 0; i < 5; i++) {
            BubbleTextView shortcut = new BubbleTextView(this);
            if (i < 2) {
                if (i < dockListSize)
                    shortcut.setTag(R.id.key_intent, dockList.get(i));
            } else if (i > 2) {
                if (i - 1 < dockListSize)
                    shortcut.setTag(R.id.key_intent, dockList.get(i - 1));
            } else {
                shortcut.setTag(R.id.key_intent, "app_drawer");
            }
            PageLayout.LayoutParams lp = new PageLayout.LayoutParams(i, 0, 1, 1);
            shortcut.setLayoutParams(lp);
            hotseat.addView(shortcut);
        }
    }

    /**
     * Each in-animation makes its switcher visible when it starts, and each out-animation sets it
     * GONE when it ends. The indicator's fade-out leaves it INVISIBLE, so the indicator keeps its
     * layout space.
     */
    private void initAnimations() {
        fadeOutIndicatorAnimation = AnimationUtils.loadAnimation(this, R.anim.diy_indicator_fade_out);
        fadeOutIndicatorAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                indicator.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        slideInTopAnimation = AnimationUtils.loadAnimation(this, R.anim.diy_slide_in_from_top);
        slideInTopAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                titleSwitcher.setVisibility(View.VISIBLE);
            }

        });

        slideInBottomAnimation = AnimationUtils.loadAnimation(this, R.anim.diy_slide_in_from_bottom);
        slideInBottomAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                toolbarSwitcher.setVisibility(View.VISIBLE);
            }
        });

        slideOutTopAnimation = AnimationUtils.loadAnimation(this, R.anim.diy_slide_out_to_top);
        slideOutTopAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                titleSwitcher.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        slideOutBottomAnimation = AnimationUtils.loadAnimation(this, R.anim.diy_slide_out_to_bottom);
        slideOutBottomAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                toolbarSwitcher.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

        });
    }

    /**
     * When a wallpaper was just picked, this runs after a 100 ms delay. It shows the mask,
     * switches the wallpaper switcher to child 1, which exitWallpaperMode treats as wallpaper
     * mode, and switches title and toolbar to their child 1 at once before sliding them in. The
     * flag is cleared inside the runnable, so the reveal plays once per pick.
     */
    public void onResume() {
        super.onResume();

        if (pendingRevealAnimation) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    maskView.setVisibility(View.VISIBLE);

                    wallpaperSwitcher.setDisplayedChild(1);

                    // The switchers' own in and out animations are cleared so the child swap
                    // happens instantly and only the slide animations are seen.
                    titleSwitcher.setInAnimation(null);
                    titleSwitcher.setOutAnimation(null);
                    titleSwitcher.setDisplayedChild(1);

                    toolbarSwitcher.setInAnimation(null);
                    toolbarSwitcher.setOutAnimation(null);
                    toolbarSwitcher.setDisplayedChild(1);

                    titleSwitcher.startAnimation(slideInTopAnimation);
                    toolbarSwitcher.startAnimation(slideInBottomAnimation);

                    pendingRevealAnimation = false;
                }
            }, 100);
        }
    }

    /**
     * Runs on every pause, including when a picker activity is opened, so edit mode never survives
     * leaving the screen. Before the adapter exists, setEditMode only stores the flag.
     */
    public void onPause() {
        setEditMode(false);
        super.onPause();
    }


    public void onStop() {
        // The save of the working theme is queued on the worker handler, so it runs after onStop
        // has returned and uses whatever iconItems, widgetItems and iconPackName hold at that
        // time.
        LauncherApp.workerHandler.post(new Runnable() {
            public void run() {
                //保存编辑模式的主题
                saveTheme(CURR_THEME);
            }
        });
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // unbindService throws when the connection is not registered; the error is only logged, so
        // super.onDestroy still runs.
        try {
            unbindService(this);
        } catch (Exception e) {
            Logger.logError(TAG, null, e);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // leave the wallpaper mode first if it is shown
        if (exitWallpaperMode())
            return;

        if (inEditMode) {
            setEditMode(false);
            showToolbar();
        } else
            super.onBackPressed();
    }

    /**
     * The preview is captured here on the UI thread as CURR_THEME.jpg in the theme directory;
     * previewPath is null when that directory is unavailable or the capture or write fails, and it
     * is passed on as is. The uploads then run one after another on the worker handler, one
     * uploader per file.
     */
    private void uploadTheme() {
        final String previewPath = saveThemePreview(CURR_THEME);
        final List<String> paths = new ArrayList<String>(widgetItems.size());
        File widgetDir;
        File widgetZipDir;
        for (WidgetItem widgetItem : widgetItems) {
            widgetDir = new File(FileCacheUtils.getInternalThemeRoot(), widgetItem.widgetConfig);
            // Uses the same test as unzipWidgetPacks: a widget's zip is collected only when its
            // unpacked directory is missing or empty and the zip itself exists in the diy widget
            // directory.
            if (!widgetDir.exists() || widgetDir.listFiles() == null || widgetDir.listFiles().length <= 0) {
                widgetZipDir = new File(FileCacheUtils.getDiyWidgetDir(), widgetItem.widgetConfig + ".zip");
                if (widgetZipDir.exists()) {
                    paths.add(widgetZipDir.getPath());
                }
            }
        }
        // The preview goes up under a share name, then each widget pack the server cannot have
        // yet, named by its file.
        final String themeName = DiyThemeUploader.createShareName(this);
        final String previewName = DiyThemeUploader.createPreviewName(this);
        LauncherApp.workerHandler.post(new Runnable() {
            public void run() {
                new DiyThemeUploader(themeName, null, null, null, previewName, previewPath).upload();
                for (String path : paths) {
                    new DiyThemeUploader(FileNameUtils.getBaseName(path), path, null, null, null, null).upload();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imb_wallpaper_cancel:
                // Resets both sliders to neutral (brightness 200, blur 0). Programmatic
                // setProgress reaches onProgressChanged with fromUser false when the value
                // changes, so the preview is re-rendered before wallpaper mode closes.
                brightnessSeekBar.setProgress(brightnessSeekBar.getMax() / 2);
                blurSeekBar.setProgress(0);
                exitWallpaperMode();
                break;

            case R.id.imb_wallpaper_ok:
                // SaveWallpaperTask writes the editor's current bitmap; it exits wallpaper mode
                // only on success.
                new SaveWallpaperTask().execute(selectedImageUri);
                break;

            case R.id.imb_reset:
                // Both reset buttons share the id imb_reset inside their own layouts, so identity
                // decides which slider is reset.
                if (v == blurResetButton)
                    blurSeekBar.setProgress(0);
                else if (v == brightnessResetButton)
                    brightnessSeekBar.setProgress(brightnessSeekBar.getMax() / 2);
                break;

            case R.id.imb_save:
                // An empty icon list refuses to save and only shows a toast; otherwise the dialog
                // stays up until applyTheme either finishes the activity or dismisses it.
                if (iconItems.isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.widget_no_content, Toast.LENGTH_SHORT).show();
                    return;
                }

                showDialog(DIALOG_LOADING);
                LauncherApp.workerHandler.post(new Runnable() {
                    public void run() {
                        //删除原来配置
                        deleteThemeDir();
                        //清理装载的主题配置
                        deleteThemeCacheDir();
                        // The new theme's directory name is "diy_" plus the current time formatted
                        // with the pattern "yyyyMMddhhmmss".
                        String themeName = "diy_" + DateFormats.formatPattern(System.currentTimeMillis(), "yyyyMMddhhmmss");
                        //保存
                        saveTheme(themeName);
                        //保存主题名字到配置中
                        WidgetDiyPrefs.saveSavedTheme(DiyActivity.this, themeName);
                        installTheme(themeName);
                        try {
                            // Waits 500 ms between installing and applying; an interrupt only ends
                            // the wait early.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                        //应用主题
                        applyTheme(themeName);
                    }
                });
                break;

            case R.id.btn_wallpaper:
                startActivityForResult(new Intent(this, GalleryActivity.class), REQ_PICK_WALLPAPER);
                break;

            case R.id.btn_iconpark:
                Intent iconpark = new Intent();
                iconpark.setClass(this, IconpackActivity.class);
                // The pack in use is sent without its "diy_" prefix, in the form kept in
                // iconPackName.
                iconpark.putExtra("using_iconpack", iconPackName);
                startActivityForResult(iconpark, REQ_PICK_ICONPACK);
                break;

            case R.id.btn_addwidget:
                int currPosition = pager.getCurrentItem();
                // The fragment is looked up in the adapter's cache for the current item, and
                // starting from it delivers the result to that fragment. WidgetItem must be
                // Parcelable for the list extra to compile.
                Fragment fragment = pagerAdapter.getCachedFragment(currPosition);
                Intent widget = new Intent(this, WidgetActivity.class);
                widget.putParcelableArrayListExtra("using_widget", widgetItems);
                startActivityFromFragment(fragment, widget, REQ_ADD_WIDGET);
                break;

            case R.id.upload_theme_btn:
                uploadTheme();
                break;

            case R.id.vew_mask:
                // Tapping the mask shows or hides the title and toolbar together.
                toggleToolbar();
                break;
        }
    }

    /**
     * Only checked events act: bright selects effect panel 0 and blur selects panel 1. The
     * unchecked event of the other radio is ignored.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.rdo_bright:
                if (isChecked)
                    effectSwitcher.setDisplayedChild(0);
                break;

            case R.id.rdo_blur:
                if (isChecked)
                    effectSwitcher.setDisplayedChild(1);
                break;
        }
    }

    /**
     * Only programmatic changes apply at once. User drags apply only on release through
     * onStopTrackingTouch, so a drag does not re-render at every step.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            onStopTrackingTouch(seekBar);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Both sliders share the id skb_effect, so identity picks the effect. Brightness is (progress
     * - 200) / 200, so 300 gives 0.5, 0 gives -1 and 400 gives 1, and it is rendered right away on
     * the UI thread. Blur is progress * 1.033^progress cut to an int, so 20 gives 38 and 50 gives
     * 253, and it renders in ApplyEffectTask behind the loading dialog.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        switch (seekBar.getId()) {
            case R.id.skb_effect:
                if (brightnessSeekBar == seekBar) {
                    float range = 200;
                    effectEditor.setBrightness((progress - range) / range);
                    effectEditor.render();
                    previewView.invalidate();
                } else if (blurSeekBar == seekBar) {
                    effectEditor.setBlur((int) (progress * Math.pow(1.033, progress)));
                    new ApplyEffectTask().execute();
                }
                break;
        }
    }

    /**
     * Shows the loading dialog, then in the background reads or seeds the working theme and works
     * out the pack name. Back on the UI thread it builds the pager and starts icon loading.
     */
    class LoadThemeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            DiyActivity.this.showDialog(DIALOG_LOADING);
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<String> tempIconItems = LauncherModel.getDesktopIntents(DiyActivity.this);
            DiyThemeParser parser = new DiyThemeParser(DiyActivity.this, CURR_THEME, false);
            // For a theme that already exists, a stored "diy_foo" becomes "foo" only when its
            // extracted files exist. A "diy_foo" without extracted files, a name without the
            // prefix, or an empty name all fall back to the built-in pack.
            if (parser.exists()) {
                iconPackName = parser.getIconPack();
                if (!TextUtils.isEmpty(iconPackName) && iconPackName.startsWith("diy_") && IconPackDrawables.hasExtractedFiles(iconPackName)) {
                    iconPackName = iconPackName.substring("diy_".length());
                } else {
                    iconPackName = "app.selravio.launcher";
                }
            } else {
                String path = FileCacheUtils.getInternalThemeDirFor(CURR_THEME);
                // With no working theme, the default asset folder and the bundled wallpaper are
                // copied into its directory first.
                AssetUtils.copyAssetToPath(DiyActivity.this, "diy_theme_default", path);
                BitmapUtils.copyRawResourceToPath(DiyActivity.this, R.drawable.wallpaper, path + "wallpaper.png");
                iconPackName = "app.selravio.launcher";
            }
            // A fresh parser is created so that files seeded just above are read.
            parser = new DiyThemeParser(DiyActivity.this, CURR_THEME, false);
            if (parser.exists()) {
                widgetItems = parser.getWidgetItems();
                iconItems = parser.getIconItems();
                //排除已经占用APP
                for (int i = 0; i < iconItems.size(); i++) {
                    IconItem iconItem = iconItems.get(i);
                    // Each icon item without an intent takes the next desktop intent, removed from
                    // the front of the list. When the desktop list runs out, the remaining empty
                    // items stay empty. For example, items [x, empty, empty] with desktop intents
                    // [a] become [x, a, empty].
                    if (tempIconItems != null && tempIconItems.size() > 0 && TextUtils.isEmpty(iconItem.intent)) {
                        iconItem.intent = tempIconItems.remove(0);
                    }
                }
            }

            // From here on both lists are non-null, even when no theme could be parsed.
            if (widgetItems == null)
                widgetItems = new ArrayList<WidgetItem>();

            if (iconItems == null)
                iconItems = new ArrayList<IconItem>();

            iconPackManager = IconManager.getInstance().getIconPackLoader();
            // The listener only sends ON_ICON_LOAD_DONE, so applyIconPack runs from handleMessage
            // rather than inside the loader's callback.
            iconPackManager.setListener(new IconPackageLoader.IconLoadListener() {
                public void onIconLoadDone() {
                    uiHandler.sendEmpty(ON_ICON_LOAD_DONE);
                }
            });

            iconLoader = IconManager.getInstance().getIconCache();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The adapter and pager are set up here, on the UI thread, once the item lists exist
            // for the pages to read.
            pagerAdapter = new IconPagerAdapter(getSupportFragmentManager());

            pager.setAdapter(pagerAdapter);

            indicator.setViewPager(pager);
            // The icons load on a thread of their own; loading starts once the pages exist, which
            // their load-done message updates.
            // "app.selravio.launcher" means the built-in pack. Any other pack name is kept without the
            // "diy_" prefix, and the prefix is added only when loading, applying or saving.
            if ("app.selravio.launcher".equals(iconPackName)) {
                iconPackManager.loadIcons(iconPackName, false);
            } else {
                String prefixName = "diy_" + iconPackName;
                iconPackManager.loadIcons(prefixName, true);
            }

            DiyActivity.this.dismissDialog(DIALOG_LOADING);
        }
    }

    class ApplyEffectTask extends AsyncTask<Void, Void, Void> {

        /**
         * Blur rendering runs in the background behind the loading dialog.
         */
        protected void onPreExecute() {
            showDialog(DIALOG_LOADING);
        }

        protected Void doInBackground(Void... params) {
            effectEditor.render();
            return null;
        }

        /**
         * previewView only invalidates, so it redraws the bitmap it was given in onActivityResult.
         */
        protected void onPostExecute(Void result) {
            dismissDialog(DIALOG_LOADING);
            previewView.invalidate();
        }
    }

    class SaveWallpaperTask extends AsyncTask<Uri, Void, Boolean> {

        /**
         * The file name is the time in milliseconds as 16 lowercase hex digits, fixed when the
         * task is constructed; for example, 255 would give "00000000000000ff.jpg".
         */
        File outputFile = new File(AppConstants.saveWallpaperDir, String.format("%1$016x.jpg", System.currentTimeMillis()));

        protected void onPreExecute() {
            showDialog(DIALOG_LOADING);
        }

        /**
         * The wallpaper preference is updated after the stream opens and before the bitmap is
         * written. Only an IOException, for example from opening the stream, leads to a false
         * result.
         */
        protected Boolean doInBackground(Uri... params) {
            FileOutputStream fos = null;
            try {
                fos = FileUtils.openOutputStream(outputFile);
                Bitmap bmp = effectEditor.getBitmap();
                //保存并显示
                WidgetDiyPrefs.saveWallpaper(DiyActivity.this, outputFile.toString());
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                return true;
            } catch (IOException e) {
                Logger.logError(TAG, null, e);
            } finally {
                StreamUtils.closeStream(fos);
            }
            return false;
        }

        /**
         * On success the current-wallpaper view shows the new file and wallpaper mode closes; on
         * failure the editing screen stays open.
         */
        protected void onPostExecute(Boolean result) {
            if (result)
                currentWallpaperView.setImageURI(Uri.fromFile(outputFile));
            dismissDialog(DIALOG_LOADING);
            if (result)
                exitWallpaperMode();
        }
    }

    /**
     * Dragging cancels any pending fade and any running fade and shows the indicator. Going idle
     * schedules the fade-out 500 ms later, and settling changes nothing.
     */
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            uiHandler.removeMessages(SHOW_INDICATOR);
            indicator.setAnimation(null);
            indicator.setVisibility(View.VISIBLE);

        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            uiHandler.sendEmptyDelayed(SHOW_INDICATOR, 500);
        }
    }

    public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
    }

    public void onPageSelected(int page) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK, including a cancel, is ignored for every request.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            case REQ_PICK_WALLPAPER:
                if (data == null)
                    return;

                // The picked image is decoded at screen size through the URI's scheme-specific
                // part and rendered into the preview. The bright radio and neutral sliders are
                // restored, and the reveal is deferred to onResume through pendingRevealAnimation.
                selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    String path = selectedImageUri.getSchemeSpecificPart();
                    effectEditor.loadSource(path, displayMetrics.widthPixels, displayMetrics.heightPixels, 4);
                    effectEditor.render();
                    previewView.setImageBitmap(effectEditor.getBitmap());
                    brightRadio.setChecked(true);
                    brightnessSeekBar.setProgress(brightnessSeekBar.getMax() / 2);
                    blurSeekBar.setProgress(0);
                    pendingRevealAnimation = true;
                }
                break;

            case REQ_PICK_ICONPACK:
                String iconPackage = data.getStringExtra("extra_iconpack_name");
                Logger.logTagged(TAG, "iconName:" + iconPackage);
                // The name is stored unprefixed and loaded with "diy_" unless it is the built-in
                // pack; the icons are applied when ON_ICON_LOAD_DONE arrives.
                iconPackName = iconPackage;
                if ("app.selravio.launcher".equals(iconPackage)) {
                    iconPackManager.loadIcons(iconPackage, false);
                } else {
                    String prefixName = "diy_" + iconPackage;
                    iconPackManager.loadIcons(prefixName, true);
                }
                break;
        }
    }

    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_LOADING:
                return new LoadingDialog(this);
        }
        return super.onCreateDialog(id);
    }

    /**
     * Returns whether wallpaper mode was open, which is true when the wallpaper switcher shows any
     * child other than 0, so onBackPressed can consume the key. Both the title and the toolbar
     * switchers animate only when the title switcher is visible; otherwise they swap back to child
     * 0 at once.
     */
    private boolean exitWallpaperMode() {
        boolean inWallpaperMode = wallpaperSwitcher.getDisplayedChild() != 0;

        if (inWallpaperMode) {
            maskView.setVisibility(View.GONE);

            wallpaperSwitcher.setDisplayedChild(0);

            if (titleSwitcher.getVisibility() == View.VISIBLE) {
                titleSwitcher.setInAnimation(this, R.anim.diy_fade_in_slide_from_top);
                titleSwitcher.setOutAnimation(this, R.anim.diy_fade_out_slide_to_top);
            } else {
                titleSwitcher.setInAnimation(null);
                titleSwitcher.setOutAnimation(null);
            }

            if (titleSwitcher.getVisibility() == View.VISIBLE) {
                toolbarSwitcher.setInAnimation(this, R.anim.diy_fade_in_slide_from_bottom);
                toolbarSwitcher.setOutAnimation(this, R.anim.diy_fade_out_slide_to_bottom);
            } else {
                toolbarSwitcher.setInAnimation(null);
                toolbarSwitcher.setOutAnimation(null);
            }

            titleSwitcher.setDisplayedChild(0);
            toolbarSwitcher.setDisplayedChild(0);
        }

        return inWallpaperMode;
    }

    public void showToolbar() {
        if (!toolbarShown) {
            titleSwitcher.startAnimation(slideInTopAnimation);
            toolbarSwitcher.startAnimation(slideInBottomAnimation);
        }
        toolbarShown = true;
    }

    public void hideToolbar() {
        if (toolbarShown) {
            titleSwitcher.startAnimation(slideOutTopAnimation);
            toolbarSwitcher.startAnimation(slideOutBottomAnimation);
        }
        toolbarShown = false;
    }

    public void toggleToolbar() {
        if (toolbarShown) {
            hideToolbar();
        } else {
            showToolbar();
        }
    }

    /**
     * Before the adapter exists only the flag is stored. Otherwise getItem runs for positions 0 to
     * 4, which also creates and caches any fragment not made yet.
     */
    public void setEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
        if (pagerAdapter == null)
            return;

        int size = pagerAdapter.getRealCount();
        for (int i = 0; i < size; i++) {
            PageFragment editPageFragment = (PageFragment) pagerAdapter.getItem(i);
            if (editPageFragment != null)
                editPageFragment.setEditMode(inEditMode);
        }
    }

    /**
     * Both icon caches are cleared before the pack is switched, so pages and dock redraw from the
     * new pack. The pack's own "ic_fake" and "app_drawer" images are used when present, with the
     * bundled drawables as the fallback. Other dock slots load through iconLoader by their intent
     * tag, and untagged slots are skipped.
     */
    private void applyIconPack(String iconPack) {
        Logger.logTagged(TAG, "applyIconPack: " + iconPack);
        iconLoader.clearCache();
        IconPackDrawables.clearCache();
        if (!"app.selravio.launcher".equals(iconPack)) {
            iconPack = "diy_" + iconPack;
        }
        iconLoader.setPackageName(iconPack);
        fakeIcon = IconPackDrawables.loadDrawableFromFiles(getResources(), iconPack, "ic_fake", true);
        if (fakeIcon == null) {
            fakeIcon = getResources().getDrawable(R.drawable.ic_fake);
        }

        int size = pagerAdapter.getRealCount();
        for (int i = 0; i < size; i++) {
            PageFragment pageFragment = (PageFragment) pagerAdapter.getItem(i);
            if (pageFragment != null) {
                pageFragment.refreshIcons(iconLoader);
                pageFragment.setFakeIcon(fakeIcon);
            }
        }

        int childCount = hotseat.getChildCount();
        for (int i = 0; i < childCount; i++) {
            BubbleTextView shortcut = (BubbleTextView) hotseat.getChildAt(i);
            String tag = (String) shortcut.getTag(R.id.key_intent);
            if (!TextUtils.isEmpty(tag)) {
                if (tag.equals("app_drawer")) {
                    Drawable drawable = IconPackDrawables.loadDrawableFromFiles(getResources(), iconPack, "app_drawer", true);
                    if (drawable == null) {
                        drawable = getResources().getDrawable(R.drawable.app_drawer);
                    }
                    shortcut.setDrawable(drawable);
                } else {
                    shortcut.setDrawable(tag, iconLoader);
                }
            }
        }
    }

    /**
     * Counts the empty cells of the current page and opens the icon picker only when there is at
     * least one; for example, a 4×6 page with 20 filled cells gives maxspace 4. The excludes list
     * holds every intent already used in iconItems, across all pages, and the clicked cell goes
     * along with it.
     */
    public void openIconSelector() {
        int currentPos = pager.getCurrentItem();
        PageFragment fragment = (PageFragment) pagerAdapter.getCachedFragment(currentPos);
        PageLayout pageLayout = fragment.getPageLayout();
        int x, y, count = 0;
        for (x = 0; x < pageLayout.getCellCountX(); x++) {
            for (y = 0; y < pageLayout.getCellCountY(); y++) {
                View icon = pageLayout.getChildAtCell(x, y);
                if (icon == null)
                    ++count;
            }
        }

        if (count > 0) {
            //计算已经选中app
            List<String> excludeList = new ArrayList<String>();
            for (int i = 0; i < iconItems.size(); i++) {
                IconItem item = iconItems.get(i);
                String value = item.intent;
                if (!TextUtils.isEmpty(value))
                    excludeList.add(value);
            }
            String[] excludes = new String[excludeList.size()];
            excludeList.toArray(excludes);

            Intent intent = new Intent(this, IconActivity.class);
            intent.putExtra("maxspace", count);
            intent.putExtra("excludes", excludes);
            int[] clickCell = pageLayout.getClickCell();
            intent.putExtra("click_cell", clickCell);
            startActivityFromFragment(fragment, intent, REQ_ADD_ICON);
        }
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        // Converts the binder into the remote interface; the field is not cleared in
        // onServiceDisconnected.
        launcherService = RemoteLauncher.Stub.asInterface(service);
    }

    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Deletes the directory of the previously saved theme, as named in WidgetDiyPrefs; it does
     * nothing when no theme has been saved. deleteThemeCacheDir does the same for that theme's
     * internal directory.
     */
    public void deleteThemeDir() {
        String savedTheme = WidgetDiyPrefs.getSavedTheme(this);
        if (!TextUtils.isEmpty(savedTheme)) {
            try {
                FileUtils.deleteDirectory(new File(FileCacheUtils.getThemeDirFor(savedTheme)));
            } catch (final Exception e) {
                Logger.logError(TAG, "", e);
            }
        }
    }

    public void deleteThemeCacheDir() {
        String savedTheme = WidgetDiyPrefs.getSavedTheme(this);
        if (!TextUtils.isEmpty(savedTheme)) {
            try {
                FileUtils.deleteDirectory(new File(FileCacheUtils.getInternalThemeDirFor(savedTheme)));
            } catch (final Exception e) {
                Logger.logError(TAG, "", e);
            }
        }
    }

    /**
     * Captures the R.id.content view as a JPEG at quality 85, named after the theme, in its theme
     * directory. It returns the path, or null when the directory is unavailable, the capture fails
     * or the write throws.
     */
    private String saveThemePreview(String themeName) {
        String configDir = FileCacheUtils.getThemeDirFor(themeName);
        if (configDir == null)
            return null;

        Bitmap bmp = BitmapUtils.captureView(findViewById(R.id.content));
        if (bmp == null)
            return null;

        File file = new File(configDir, themeName + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.flush();
            fos.close();
            return file.getPath();
        } catch (Exception e) {
            Logger.logError(TAG, "saveThemePreview error:", e);
            StreamUtils.closeStream(fos);
            return null;
        }
    }

    private void saveTheme(String savedDir) {
        // Only CURR_THEME counts as the working theme, and every other name is saved as a new
        // theme.
        boolean isNewTheme = !TextUtils.equals(savedDir, CURR_THEME);
        ThemeSaver themeSaver = new ThemeSaver(getApplication(), savedDir, isNewTheme);
        themeSaver.setIconItems(iconItems);
        themeSaver.setWidgetItems(widgetItems);
        themeSaver.saveThemeFavorites();
        // grid size
        themeSaver.spanX = 4; // x cell count
        themeSaver.spanY = 6; // y cell count
        // text
        themeSaver.mFontOffset = 0;
        // The 12 sp size is converted to pixels with the current display metrics.
        themeSaver.mFontSize = Utils.spToPx(12f, getResources().getDisplayMetrics()); // sp
        themeSaver.mFontColor = 0;
        // padding
        themeSaver.paddingTop = 0;
        themeSaver.paddingLeft = 0;
        themeSaver.paddingRight = 0;
        themeSaver.paddingBottom = 0;
        // other theme options
        themeSaver.isDockShow = true;

        themeSaver.isFolderBackgroundChange = true;
        themeSaver.dockNum = 5; // dock app count
        themeSaver.allAppPos = 2; // all app icon layout index
        themeSaver.isOnlyShowDrawerIcon = false;
        themeSaver.iconScale = 0.9f;
        // The saved pack name gets the "diy_" prefix unless it is the built-in pack.
        if ("app.selravio.launcher".equals(iconPackName)) {
            themeSaver.iconpack = "app.selravio.launcher";
        } else {
            themeSaver.iconpack = "diy_" + iconPackName;
        }

        themeSaver.shortcutScale = 1;
        themeSaver.shortcutSpecify = true;
        themeSaver.saveThemeConfig();
        try {
            // Copies the wallpaper file stored in the preferences into the theme as wallpaper.png,
            // or the bundled wallpaper when that file does not exist; IO errors are logged and the
            // config already saved stays in place.
            File file = new File(WidgetDiyPrefs.getWallpaper(DiyActivity.this));
            File config = new File(FileCacheUtils.getInternalThemeDirFor(savedDir), "wallpaper.png");
            if (!file.exists()) {
                BitmapUtils.copyRawResourceToFile(DiyActivity.this, R.drawable.wallpaper, config);
            } else {
                FileUtils.copyFile(file, config);
            }
        } catch (final IOException e) {
            Logger.logError(TAG, "", e);
        }
    }

    /**
     * Installs the theme in three steps: the theme config is copied into the internal directory,
     * then the icon pack, then missing widget packs are unpacked.
     */
    private void installTheme(String savedDir) {
        copyThemeConfig(savedDir);
        copyIconPack(iconPackName);
        unzipWidgetPacks();
    }

    /**
     * A copy failure is only logged at verbose level, so install goes on with the icon and widget
     * packs.
     */
    private void copyThemeConfig(String savedDir) {
        // copy config files to internal dir
        String configDir = FileCacheUtils.getThemeDirFor(savedDir);
        if (configDir == null)
            return;
        File config = new File(configDir);
        File internalConfigPath = new File(FileCacheUtils.getInternalThemeDirFor(savedDir));
        try {
            FileUtils.copyDirectory(config, internalConfigPath);
        } catch (IOException e) {
            Logger.logVerbose(TAG, "copy new theme config failed: " + savedDir);
        }
    }

    /**
     * Any non-empty name, the built-in one included, is prefixed with "diy_". When no external
     * directory of that name can be listed, nothing is copied.
     */
    private void copyIconPack(String iconPackName) {
        if (!TextUtils.isEmpty(iconPackName)) {
            File internalIconPackDir;
            File externalIconPackDir;

            String prefixName = "diy_" + iconPackName;
            internalIconPackDir = new File(FileCacheUtils.getInternalThemeRoot(), prefixName);
            String externalDir = FileCacheUtils.getExternalThemeDirFor(prefixName);
            if (externalDir == null)
                return;
            externalIconPackDir = new File(externalDir);

            // When the external pack can be listed, copies when the internal pack is missing,
            // empty, or has a different file count than the external one.
            String[] externalFiles = externalIconPackDir.list();
            if (externalFiles != null && (!internalIconPackDir.exists() || internalIconPackDir.list() == null || internalIconPackDir.list().length != externalFiles.length)) {
                try {
                    FileUtils.copyDirectory(externalIconPackDir, internalIconPackDir);
                } catch (IOException e) {
                    Logger.logError(TAG, "copy icon pack failed: " + iconPackName, e);
                }
            }
        }
    }

    /**
     * Each widget whose internal pack directory is missing or empty has its "<widgetConfig>.zip"
     * from the diy widget directory extracted into the internal theme root. Widgets without a zip
     * are skipped.
     */
    private void unzipWidgetPacks() {
        File internalWidgetPackDir;
        File externalWidgetPackDir;

        for (WidgetItem widgetItem : widgetItems) {
            internalWidgetPackDir = new File(FileCacheUtils.getInternalThemeRoot(), widgetItem.widgetConfig);
            if (!internalWidgetPackDir.exists() || internalWidgetPackDir.listFiles() == null || internalWidgetPackDir.listFiles().length <= 0) {
                externalWidgetPackDir = new File(FileCacheUtils.getDiyWidgetDir(), widgetItem.widgetConfig + ".zip");
                if (externalWidgetPackDir.exists()) {
                    Unzipper.extractZip(externalWidgetPackDir.getAbsolutePath(), FileCacheUtils.getInternalThemeRoot());
                }
            }
        }
    }

    private void applyTheme(String savedTheme) {
        // Goes home only when the service took the theme; otherwise the screen stays open.
        try {
            // Called from the worker thread, so on failure or with no service bound the dialog is
            // dismissed through runOnUiThread. On success the activity finishes instead.
            if (launcherService != null) {
                launcherService.launchApp(savedTheme);
                DiyActivity.this.launchLauncher();
                DiyActivity.this.finish();
                return;
            }
        } catch (final RemoteException e) {
            Logger.logError(TAG, null, e);
        }
        runOnUiThread(new Runnable() {
            public void run() {
                dismissDialog(DIALOG_LOADING);
            }
        });
    }

    public void launchLauncher() {
        // An explicit action limited to one package; if no activity matches, the exception is
        // printed and the editor still finishes in applyTheme.
        Intent launcher = new Intent("app.selravio.launcher.action.MAIN");
        launcher.setPackage("app.selravio.launcher");
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(launcher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getItem caches fragments by the adapter position it receives and builds each one for
     * LoopViewPager.getRealPosition of that position, so when two positions map to the same real
     * page, each gets its own fragment. getCachedFragment looks fragments up through
     * LoopViewPager.getCachedPosition.
     */
    class IconPagerAdapter extends FragmentPagerAdapter implements PageIconProvider {

        SparseArray<Fragment> fragmentCache;
        /**
         * Three pages; getCount reports 3, while getRealCount reports 5 and bounds the loops in
         * setEditMode and applyIconPack.
         */
        final int pageCount = 3;

        public IconPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentCache = new SparseArray<Fragment>();
        }

        @Override
        public Fragment getItem(int position) {
            int realPosition = LoopViewPager.getRealPosition(position, pageCount);

            Fragment fragment = fragmentCache.get(position);
            if (fragment == null) {
                fragment = createFragment(realPosition);
                fragmentCache.put(position, fragment);
            }
            return fragment;
        }

        public Fragment getCachedFragment(int position) {
            int realPosition = LoopViewPager.getCachedPosition(position, pageCount);
            return fragmentCache.get(realPosition);
        }

        public Fragment createFragment(int position) {
            return PageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        public int getRealCount() {
            return pageCount + 2;
        }

        @Override
        public int getPageIconResId(int position) {
            // Every page uses the same selector drawable in the indicator.
            return R.drawable.ic_pageindicator_selector;
        }

    }
}
