/*
 * Presents an editor where the user reshapes the home-screen grid and places placeholder icons,
 * then saves the layout as a new theme. onCreate builds one page per model screen; a posted task
 * then adds real views for one page's items and rebinds each model widget to a new id with a
 * preview image. After 600 ms those views animate out and placeholder views for every workspace
 * item take their place. Grid changes run relayoutGrid, and Apply writes the views' cell positions
 * through ThemeSaver and switches the current theme id.
 */
package app.selravio.launcher.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.selravio.launcher.DragActivity;
import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.datamode.LauncherModel;
import app.selravio.launcher.page.PagedView;
import app.selravio.launcher.page.SmoothPagedView;
import app.selravio.launcher.screen.CellLayout;
import app.selravio.launcher.screen.DragLayer;
import app.selravio.launcher.screen.Folder;
import app.selravio.launcher.screen.ShortcutAndWidgetContainer;
import app.selravio.launcher.screen.Workspace;
import app.selravio.launcher.theme.ITheme;
import app.selravio.launcher.theme.IThemeParser;
import app.selravio.launcher.theme.ThemeManager;
import app.selravio.launcher.theme.ThemeSaver;
import app.selravio.launcher.view.ActionIconTextView;
import app.selravio.launcher.view.BubbleTextView;
import app.selravio.launcher.view.FakeTextView;
import app.selravio.launcher.view.FolderIcon;
import app.selravio.launcher.view.SettingsContainer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import unnamed.ActionIconInfo;
import unnamed.Analytics;
import unnamed.AnimatorUtils;
import unnamed.AppCore;
import unnamed.AppInfo2;
import unnamed.AppWidgetHelper;
import unnamed.AppWidgetInfo;
import unnamed.CommonPrefs;
import unnamed.CustomSizeDialog;
import unnamed.DeviceProfile;
import unnamed.DragController;
import unnamed.DragScrollListener;
import unnamed.DropTargetListener;
import unnamed.FakeInfo;
import unnamed.FileCacheUtils;
import unnamed.FileUtils;
import unnamed.FolderInfo;
import unnamed.IconCache;
import unnamed.IconRenderer;
import unnamed.ItemInfo;
import unnamed.LauncherPrefs;
import unnamed.LifecycleTracker;
import unnamed.Logger;

/**
 * Acts as its own click, long-click, fling, settings-slide and size-dialog listener, so the
 * callbacks below are reached from the workspace, its pages, the item views and the dialog.
 */
public class LayoutEditActivity extends DragActivity implements View.OnClickListener,
		View.OnLongClickListener, PagedView.OnUpDownFlingListener, SettingsContainer.OnSlidingListener,
		CustomSizeDialog.OnSizeSelectedListener {
	/**
	 * Position of the settings panel: HIDDEN and EXPANDED are set when a collapse or expand
	 * animation starts, while MOVING_UP and MOVING_DOWN come from the container's sliding
	 * callbacks and decide which way a title tap finishes the slide.
	 */
	enum SettingsState {
		HIDDEN, EXPANDED, MOVING_UP, MOVING_DOWN
	}

	private DeviceProfile deviceProfile;
	private LayoutInflater inflater;
	private CustomSizeDialog gridSizeHelper;
	private AppWidgetManager appWidgetManager;
	private AppWidgetHelper widgetHelper;
	private LauncherModel launcherModel;
	private IconCache iconCache;
	private PackageManager packageManager;
	private ThemeManager themeManager;

	// The current number of rows and columns (grid size)
	private int rows;
	private int columns;
	/**
	 * Current placeholder icon scale as a fraction, shown on the scale bar as a percent; the bar's
	 * range gives 0.5 to 1.2, and delayedScaleFit may shrink it further to fit a cell.
	 */
	private float shortcutScale;

	/**
	 * Grid size read from the device profile at start; relayoutWidgets compares rows and columns
	 * against these to decide whether widgets get their loaded placement back.
	 */
	private int defaultRows;
	private int defaultColumns;

	/**
	 * Set by any tap on a page or on a placeholder; once true, the first-run guide is not
	 * scheduled when the placeholder animation ends.
	 */
	private boolean hasUserEdited;

	/**
	 * Screen id from the extra_screen intent extra, or -1 when absent; it picks the page opened
	 * first and the page whose real items are loaded and animated, with page 0 used when it
	 * matches no screen.
	 */
	private long initialScreen;
	/**
	 * While false, dispatchTouchEvent swallows every touch. It starts false and turns true only
	 * when the entrance animation ends, so input is blocked until then.
	 */
	private boolean animating;

	/**
	 * Widget view under the last long press, or null when that press was on anything else; the
	 * widget callbacks compare its current layout params against widgetOriginalCell.
	 */
	private AppWidgetHostView widgetChangedView = null;

	/**
	 * Plain snapshot of a widget's span and cell, used for the long-pressed widget's starting
	 * position and, in widgetCellMap, for each bound widget's placement as loaded from the model.
	 */
	public static class WidgetCellState {
		public int spanX;
		public int spanY;
		public int cellX;
		public int cellY;
	}

	/**
	 * Filled by onLongClick for a widget and reused on every later press.
	 */
	private WidgetCellState widgetOriginalCell = new WidgetCellState();
	/**
	 * Set once a long-pressed widget's span or cell differs from its snapshot and not cleared
	 * anywhere in this class; while true, relayoutWidgets recomputes every widget's span even at
	 * the default grid size.
	 */
	private boolean widgetChanged = false;

	/**
	 * Message 1 builds the grid seek bar, 2 collapses the settings panel and 3 shows the guide;
	 * onDestroy drops every pending message and runnable on this handler.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initGridSeekBar();
				break;

			case 2:
				collapseSettings();
				break;

			case 3:
				showGuide();
				break;

			default:
				break;
			}
		}
	};

	private Button gridCustomButton;

	/**
	 * Shows the bar's current grid as rows x columns, e.g. a grid {5, 4} reads "5x4", matching
	 * onGridChanged where grid[0] is rows and grid[1] columns. It returns early until
	 * initGridSeekBar has run, which happens from a handler message after onCreate.
	 */
	private void updateGridLabel() {
		if (gridCustomButton == null || gridScaleBar == null) {
			return;
		}
		int index = gridScaleBar.getCurrentIndex();
		int[] grid = gridScaleBar.getGridAt(index);
		if (grid != null) {
			gridCustomButton.setText(grid[0] + "x" + grid[1]);
		}
	}

	/**
	 * shortcutScale is read before initViews because initViews sets the scale bar from it, and
	 * initViews must run before setupPages because it finds the workspace that setupPages adds
	 * pages to.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.setScreenName("layout");
		Analytics.sendScreenView("in_layout");
		launcherModel = AppCore.getInstance().getModel();
		iconCache = AppCore.getInstance().getIconCache();
		gridSizeHelper = new CustomSizeDialog(this);
		gridSizeHelper.setListener(this);
		appWidgetManager = AppWidgetManager.getInstance(this);
		widgetHelper = new AppWidgetHelper(this, 1024);
		themeManager = ThemeManager.getIns(LauncherApp.getInstance());
		dragController = new DragController(this);
		dragController.setDragAction(DragController.DRAG_ACTION_MOVE);
		deviceProfile = AppCore.getInstance().getDeviceProfile();
		inflater = getLayoutInflater();
		packageManager = LauncherApp.getCachedPackageManager();

		setContentView(R.layout.layout_edit_layout);
		shortcutScale = deviceProfile.shortcutScale;
		defaultColumns = deviceProfile.numColumns;
		defaultRows = deviceProfile.numRows;
		Logger.logDebug("LayoutEditActivity", "mDefaultColumns:" + defaultColumns
				+ ", mDefaultRows:" + defaultRows);

		initialScreen = getIntent().getLongExtra("extra_screen", -1L);
		initViews();
		deviceProfile.layoutWorkspace(this);
		columns = defaultColumns;
		rows = defaultRows;

		// Handled on a later loop pass; the bar stays disabled until the entrance animation ends.
		handler.sendEmptyMessage(1);
		setupPages();
		// Item and widget views are added in a posted task that runs after onCreate returns, and
		// playEntranceAnimation then waits 600 ms before animating them.
		loadWidgetsLater();
		playEntranceAnimation();
	}

	/**
	 * Adds real views for the chosen page's items, rebinds every model widget to a new id, then
	 * creates and places a preview view for each bound widget. A widget whose bind is refused is
	 * not in mLoadWidgetInfos and gets no view.
	 */
	private void loadWidgetsLater() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadPageItems();
				bindWidgetInfos();
				Logger.logDebug("LayoutEditActivity", "mLoadWidgetInfos size:"
						+ mLoadWidgetInfos.size());
				for (int i = 0; i < mLoadWidgetInfos.size(); i++) {
					AppWidgetInfo widgetInfo = mLoadWidgetInfos.get(i);
					bindWidgetView(widgetInfo);
				}
			}
		});
	}

	/**
	 * After 600 ms, fades and shrinks each real item view to zero; the item at list index i starts
	 * i × 85 ms late, e.g. index 2 after 170 ms. When all finish, those views are detached, items
	 * is rebuilt as placeholders for every workspace item, the placeholders pop in and the grid
	 * bar is enabled.
	 */
	private void playEntranceAnimation() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AnimatorSet animatorSet = AnimatorUtils.createAnimatorSet();
				Collection fakeAnims = new ArrayList();
				// Items whose getView returns null get no animator.
				for (int i = items.size() - 1; i >= 0; i--) {
					ItemInfo info = items.get(i);
					View view = info.getView();
					if (view != null) {
						ValueAnimator c = buildEnterAnimator(view, i);
						fakeAnims.add(c);
					}
				}
				animatorSet.playTogether(fakeAnims);
				animatorSet.addListener(new AnimatorListenerAdapter() {
					// Keeps touches blocked for the whole animation.
					@Override
					public void onAnimationStart(Animator animation) {
						animating = false;
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// The code treats each view's grandparent as its page CellLayout and
						// detaches the view from it; views with no parent or grandparent are left
						// alone.
						int count = items.size();
						for (int i = 0; i < count; ++i) {
							ItemInfo info = items.get(i);
							View view = info.getView();
							if (view != null && view.getParent() != null
									&& view.getParent().getParent() != null) {
								((CellLayout) view.getParent().getParent())
										.removeView(view);
							}
						}
						// Must run before showFakeItems, which iterates items and casts each entry
						// to FakeInfo; that cast only holds once the list has been rebuilt from
						// placeholders.
						reloadItems();
						showFakeItems();
						gridScaleBar.setProgressEnabled(true);
						// Only now are touches let through.
						animating = true;
					}
				});
				animatorSet.start();
			}
		}, 600);
	}

	/**
	 * Returning true without calling super consumes the event, so no view receives it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!animating) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Replaces items with one placeholder per model workspace item on any screen, keeping screen,
	 * cell and span; no views are made here.
	 */
	private void reloadItems() {
		items.clear();
		ArrayList<ItemInfo> allItems = launcherModel.getWorkspaceItems();
		for (ItemInfo info : allItems) {
			copyItemToList(info);
		}
	}

	/**
	 * Adds a placeholder view for each item that fits the current grid. Those on the chosen screen
	 * start invisible and pop in 85 ms apart in list order; others appear at once. When the pop-in
	 * ends and the user has not edited, the guide preference is consumed and, if that returns
	 * true, the panel collapses at 100 ms and the guide shows at 200 ms.
	 */
	private void showFakeItems() {
		AnimatorSet animatorSet = AnimatorUtils.createAnimatorSet();
		Collection fakeAnims = new ArrayList();
		int index = 0;
		ArrayList<Long> screens = launcherModel.getScreenIds();
		// With no screens nothing is added and the guide is never scheduled.
		if (screens.size() == 0) {
			return;
		}
		// Same page choice as loadPageItems: the index of initialScreen, or 0 when it is missing
		// or past the page count.
		int i = screens.indexOf(initialScreen);
		if (i < 0 || i >= workspace.getPageCount()) {
			i = 0;
		}
		long screenId = screens.get(i);
		for (ItemInfo info : items) {
			// Items outside the current grid get no view here at all, so they are never in
			// removedViews for a later restore.
			if (info.cellX >= columns || info.cellY >= rows) {
				continue;
			}
			View view = createFakeView((FakeInfo) info);
			if (info.screenId == screenId) {
				view.setAlpha(0.0F);
				view.setScaleX(0.0F);
				view.setScaleY(0.0F);
				ValueAnimator anim = buildExitAnimator(view, index);
				fakeAnims.add(anim);
				index++;
			}
			// Every placeholder takes a single cell, whatever span its source item had.
			workspace.addInScreen(view, info.container, info.screenId, info.cellX, info.cellY, 1, 1);
		}
		animatorSet.playTogether(fakeAnims);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!hasUserEdited) {
					if (CommonPrefs.consumeLayoutGuide(LayoutEditActivity.this)) {
						handler.sendEmptyMessageDelayed(2, 100);
						handler.sendEmptyMessageDelayed(3, 200);
					}
				}
			}
		});
		animatorSet.start();
		workspace.requestLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LifecycleTracker.onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LifecycleTracker.onActivityPaused(this);
	}

	/**
	 * Overlay and animated image for the first-run guide; the image's background must be an
	 * AnimationDrawable, since showGuide and hideGuide cast it.
	 */
	private View guideCover;
	private ImageView guideImage;

	private void showGuide() {
		guideCover.setVisibility(View.VISIBLE);
		AnimationDrawable d = (AnimationDrawable) guideImage.getBackground();
		d.start();
	}

	/**
	 * Acts only while the cover is visible, so repeated taps do not stop the animation again.
	 */
	private void hideGuide() {
		if (guideCover.getVisibility() == View.VISIBLE) {
			guideCover.setVisibility(View.GONE);
			AnimationDrawable d = (AnimationDrawable) guideImage
					.getBackground();
			d.stop();
		}
	}

	/**
	 * settingsFlipper holds the settings pages, and its height is the distance the container's
	 * children slide when the panel collapses.
	 */
	private ViewFlipper settingsFlipper;
	private SettingsContainer settingsContainer;
	private GridScaleSeekBar gridScaleBar;
	private ShortcutScaleSeekBar shortcutScaleBar;

	/**
	 * Index of the last tapped settings title; tapping the same title again while expanded
	 * collapses the panel.
	 */
	private int selectedSettingsIndex = 0;
	private SettingsState settingsState = SettingsState.EXPANDED;

	/**
	 * Finds the views, wires the back, apply, custom-grid and title controls, and registers the
	 * workspace with the drag controller as drag listener, scroller, move target and drop target.
	 */
	private void initViews() {
		dragLayer = (DragLayer) findViewById(R.id.drag_layer);
		guideImage = (ImageView) findViewById(R.id.guide_iv);
		guideCover = findViewById(R.id.guide_cover);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The returned name equals the current id only when no icon views were found, because
		// every other path changes the name's prefix; that case shows an error toast and changes
		// nothing.
		findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String themeName = saveLayoutTheme();
				if (themeName.equals(themeManager.getCurrentThemeID())) {
					Toast.makeText(LayoutEditActivity.this,
							R.string.layout_apply_error, Toast.LENGTH_SHORT)
							.show();
				} else {
					LauncherPrefs.setCurrentThemeId(getApplicationContext(),
							themeName);
					finish();
					// After the new id is stored and the editor finishes, a worker task deletes
					// every directory under the internal theme root except the new theme and names
					// starting with diy_; a failed delete is logged and the loop continues.
					LauncherApp.workerHandler.post(new Runnable() {
						@Override
						public void run() {
							String root = FileCacheUtils.getInternalThemeRoot();
							File file = new File(root);
							File[] themes = file.listFiles();
							// listFiles returns null when the root is not a readable directory,
							// and then nothing is deleted.
							if (themes != null) {
								for (File theme : themes) {
									String name = theme.getName();
									if (!themeName.equals(name)
											&& !name.startsWith("diy_")) {
										try {
											FileUtils.deleteDirectory(theme);
										} catch (IOException e) {
											Logger.logError("LayoutEditActivity",
													"delete theme files failed", e);
										}
									}
								}
							}
						}
					});
				}
			}
		});

		gridCustomButton = ((Button) findViewById(R.id.grid_settings_custom));
		gridCustomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Seeds the dialog with the current grid; the choice comes back through
				// onSizeSelected.
				gridSizeHelper.showSizeDialog(rows, columns);
			}
		});

		// Checking a title only switches the flipper page; the click listeners added below move
		// the panel separately.
		final RadioGroup settingsTitles = (RadioGroup) findViewById(R.id.settings_title);
		settingsTitles
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						setSettingsPage(getSettingsPageIndex(checkedId));
					}
				});
		settingsFlipper = (ViewFlipper) findViewById(R.id.settings_content);
		settingsContainer = (SettingsContainer) findViewById(R.id.setings_layout);
		settingsContainer.setOnSlidingListener(this);
		// Each title's click picks the panel movement from settingsState: a hidden or rising panel
		// expands, a falling one collapses, and an expanded one collapses only when the same title
		// is tapped again, so tapping another title leaves it open.
		for (int i = 0; i < settingsTitles.getChildCount(); ++i) {
			final int position = i;
			settingsTitles.getChildAt(i).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (settingsState == SettingsState.HIDDEN) {
								expandSettings();
							} else if (settingsState == SettingsState.EXPANDED
									&& selectedSettingsIndex == position) {
								collapseSettings();
							} else if (settingsState == SettingsState.MOVING_UP) {
								expandSettings();
							} else if (settingsState == SettingsState.MOVING_DOWN) {
								collapseSettings();
							}
							// Stored after the decision, so the comparison above sees the previous
							// selection.
							selectedSettingsIndex = position;
						}
					});
		}
		setSettingsPage(0);

		// The workspace is found inside the drag layer, and the drag layer is set up with the same
		// controller.
		workspace = (Workspace) dragLayer.findViewById(R.id.workspace);
		dragLayer.setup(this, dragController);
		workspace.setHapticFeedbackEnabled(false);
		workspace.setOnLongClickListener(this);
		workspace.setup(dragController);
		workspace.setOnUpDownFling(this);
		workspace.setHidePageIndicatorWhenPageMoved(false);
		dragController.addDragListener(workspace);
		dragController.setDragScroller(workspace);
		dragController.setScrollView(dragLayer);
		dragController.setMoveTarget(workspace);
		dragController.addDropTarget(workspace);
		shortcutScaleBar = (ShortcutScaleSeekBar) findViewById(R.id.shortcut_scale_SeekBar);
		// The bar works in percent: 50 to 120 maps to scales 0.5 to 1.2, and the start value is
		// shortcutScale × 100, e.g. 0.85 gives 85.
		shortcutScaleBar.setRange(50, 120);
		shortcutScaleBar.setProgress((int) (shortcutScale * 100));
		shortcutScaleBar
				.setOnShortcutScaleSeekBarChangeListener(new ShortcutScaleSeekBar.OnScaleChangeListener() {
					// While dragging, onScaleChanged rescales the placeholders attached to pages;
					// on release, onScaleFinished brings detached ones in removedViews to the same
					// scale.
					@Override
					public void onScaleFinished(ShortcutScaleSeekBar seekBar) {
						applyFakeScale();
					}

					@Override
					public void onScaleChanged(ShortcutScaleSeekBar seekBar,
							int progress) {
						setShortcutScale(progress / 100.0F);
					}
				});
	}

	private void setSettingsPage(int page) {
		settingsFlipper.setDisplayedChild(page);
	}

	/**
	 * Builds the bar's grid choices from the default rows and columns, shows the current one and
	 * keeps the bar disabled until the entrance animation ends. Moving to an index that has a grid
	 * sets rows from grid[0] and columns from grid[1], then relays out every page.
	 */
	private void initGridSeekBar() {
		gridScaleBar = (GridScaleSeekBar) findViewById(R.id.grid_scale_seekbar);
		gridScaleBar.buildDefaultGrids(defaultRows, defaultColumns);
		gridScaleBar.setCurrentIndex(gridScaleBar.getCurrentIndex());
		gridScaleBar.setProgressEnabled(false);
		updateGridLabel();
		gridScaleBar
				.setGridScaleSeekBarChangeListener(new GridScaleSeekBar.OnGridChangeListener() {
					@Override
					public void onGridChanged(GridScaleSeekBar seekBar,
							int progress) {
						int[] grid = gridScaleBar.getGridAt(progress);

						if (grid != null) {
							updateGridLabel();
							rows = grid[0];
							columns = grid[1];
							relayoutGrid();
							Logger.logDebug("LayoutEditActivity", "onProgressChanged index:" + progress);
						}
					}
				});
	}

	/**
	 * Stores the scale and applies it to every placeholder attached to any page; detached ones in
	 * removedViews keep their old scale until applyFakeScale or restoreFakeViews sets it.
	 */
	private void setShortcutScale(float scale) {
		shortcutScale = scale;
		int scr = workspace.getChildCount();
		for (int i = 0; i < scr; ++i) {
			CellLayout cell = (CellLayout) workspace.getChildAt(i);
			ShortcutAndWidgetContainer container = cell
					.getShortcutsAndWidgets();
			int count = container.getChildCount();
			for (int j = 0; j < count; ++j) {
				View view = container.getChildAt(j);
				if (view instanceof FakeTextView) {
					((FakeTextView) view).setFakeIconScale(scale);
				}
			}
		}
	}

	/**
	 * Brings detached placeholders to the current scale so they match once restoreFakeViews
	 * reattaches them.
	 */
	private void applyFakeScale() {
		if (removedViews == null) {
			return;
		}
		int count = removedViews.size();
		for (int i = 0; i < count; ++i) {
			View view = removedViews.get(i);
			if (view instanceof FakeTextView) {
				((FakeTextView) view).setFakeIconScale(shortcutScale);
			}
		}
	}

	/**
	 * Walks each page's attached views, saving widget host views with their provider and cell and
	 * every other view as an icon position, using the page index as screen. With no icon views it
	 * returns the current id unsaved. Otherwise icons are sorted and the name alternates its
	 * prefix, e.g. "blue" becomes "layout_blue", then "layout2_blue", then "layout_blue" again.
	 */
	private String saveLayoutTheme() {
		ArrayList<IThemeParser.WidgetItem> widgetItems = new ArrayList();
		ArrayList<IThemeParser.IconItem> iconItems = new ArrayList();
		int scr = workspace.getChildCount();
		for (int i = 0; i < scr; ++i) {
			CellLayout cell = (CellLayout) workspace.getChildAt(i);
			ShortcutAndWidgetContainer container = cell
					.getShortcutsAndWidgets();
			int count = container.getChildCount();
			for (int j = 0; j < count; ++j) {
				View view = container.getChildAt(j);
				CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
				if (view instanceof AppWidgetHostView) {
					// Host views carry their AppWidgetInfo as tag, set in bindWidgetView.
					AppWidgetInfo widget = (AppWidgetInfo) view.getTag();
					IThemeParser.WidgetItem item = new IThemeParser.WidgetItem();
					item.pkgName = widget.provider.getPackageName();
					item.className = widget.provider.getClassName();
					item.screen = i;
					item.spanX = lp.cellHSpan;
					item.spanY = lp.cellVSpan;
					item.x = lp.cellX;
					item.y = lp.cellY;
					item.widgetConfig = widget.widgetConfig;
					widgetItems.add(item);
				} else {
					IThemeParser.IconItem item = new IThemeParser.IconItem();
					item.screen = i;
					item.spanX = lp.cellHSpan;
					item.spanY = lp.cellVSpan;
					item.x = lp.cellX;
					item.y = lp.cellY;
					iconItems.add(item);
				}
			}
		}

		String themeName;
		String baseThemeName = themeManager.getCurrentThemeID();
		if (iconItems.size() == 0) {
			return baseThemeName;
		}
		Collections.sort(iconItems, iconOrder);
		Logger.logDebug("LayoutEditActivity", "baseThemeName:" + baseThemeName);
		if (baseThemeName.startsWith("layout_")) {
			themeName = baseThemeName.replaceFirst("layout_", "layout2_");
		} else {
			if (baseThemeName.startsWith("layout2_")) {
				themeName = baseThemeName.replaceFirst("layout2_", "layout_");
			} else {
				themeName = "layout_" + baseThemeName;
			}
		}
		ThemeSaver themeSaver = new ThemeSaver(getApplication(), themeName);
		themeSaver.setIconItems(iconItems);
		themeSaver.setWidgetItems(widgetItems);
		themeSaver.saveThemeFavorites();
		ITheme iTheme = this.themeManager.getCurrentTheme();
		// Grid is stored as spanX = columns and spanY = rows, the reverse of the rows-first order
		// used in grid arrays.
		themeSaver.spanX = columns;
		themeSaver.spanY = rows;
		themeSaver.mFontOffset = iTheme.getFontOffset();
		themeSaver.mFontSize = iTheme.getFontSize();
		themeSaver.mFontColor = iTheme.getFontColor();
		themeSaver.paddingTop = iTheme.getPaddingTop();
		themeSaver.paddingLeft = iTheme.getPaddingLeft();
		themeSaver.paddingRight = iTheme.getPaddingRight();
		themeSaver.paddingBottom = iTheme.getPaddingBottom();
		themeSaver.isDockShow = iTheme.isDockShow();
		themeSaver.isFolderBackgroundChange = iTheme.isFolderBlackBg();
		themeSaver.dockNum = iTheme.getDockNum();
		themeSaver.allAppPos = iTheme.getAllAppPos();
		themeSaver.isOnlyShowDrawerIcon = iTheme.isOnlyShowDrawerIcon();
		// Icon scale and icon pack come from preferences; the other settings are copied from the
		// current theme.
		themeSaver.iconScale = LauncherPrefs.getIconScale(this);
		themeSaver.iconpack = LauncherPrefs.getCurrentIconRes(this);
		themeSaver.shortcutScale = shortcutScale;
		themeSaver.folderStyle = iTheme.getFolderStyle();
		themeSaver.fontTypeface = iTheme.getFontTypeface();
		themeSaver.fullIconPack = iTheme.getFullIconPack();
		themeSaver.saveThemeConfig();
		// Folder config is written only when the current theme has folder items.
		if (iTheme.getFolderItems() != null) {
			themeSaver.setFolderItems(iTheme.getFolderItems());
			themeSaver.saveFolderConfig();
		}
		// Logs columns*rows with the scale, e.g. "4*5, scale:0.9".
		Analytics.sendEventDefault2("layout_apply", String.valueOf(themeSaver.spanX)
				+ "*" + String.valueOf(themeSaver.spanY) + ", scale:"
				+ String.valueOf(themeSaver.shortcutScale));
		return themeName;
	}

	/**
	 * Orders icons by page, then row (y), then column (x), ascending; e.g. (screen 0, y 1, x 0)
	 * comes before (screen 0, y 1, x 3), and both before anything on screen 1. Equal positions
	 * compare as 0, so Collections.sort, being stable, keeps their order.
	 */
	public static final Comparator<IThemeParser.IconItem> iconOrder = new Comparator<IThemeParser.IconItem>() {
		@Override
		public int compare(IThemeParser.IconItem o1, IThemeParser.IconItem o2) {
			return compareIcons(o1, o2);
		}

		public int compareIcons(IThemeParser.IconItem o1,
				IThemeParser.IconItem o2) {
			if (o1.screen < o2.screen) {
				return -1;
			}
			if (o1.screen > o2.screen) {
				return 1;
			}
			if (o1.y < o2.y) {
				return -1;
			}
			if (o1.y > o2.y) {
				return 1;
			}
			if (o1.x < o2.x) {
				return -1;
			}
			if (o1.x > o2.x) {
				return 1;
			}
			return 0;
		}
	};

	/**
	 * For each model widget, allocates a new id and binds it to the same provider; a widget whose
	 * bind is not permitted is skipped. A bound widget gets a desktop copy of its placement, and
	 * its original span and cell go into widgetCellMap so relayoutWidgets can restore them at the
	 * default grid.
	 */
	private void bindWidgetInfos() {
		mLoadWidgetInfos.clear();
		ArrayList<AppWidgetInfo> widgets = launcherModel.getAppWidgets();
		for (AppWidgetInfo item : widgets) {
			int appWidgetId = widgetHelper.allocateAppWidgetId();
			if (appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId,
					item.provider)) {
				AppWidgetInfo info = new AppWidgetInfo(appWidgetId,
						item.provider);
				info.screenId = item.screenId;
				info.itemType = 4;
				info.spanX = item.spanX;
				info.spanY = item.spanY;
				info.cellX = item.cellX;
				info.cellY = item.cellY;
				info.container = LauncherModel.CONTAINER_DESKTOP;
				info.minSpanX = item.minSpanX;
				info.minSpanY = item.minSpanY;
				info.widgetConfig = item.widgetConfig;
				mLoadWidgetInfos.add(info);
				WidgetCellState cellState = new WidgetCellState();
				cellState.spanX = item.spanX;
				cellState.spanY = item.spanY;
				cellState.cellX = item.cellX;
				cellState.cellY = item.cellY;
				// Keyed by the newly allocated widget id, so each widget keeps its own state.
				widgetCellMap.put(String.valueOf(appWidgetId), cellState);
			}
		}
	}

	/**
	 * Adds a 1×1 placeholder at the tapped cell of the given page, both to items and as a view at
	 * the current scale.
	 */
	private void addFakeItem(int cellX, int cellY, long screenId) {
		FakeInfo info = new FakeInfo();
		info.screenId = screenId;
		info.container = LauncherModel.CONTAINER_DESKTOP;
		info.cellX = cellX;
		info.cellY = cellY;
		info.spanX = 1;
		info.spanY = 1;
		items.add(info);
		View view = createFakeView(info);
		((FakeTextView) view).setFakeIconScale(shortcutScale);
		workspace.addInScreen(view, info.container, info.screenId, info.cellX, info.cellY, 1, 1);
	}

	/**
	 * Makes a placeholder info for a model item, keeping its screen, cell and span but always on
	 * the desktop container; no view is created.
	 */
	private void copyItemToList(ItemInfo item) {
		FakeInfo info = new FakeInfo();
		info.screenId = item.screenId;
		info.container = LauncherModel.CONTAINER_DESKTOP;
		info.cellX = item.cellX;
		info.cellY = item.cellY;
		info.spanX = item.spanX;
		info.spanY = item.spanY;
		items.add(info);
	}

	/**
	 * Adds one page per model screen in model order, so page i matches screen list index i, which
	 * loadPageItems and showFakeItems rely on. Each page calls setShowCross and sends clicks to
	 * onClick, which turns them into placeholders.
	 */
	private void setupPages() {
		ArrayList<Long> screens = launcherModel.getScreenIds();
		int screenCount = screens.size();
		for (int i = 0; i < screenCount; ++i) {
			workspace.addScreen(screens.get(i));
			CellLayout cell = (CellLayout) workspace.getChildAt(i);
			cell.setShowCross();
			cell.setOnClickListener(this);
		}
		// Without a matching screen the workspace stays on its default page.
		int page = screens.indexOf(initialScreen);
		if (page > -1 && page < workspace.getPageCount()) {
			workspace.setCurrentPage(page);
		}
	}

	/**
	 * Adds copies of the chosen page's model items with real views for apps and shortcuts,
	 * folders, action icons and placeholders. Other types, including type 4 which bindWidgetInfos
	 * gives widgets, fall to default and get nothing here.
	 */
	private void loadPageItems() {
		View view;
		ArrayList<Long> screens = launcherModel.getScreenIds();
		if (screens.size() == 0) {
			return;
		}
		int i = screens.indexOf(initialScreen);
		if (i < 0 || i >= workspace.getPageCount()) {
			i = 0;
		}
		long screenId = launcherModel.getScreenIds().get(i);
		ArrayList<ItemInfo> pageItems = launcherModel.getItemsInScreen(screenId);
		for (ItemInfo info : pageItems) {
			switch (info.itemType) {
			// application or shortcut
			case 0:
			case 1:
				AppInfo2 appInfo = new AppInfo2(this, (AppInfo2) info);
				view = createAppView(appInfo);
				items.add(appInfo);
				workspace.addInScreen(view, appInfo.container, appInfo.screenId, appInfo.cellX,
						appInfo.cellY, 1, 1);
				break;

			// folder
			case 2:
				FolderInfo folderInfo = new FolderInfo((FolderInfo) info);
				items.add(folderInfo);
				// Inflated with the workspace's current page as parent.
				FolderIcon folderView = FolderIcon.fromXml(R.layout.folder_icon,
						this,
						(ViewGroup) workspace.getChildAt(workspace
								.getCurrentPage()), folderInfo, iconCache);
				workspace.addInScreen(folderView, folderInfo.container, folderInfo.screenId,
						folderInfo.cellX, folderInfo.cellY, 1, 1);
				break;

			// action icon
			case 7:
				ActionIconInfo actionInfo = new ActionIconInfo(
						(ActionIconInfo) info);
				items.add(actionInfo);
				ActionIconTextView actionView = createActionView(actionInfo);
				actionView.setProgress(35);
				workspace.addInScreen(actionView, actionInfo.container, actionInfo.screenId,
						actionInfo.cellX, actionInfo.cellY, 1, 1);
				break;

			// fake placeholder
			case 5:
				FakeInfo fakeInfo = new FakeInfo((FakeInfo) info);
				items.add(fakeInfo);
				view = createFakeView(fakeInfo);
				workspace.addInScreen(view, fakeInfo.container, fakeInfo.screenId, fakeInfo.cellX,
						fakeInfo.cellY, 1, 1);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Vertical flings on the workspace open or close the settings panel; both are ignored while a
	 * page is moving.
	 */
	@Override
	public void onFlingUp(PagedView view) {
		Logger.logDebug("LayoutEditActivity", "  onFlingUp  =======  ");
		expandSettings();
	}

	@Override
	public void onFlingDown(PagedView view) {
		Logger.logDebug("LayoutEditActivity", "  onFlingDown  =======  ");
		collapseSettings();
	}

	/**
	 * Sliding callbacks only record the direction; a later title tap finishes the slide that way.
	 */
	@Override
	public void onMovingUp() {
		settingsState = SettingsState.MOVING_UP;
	}

	@Override
	public void onMovingDown() {
		settingsState = SettingsState.MOVING_DOWN;
	}

	@Override
	public void onSlideChanged(boolean up) {
		if (up) {
			settingsState = SettingsState.MOVING_UP;
		} else {
			settingsState = SettingsState.MOVING_DOWN;
		}
	}

	/**
	 * Marks widgetChanged when the long-pressed widget's span or cell now differs from the
	 * snapshot taken in onLongClick; ending where it began leaves the flag alone, and nothing
	 * happens if the last press was not on a widget.
	 */
	@Override
	public void onWidgetResized() {
		CellLayout.LayoutParams _newLp = null;
		if (widgetChangedView != null) {
			_newLp = (CellLayout.LayoutParams) widgetChangedView.getLayoutParams();
			if (widgetOriginalCell.spanX != _newLp.cellHSpan
					|| widgetOriginalCell.spanY != _newLp.cellVSpan
					|| widgetOriginalCell.cellX != _newLp.cellX
					|| widgetOriginalCell.cellY != _newLp.cellY) {
				widgetChanged = true;
				Logger.logDebug("LayoutEditActivity", "onResized:" + widgetChanged);
			}
		}
	}

	/**
	 * Same comparison as onWidgetResized, for the other widget callback.
	 */
	@Override
	public void onWidgetChanged() {
		CellLayout.LayoutParams _newLp = null;
		if (widgetChangedView != null) {
			_newLp = (CellLayout.LayoutParams) widgetChangedView.getLayoutParams();
			if (widgetOriginalCell.spanX != _newLp.cellHSpan
					|| widgetOriginalCell.spanY != _newLp.cellVSpan
					|| widgetOriginalCell.cellX != _newLp.cellX
					|| widgetOriginalCell.cellY != _newLp.cellY) {
				widgetChanged = true;
				Logger.logDebug("LayoutEditActivity", "mIsWidgetChanged:"
						+ widgetChanged);
			}
		}
	}

	/**
	 * Drives alpha and both scales toward 0 over 400 ms, starting index × 85 ms late, e.g. index 4
	 * starts after 340 ms.
	 */
	private ValueAnimator buildEnterAnimator(View view, int index) {
		PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.0F);
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.0F);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.0F);
		ValueAnimator animator = AnimatorUtils.createHolderAnimator(view,
				new PropertyValuesHolder[] { alpha, scaleX, scaleY });
		animator.setDuration(400);
		animator.setStartDelay(index * 85);
		return animator;
	}

	/**
	 * Drives alpha and scales toward 1 over 450 ms with an overshoot interpolator and the same 85
	 * ms stagger; showFakeItems sets them to 0 first so the view grows in.
	 */
	private ValueAnimator buildExitAnimator(View view, int index) {
		PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1.0F);
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0F);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0F);
		ValueAnimator animator = AnimatorUtils.createHolderAnimator(view,
				new PropertyValuesHolder[] { alpha, scaleX, scaleY });
		animator.setDuration(450);
		animator.setStartDelay(index * 85);
		animator.setInterpolator(new SmoothPagedView.OvershootInterpolator());
		return animator;
	}

	/**
	 * Creates the host view for the bound id but replaces its content with a static preview image,
	 * then places it with its full span. The info set as tag is what saveLayoutTheme reads back.
	 */
	private void bindWidgetView(AppWidgetInfo widgetInfo) {
		int appWidgetId = widgetInfo.appWidgetId;
		AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
		widgetInfo.hostView = widgetHelper.createView(this, appWidgetId, appWidgetInfo);
		widgetInfo.hostView.removeAllViews();
		View view = createWidgetPreview(appWidgetInfo, widgetInfo);
		widgetInfo.hostView.addView(view);
		widgetInfo.hostView.setTag(widgetInfo);
		workspace.addItemInScreen(widgetInfo.hostView, widgetInfo.container,
				widgetInfo.screenId, widgetInfo.cellX, widgetInfo.cellY,
				widgetInfo.spanX, widgetInfo.spanY, false);
		workspace.requestLayout();
	}

	/**
	 * Returns an image view with the provider's preview drawable at 0.9 alpha; when the provider
	 * declares no preview resource (0) the image is returned empty.
	 */
	public View createWidgetPreview(AppWidgetProviderInfo info, AppWidgetInfo widgetInfo) {
		ImageView image = (ImageView) inflater.inflate(R.layout.widget_image, null, false);
		int previewImage = info.previewImage;
		if (previewImage != 0) {
			String packageName = widgetInfo.provider.getPackageName();
			Drawable previewImageDrawable = packageManager.getDrawable(
					packageName, previewImage, null);
			if (previewImageDrawable == null) {
				Log.w("LayoutEditActivity", "Can't load widget preview drawable 0x");
			}
			image.setImageDrawable(previewImageDrawable);
			image.setAlpha(0.90F);
		}
		return image;
	}

	public View createAppView(AppInfo2 appInfo) {
		return inflateAppView(R.layout.application, null, appInfo);
	}

	public View inflateAppView(int layoutId, ViewGroup parent, AppInfo2 appinfo) {
		BubbleTextView shortcut = (BubbleTextView) inflater.inflate(layoutId,
				parent, false);
		shortcut.applyFromAppInfo(appinfo, iconCache);
		shortcut.setOnClickListener(this);
		shortcut.setTextColor(AppCore.getInstance().getDeviceProfile().fontColor);
		return shortcut;
	}

	View createFakeView(FakeInfo fakeInfo) {
		return inflateFakeView(R.layout.fake, null, fakeInfo);
	}

	/**
	 * onClick and restoreFakeViews expect the view's tag to be its FakeInfo. When the profile uses
	 * a custom font colour, the label, text colour and shadows are replaced with fixed values.
	 */
	public View inflateFakeView(int layoutId, ViewGroup parent, FakeInfo fakeinfo) {
		FakeTextView shortcut = (FakeTextView) inflater.inflate(layoutId,
				parent, false);
		shortcut.bindShortcut(fakeinfo);
		shortcut.setOnClickListener(this);
		if (AppCore.getInstance().getDeviceProfile().useCustomFontColor) {
			shortcut.setText(R.string.fake_icon_label);
			shortcut.setTextColor(0x99FFFFFF);
			shortcut.setShadowsEnabled(false);
		}
		return shortcut;
	}

	/**
	 * Inflated with the current page as layout parent but not attached; addInScreen attaches it.
	 */
	ActionIconTextView createActionView(ActionIconInfo actionInfo) {
		return inflateActionView(R.layout.action_icon,
				(ViewGroup) workspace.getChildAt(workspace.getCurrentPage()),
				actionInfo);
	}

	ActionIconTextView inflateActionView(int layoutId, ViewGroup paramViewGroup,
			ActionIconInfo actionInfo) {
		ActionIconTextView iconView = (ActionIconTextView) inflater.inflate(layoutId,
				paramViewGroup, false);
		iconView.bind(actionInfo);
		iconView.setOnClickListener(this);
		return iconView;
	}

	/**
	 * A tap on a page adds a placeholder at the tapped cell unless that cell holds a widget; a tap
	 * on a placeholder removes it from items and its page. Both count as edits, even a page tap on
	 * a widget cell, and hide the guide; any other view is only logged.
	 */
	@Override
	public void onClick(View v) {
		Logger.logDebug("LayoutEditActivity", "onClick v:" + v);
		if (v instanceof CellLayout) {
			CellLayout cell = (CellLayout) v;
			int[] celllPoint = cell.getClickCell();
			View child = cell.getChildAt(celllPoint[0], celllPoint[1]);
			if (child == null || !(child instanceof AppWidgetHostView)) {
				long pageId = workspace.getScreenIdForPage(cell);
				addFakeItem(celllPoint[0], celllPoint[1], pageId);
			}
			hasUserEdited = true;
			hideGuide();
		} else if (v instanceof FakeTextView) {
			// Removing the info from items keeps it out of later relayouts.
			ItemInfo fakeInfo = (ItemInfo) v.getTag();
			items.remove(fakeInfo);
			CellLayout cell = (CellLayout) v.getParent().getParent();
			cell.removeView(fakeInfo.getView());
			hasUserEdited = true;
			hideGuide();
		}
	}

	/**
	 * A long press on a widget snapshots its span and cell; any other press clears
	 * widgetChangedView. A non-page view is mapped to its grandparent page, whose tag holds the
	 * cell info, and a drag starts only if the workspace allows it, no drag is running and the
	 * item is not a folder or placeholder. Always returns true.
	 */
	@Override
	public boolean onLongClick(View v) {
		Logger.logDebug("LayoutEditActivity", "onLongClick v:" + v);
		if (v instanceof AppWidgetHostView) {
			widgetChangedView = (AppWidgetHostView) v;
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
			widgetOriginalCell.spanX = lp.cellHSpan;
			widgetOriginalCell.spanY = lp.cellVSpan;
			widgetOriginalCell.cellX = lp.cellX;
			widgetOriginalCell.cellY = lp.cellY;
			Logger.logDebug("LayoutEditActivity", "spanX:" + widgetOriginalCell.spanX
					+ ", spanY:" + widgetOriginalCell.spanY + ", cellX:"
					+ widgetOriginalCell.cellX + ", cellY:"
					+ widgetOriginalCell.cellY);
		} else {
			widgetChangedView = null;
		}

		if (!(v instanceof CellLayout)) {
			v = (View) v.getParent().getParent();
		}

		CellLayout.CellInfo cellInfo = (CellLayout.CellInfo) v.getTag();
		if (cellInfo == null) {
			return true;
		}

		View itemUnderLongClick = cellInfo.cell;
		Logger.logDebug("LayoutEditActivity", "itemUnderLongClick :"
				+ itemUnderLongClick);
		boolean allowLongPress = workspace.allowLongPress();
		if (allowLongPress && !dragController.isDragging() && itemUnderLongClick != null
				&& !(itemUnderLongClick instanceof Folder)
				&& !(itemUnderLongClick instanceof FakeTextView)) {
			workspace.startDrag(cellInfo);
		}
		return true;
	}

	/**
	 * Pending handler work, such as the 600 ms animation or delayedScaleFit, is dropped first;
	 * then both the workspace's parent and the workspace are emptied.
	 */
	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		widgetHelper = null;
		dragLayer.release();

		((ViewGroup) workspace.getParent()).removeAllViews();
		workspace.removeAllViews();
		dragController = null;
	}

	/**
	 * Slides the container's children down by the flipper's height, taking 200 ms scaled by the
	 * distance left, e.g. height 400 with 100 already slid gives 200 × 300 / 400 = 150 ms. Ignored
	 * while a page is moving; the state becomes HIDDEN as the animation starts.
	 */
	private void collapseSettings() {
		if (workspace.isPageMoving()) {
			return;
		}
		ValueAnimator animator = AnimatorUtils.createHolderAnimator(settingsContainer,
				new PropertyValuesHolder[] { PropertyValuesHolder.ofInt("childTranslationY",
						settingsFlipper.getHeight()) });
		animator.setDuration((int) (200.0f * ((float) (settingsFlipper
				.getHeight() - settingsContainer.getChildTranslationY()) / ((float) settingsFlipper
				.getHeight()))));
		animator.start();
		settingsState = SettingsState.HIDDEN;
	}

	/**
	 * Slides back to zero translation, taking 200 ms × current translation / height, e.g. 200 of
	 * 400 gives 100 ms; the state becomes EXPANDED as it starts.
	 */
	private void expandSettings() {
		if (workspace.isPageMoving()) {
			return;
		}
		ValueAnimator animator = AnimatorUtils.createHolderAnimator(settingsContainer,
				new PropertyValuesHolder[] { PropertyValuesHolder.ofInt("childTranslationY", 0) });
		animator.setDuration((int) (200.0f * ((float) settingsContainer
				.getChildTranslationY())
				/ ((float) settingsFlipper.getHeight())));
		animator.start();
		settingsState = SettingsState.EXPANDED;
	}

	/**
	 * Views detached by a grid change, either outside the grid or under a widget; restoreFakeViews
	 * reattaches placeholders from here once they fit, and other views stay.
	 */
	private ArrayList<View> removedViews = new ArrayList();
	/**
	 * Infos of what the editor shows: real items during the entrance, placeholders afterwards;
	 * onClick adds and removes entries.
	 */
	private ArrayList<ItemInfo> items = new ArrayList();
	/**
	 * Widget rectangles in cell units, left and top inclusive, right and bottom exclusive, rebuilt
	 * by each relayoutWidgets; occupiedScreens holds each rectangle's screen id at the same index.
	 */
	private ArrayList<Rect> occupiedRects = new ArrayList();
	private ArrayList<Long> occupiedScreens = new ArrayList();
	/**
	 * Widgets bound to new ids, each with its host view once bindWidgetView has run.
	 */
	private ArrayList<AppWidgetInfo> mLoadWidgetInfos = new ArrayList();
	/**
	 * Loaded span and cell per new widget id, keyed by the id as a string.
	 */
	private HashMap<String, WidgetCellState> widgetCellMap = new HashMap();

	/**
	 * Detaches the view of each item outside the current grid into removedViews, e.g. after
	 * shrinking to 4 columns an item at cellX 4 goes. Views already detached have no parent and
	 * are skipped, so repeated calls add no duplicates.
	 */
	private void detachOutOfBoundsViews() {
		for (ItemInfo item : items) {
			if (item.cellX >= columns
					|| item.cellY >= rows) {
				View view = item.getView();
				if (view != null && view.getParent() != null
						&& view.getParent().getParent() != null) {
					((CellLayout) view.getParent().getParent())
							.removeView(item.getView());
					removedViews.add(item.getView());
				}
			}
		}
	}

	/**
	 * Walks removedViews from the end so removals do not skip entries. A placeholder inside the
	 * grid and not covered by a widget on its own screen is rescaled, added back to its page and
	 * dropped from the list; others wait for a later relayout.
	 */
	private void restoreFakeViews() {
		for (int i = removedViews.size() - 1; i >= 0; --i) {
			View view = removedViews.get(i);
			if (view.getTag() instanceof FakeInfo) {
				FakeInfo info = (FakeInfo) view.getTag();
				if (info.cellX >= columns || info.cellY >= rows) {
					continue;
				}
				boolean occupied = false;
				for (int k = 0; k < occupiedRects.size(); k++) {
					Rect pos = occupiedRects.get(k);
					Logger.logDebug("LayoutEditActivity", "rect:" + pos + ", info x:"
							+ info.cellX + ", cellY:" + info.cellY);
					// occupiedRects holds widget rectangles from every page, with the page in
					// occupiedScreens. Only a widget on the placeholder's own page keeps it detached.
					if (occupiedScreens.get(k) == info.screenId
							&& pos.contains(info.cellX, info.cellY)) {
						occupied = true;
					}
				}
				Logger.logDebug("LayoutEditActivity", "occupied:" + occupied);
				if (!occupied) {
					try {
						((FakeTextView) view).setFakeIconScale(shortcutScale);
						workspace.addInScreen(view, info.container, info.screenId,
								info.cellX, info.cellY, 1, 1);
					} catch (Exception e) {
					}
					removedViews.remove(view);
				}
			}
		}
	}

	/**
	 * Recomputes each placed widget's span and cell and records its rectangle. Off the default
	 * grid, or after any widget change, the span comes from getSpanForSize for the provider's
	 * minimum size plus default padding, and the cell is pulled left and up until it fits;
	 * otherwise the loaded placement is restored. Any other view on the page whose cell falls
	 * inside the widget is then detached into removedViews.
	 */
	private void relayoutWidgets() {
		occupiedRects.clear();
		occupiedScreens.clear();
		for (AppWidgetInfo widgetInfo : mLoadWidgetInfos) {
			View view = widgetInfo.hostView;
			// Widgets without an attached view are skipped and get no rectangle.
			if (view == null || view.getParent() == null
					|| view.getParent().getParent() == null) {
				continue;
			}
			CellLayout cellLayout = (CellLayout) view.getParent().getParent();
			if (rows != defaultRows
					|| defaultColumns != columns
					|| widgetChanged) {
				AppWidgetProviderInfo appWidgetInfo = appWidgetManager
						.getAppWidgetInfo(widgetInfo.appWidgetId);
				Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(
						this, widgetInfo.provider, null);
				int[] spans = cellLayout.getSpanForSize(appWidgetInfo.minWidth
						+ padding.left + padding.right, appWidgetInfo.minHeight
						+ padding.top + padding.bottom, columns, rows);
				widgetInfo.spanX = spans[0];
				widgetInfo.spanY = spans[1];
				widgetInfo.minSpanX = spans[0];
				widgetInfo.minSpanY = spans[1];
				Logger.logDebug("LayoutEditActivity", "minHeight:"
						+ appWidgetInfo.minHeight + ", minWidth:"
						+ appWidgetInfo.minWidth + "spanX:" + widgetInfo.spanX
						+ ", spanY:" + widgetInfo.spanY + ", cellX:"
						+ widgetInfo.cellX + ", cellY:" + widgetInfo.cellY);
				// Shifts left until it fits, e.g. 4 columns, span 3, cellX 2 gives cellX 1; at
				// cellX 0 a span wider than the grid is left as is.
				while (widgetInfo.cellX + widgetInfo.spanX > columns) {
					if (widgetInfo.cellX > 0) {
						(widgetInfo.cellX)--;
					} else {
						if (widgetInfo.cellX == 0) {
							break;
						}
					}
				}
				while (widgetInfo.cellY + widgetInfo.spanY > rows) {
					if (widgetInfo.cellY > 0) {
						(widgetInfo.cellY)--;
					} else {
						if (widgetInfo.cellY == 0) {
							break;
						}
					}
				}
			} else {
				// widgetCellMap has an entry for each id here, as both are filled together in
				// bindWidgetInfos.
				WidgetCellState cellState = widgetCellMap
						.get(String.valueOf(widgetInfo.appWidgetId));
				widgetInfo.spanX = cellState.spanX;
				widgetInfo.spanY = cellState.spanY;
				widgetInfo.cellX = cellState.cellX;
				widgetInfo.cellY = cellState.cellY;
			}
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) widgetInfo.hostView
					.getLayoutParams();
			lp.cellX = widgetInfo.cellX;
			lp.cellY = widgetInfo.cellY;
			lp.tmpCellX = widgetInfo.cellX;
			lp.tmpCellY = widgetInfo.cellY;
			lp.cellHSpan = widgetInfo.spanX;
			lp.cellVSpan = widgetInfo.spanY;
			occupiedRects.add(new Rect(widgetInfo.cellX, widgetInfo.cellY,
					widgetInfo.cellX + widgetInfo.spanX, widgetInfo.cellY + widgetInfo.spanY));
			occupiedScreens.add(widgetInfo.screenId);
			ShortcutAndWidgetContainer container = cellLayout
					.getShortcutsAndWidgets();
			// Runs backwards because children are removed inside the loop. A child counts as
			// covered only by its top-left cell, e.g. a widget at (1,1) spanning 2×2 covers x 1–2
			// and y 1–2.
			for (int j = container.getChildCount() - 1; j >= 0; --j) {
				View child = container.getChildAt(j);
				if (widgetInfo.hostView != child && child != null) {
					CellLayout.LayoutParams clp = (CellLayout.LayoutParams) child.getLayoutParams();
					if (widgetInfo.cellX <= clp.cellX
							&& clp.cellX < widgetInfo.cellX + widgetInfo.spanX
							&& widgetInfo.cellY <= clp.cellY
							&& clp.cellY < widgetInfo.cellY + widgetInfo.spanY) {
						Logger.logDebug("LayoutEditActivity", "removeView child cellX:"
								+ clp.cellX + ", cellY:" + clp.cellY);
						cellLayout.removeView(child);
						removedViews.add(child);
					}
				}
			}
		}
	}

	/**
	 * Widgets are resized first so their rectangles exist, then out-of-grid views are detached,
	 * every page gets the new size, and placeholders that fit are restored against the fresh
	 * rectangles. 600 ms later the icon scale is fitted to the new cell width.
	 */
	private void relayoutGrid() {
		relayoutWidgets();
		detachOutOfBoundsViews();
		int scr = workspace.getChildCount();
		for (int i = 0; i < scr; ++i) {
			CellLayout cell = (CellLayout) workspace.getChildAt(i);
			cell.setGridSize(columns, rows);
		}
		restoreFakeViews();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				delayedScaleFit();
			}
		}, 600);
	}

	/**
	 * Shrinks the scale when an icon at the current scale is wider than a cell on the first page,
	 * e.g. icon width 100, scale 1.0, cell 80 gives 0.8 and the bar moves to 80. A cell width of
	 * zero or less leaves it alone, and it never enlarges.
	 */
	private void delayedScaleFit() {
		CellLayout cell = (CellLayout) workspace.getChildAt(0);
		if (cell == null) {
			return;
		}
		int w = cell.getCellWidth();
		if (w <= 0) {
			return;
		}
		int s = (int) (IconRenderer.iconWidth * shortcutScale);
		if (w < s) {
			float scale = shortcutScale * ((float) w / (float) s);
			setShortcutScale(scale);
			shortcutScaleBar.setProgress((int) (scale * 100));
		}
	}

	/**
	 * Arguments arrive as rows (cellY) then columns (cellX); an unchanged size is ignored,
	 * otherwise the grid is relaid out and the bar and label move to it.
	 */
	@Override
	public void onSizeSelected(int cellY, int cellX) {
		if (cellX != columns || cellY != rows) {
			columns = cellX;
			rows = cellY;
			relayoutGrid();
			gridScaleBar.selectGrid(cellY, cellX);
			updateGridLabel();
		}
	}

	/**
	 * Maps a checked title to a flipper page; any other id falls back to page 0.
	 */
	private int getSettingsPageIndex(int checkedId) {
		switch (checkedId) {
		case R.id.grid:
			return 0;
		case R.id.icon_size:
			return 1;
		}
		return 0;
	}
}
