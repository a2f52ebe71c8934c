/*
 * Puts the dock's icon row in a child CellLayout, shows an optional all-apps button in it, and
 * maps cell coordinates between portrait and a transposed landscape layout. onFinishInflate finds
 * the child, sizes its grid from the DeviceProfile and builds the button, so getLayout and
 * setOnLongClickListener depend on inflation having finished. setup supplies the Launcher that
 * click, touch, lock and intercept handling read. The button's long click switches item locking on
 * or off and stores the choice in LauncherPrefs.
 */
package app.selravio.launcher.screen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;
import app.selravio.launcher.drawer.AppsCustomizePagedView;

import unnamed.AppCore;
import unnamed.Analytics;
import unnamed.DeviceProfile;
import unnamed.IconPackDrawables;
import unnamed.IconRenderer;
import unnamed.LauncherPrefs;
import unnamed.OrientationKeyListener;

public class Hotseat extends FrameLayout {

	private Launcher launcher;
	private CellLayout layout;
	private int hotseatIndex;
	private boolean landscape;
	private boolean transposeLayout;
	private TextView allAppsButton;

	public Hotseat(Context context) {
		this(context, null);
	}

	public Hotseat(Context context, AttributeSet set) {
		this(context, set, 0);
	}

	/**
	 * Both flags are read once here, so a later orientation change is not picked up by this
	 * instance.
	 */
	public Hotseat(Context context, AttributeSet set, int i) {
		super(context, set, i);
		transposeLayout = context.getResources().getBoolean(R.bool.hotseat_transpose_layout_with_orientation);
		landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public void setup(Launcher launcher) {
		this.launcher = launcher;
		setOnKeyListener(new OrientationKeyListener());
	}

	public CellLayout getLayout() {
		return layout;
	}

	public View getAllAppsButton() {
		return allAppsButton;
	}

	/**
	 * The CellLayout covers this view, so a listener set on the frame itself would not receive
	 * long clicks on the cells.
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {
		//do not set long click listener directly,
		//set it on child CellLayout
		layout.setOnLongClickListener(listener);
	}

	private boolean isTransposed() {
		return landscape && transposeLayout;
	}

	/**
	 * When transposed, index i counts up from the bottom row: with getCountY() of 5, i = 0 gives
	 * row 4; otherwise y is returned unchanged.
	 */
	public int transformCellY(int y, int i) {
		return isTransposed() ? layout.getCountY() - i - 1 : y;
	}

	public int transformCellX(int t) {
		return isTransposed() ? 0 : t;
	}

	/**
	 * Same bottom-up mapping as transformCellY, for example t = 1 with 5 rows gives row 3;
	 * untransposed, the dock is always row 0.
	 */
	public int transformCellRow(int t) {
		return isTransposed() ? layout.getCountY() - (t + 1) : 0;
	}

	/**
	 * When all apps is disabled no cell is reserved for the button, so every index counts as an
	 * ordinary hotseat cell.
	 */
	public boolean isHotseatIndex(int i) {
		if(AppsCustomizePagedView.allAppsDisabled)
			return false;
		return i == hotseatIndex;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		AppCore appCore = AppCore.getInstance();
		DeviceProfile profile =appCore.getDeviceProfile();

		hotseatIndex = profile.defaultSpanCount;

		layout = (CellLayout) findViewById(R.id.layout);

		// Portrait or large-tablet layouts get one row of (int) hotseatSpacingFactor columns;
		// other landscape layouts get one column of that many rows.
		if(!profile.isLandscape || profile.isLargeTabletLayout()) {
			layout.setGridSize((int) profile.hotseatSpacingFactor, 1);
		}else {
			layout.setGridSize(1, (int) profile.hotseatSpacingFactor);
		}

		layout.setIsHotseat(true);

		rebuildAllAppsButton();
	}

	public void rebuildAllAppsButton() {
		// Clearing first lets this run again, for example after an icon pack change, without
		// stacking a second button.
		layout.removeAllViewsInLayout();
		if(!AppsCustomizePagedView.allAppsDisabled) {
			Context context = getContext();
			allAppsButton = (TextView) LayoutInflater.from(context).inflate(R.layout.all_apps_button, layout, false);
			Drawable drawable;
			drawable = IconPackDrawables.getAppDrawerDrawable(context);
			// Falls back to the bundled drawer icon when the icon pack supplies none.
			if(drawable == null)
				drawable = context.getResources().getDrawable(R.drawable.app_drawer);
			IconRenderer.setScaledIconBounds(drawable, AppCore.getInstance().getDeviceProfile().shortcutScale);
			allAppsButton.setCompoundDrawables(null, drawable, null, null);
			allAppsButton.setContentDescription(context.getString(R.string.all_apps_button_label));

			// The touch listener is attached only if setup already ran; the click handler below
			// checks launcher when it is clicked instead.
			if(launcher != null) {
				allAppsButton.setOnTouchListener(this.launcher.getAllAppsButtonTouchListener());
			}

			allAppsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(launcher != null) {
						launcher.onClickAllAppsButton(v);
						Analytics.sendEventDefault2("act_dock", "ck_all_apps");
						launcher.afterAllAppsButtonClick();
					}
				}
			});
			allAppsButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// shouldShowOnlyDrawerIcon picks the branch; the event value 1 or 0 matches
					// the preference value that lockHotseat or unlockHotseat stores.
					if(AppCore.getInstance().getDeviceProfile().shouldShowOnlyDrawerIcon()) {
						lockHotseat();
						Analytics.sendTimedEvent("act_dock", "lck_all_apps", 1L);
					} else {
						unlockHotseat();
						Analytics.sendTimedEvent("act_dock", "lck_all_apps", 0L);
					}
					return true;
				}
			});
			int x = transformCellX(hotseatIndex);
			int y = transformCellRow(hotseatIndex);
			CellLayout.LayoutParams params = new CellLayout.LayoutParams(x, y, 1, 1);
			// The button keeps its fixed cell; canReorder false stops reordering from moving it.
			params.canReorder = false;
			layout.addViewToCellLayout(allAppsButton, -1, 0, params, true);
		}
	}

	public void lockHotseat() {
		getLayout().lockItems();
		LauncherPrefs.setShowDockApp(launcher, 1);
	}

	public void unlockHotseat() {
		getLayout().unlockItems();
		LauncherPrefs.setShowDockApp(launcher, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(launcher.getDrawer().isOpenOrOpening())
			return true;
		return false;
	}
}
