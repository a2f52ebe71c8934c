/*
 * Shows the saved pull-ring shortcuts in a grid of ten cells and handles taps on them. A RAM-boost
 * cell runs a chained animation and popup, app cells start their intent, and add and game cells
 * are passed to the listener set by the host. onCreate loads the list from PullRingActionProvider
 * and loadIcons fills in icons and labels. The list is saved back whenever a cell is deleted or
 * setActionIcons replaces it. A long press turns on edit mode, which shows delete buttons;
 * exitEditMode turns it off. addAddButton appends the add cell, guarded by a CommonPrefs flag that
 * setActionIcons clears.
 */
package app.selravio.launcher.pullring;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.actionicon.view.RamBoosterAnimationView.BoosterListener;
import app.selravio.launcher.view.ActionIconTextView;

import java.util.List;

import unnamed.AppCore;
import unnamed.Analytics;
import unnamed.AdConfig;
import unnamed.CommonPrefs;
import unnamed.DeviceProfile;
import unnamed.IconCache;
import unnamed.IconRenderer;
import unnamed.PrimeAppChecker;
import unnamed.PullRingActionInfo;
import unnamed.PullRingActionProvider;
import unnamed.RamBoosterPopup;
import unnamed.SocialAppChecker;
import unnamed.ThemeAdController;

public class ToolKitActionIconFragment extends Fragment implements OnClickListener, OnLongClickListener {
	/**
	 * The grid's data source. setActionIcons replaces it as a whole, and the adapter reads this
	 * field on every call, so a replaced list shows on the next refresh.
	 */
	private List<PullRingActionInfo> actionIcons;
	private GridView gridView;
	private GridAdapter adapter;
	private DeviceProfile settings;
	private IconCache appInfoProvider;
	private ActionIconListener listener;
	/**
	 * While true, every cell except the add cell shows its delete button, and taps on RAM-boost
	 * and app cells do nothing.
	 */
	private boolean editMode;
	/**
	 * Created on the first RAM boost and reused after that.
	 */
	private RamBoosterPopup ramBoostPopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadIcons reads settings and appInfoProvider, so both are fetched before it runs.
		actionIcons = PullRingActionProvider.getInstance().loadSavedActions(
				getActivity());
		settings = AppCore.getInstance().getDeviceProfile();
		appInfoProvider = AppCore.getInstance().getIconCache();
		loadIcons();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pullring_actionicon,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter exists only from here on, so setActionIcons and addAddButton, which notify
		// it, must not run before the view is created.
		gridView = (GridView) view.findViewById(R.id.grd_content);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// The delete button's tag is the entry of its own cell, set in getView, so this removes
		// that entry. The add cell is then appended again if the flag allows, and the shortened
		// list is saved.
		if (v.getId() == R.id.img_delete) {
			PullRingActionInfo info = (PullRingActionInfo) v.getTag();
			actionIcons.remove(info);

			adapter.notifyDataSetChanged();
			addAddButton();
			PullRingActionProvider.getInstance().saveActions(getActivity(),
					actionIcons);
		} else {
			// The cell's tag is its entry, set in getView. A type not listed below does nothing.
			PullRingActionInfo info = (PullRingActionInfo) v.getTag();
			switch (info.getType()) {
			case 1: // ram booster
				if (!editMode) {
					int[] location = new int[2];
					// The cell's screen position becomes the rectangle the boost popup animates
					// into.
					v.getLocationOnScreen(location);

					ActionIconTextView ramBostServer = ((ActionIconTextView) v
							.findViewById(R.id.txt_ramboost));
					ramBostServer.setLastRemindTime();
					runRamBoostAnimation(ramBostServer, location, info);
					ramBostServer.playExitAnimation();
				}

				break;

			case 2: // app
				if (!editMode) {
					Intent intent = info.getIntent();
					getActivity().startActivity(intent);
					if (null != listener) {
						listener.onActionIconClick(info);
					}
				}
				break;

			case 3: // add button
				// Logged on every tap of the add cell, even in edit mode.
				Analytics.sendScreen("act_toolkit_action_icon_add_click", false);

				if (null != listener) {
					listener.onActionIconClick(info);
				}
				break;
			case 4: // game
				if (null != listener) {
					listener.onActionIconClick(info);
				}
				break;
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Any long press turns on edit mode. Returning true consumes the event, so the same press
		// does not also fire onClick.
		editMode = true;
		adapter.notifyDataSetChanged();
		return true;
	}

	/**
	 * Returns true only when edit mode was on and is now off, so the activity's back handling can
	 * stop there.
	 */
	public boolean exitEditMode() {
		if (editMode) {
			editMode = false;
			adapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}

	class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Always reports ten cells, the same limit as the picker's maximum selection.
			// Positions at or past the list size are drawn as invisible placeholders, so the grid
			// keeps its shape.
			return 10;
		}

		@Override
		public Object getItem(int position) {
			return actionIcons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and a new cell is inflated on every call. Each refresh
			// therefore sets text, visibility and listeners from scratch.
			View contentView = getActivity().getLayoutInflater().inflate(
					R.layout.item_pullring_actionicon_grid, parent, false);

			if (position < actionIcons.size()) {
				PullRingActionInfo info = actionIcons.get(position);
				TextView tvApp = (TextView) contentView
						.findViewById(R.id.txt_app);
				ImageView imgDelete = ((ImageView) contentView
						.findViewById(R.id.img_delete));
				final ActionIconTextView ramBoostServer = ((ActionIconTextView) contentView
						.findViewById(R.id.txt_ramboost));
				// The tag lets onClick know which entry to delete.
				imgDelete.setOnClickListener(ToolKitActionIconFragment.this);
				imgDelete.setTag(info);

				// 根据不同的type来显示
				switch (info.getType()) {
				case 1:
					// RAM-boost cells use their own text view. The other types share the label
					// view, with the icon drawn above the text.
					ramBoostServer.refresh();
					ramBoostServer.setText(R.string.ram_boost);
					ramBoostServer.setTextColor(getResources().getColor(
							R.color.white));
					ramBoostServer.setTextSize(12);
					ramBoostServer.setVisibility(View.VISIBLE);
					break;
				case 2:
				case 3:
				case 4:
					tvApp.setText(info.getLabel());
					tvApp.setCompoundDrawables(null, info.getIcon(), null, null);
					tvApp.setVisibility(View.VISIBLE);
					break;
				}

				// The add cell never gets a delete button, so it cannot be removed in edit mode.
				if (editMode
						&& info.getType() != 3) {
					imgDelete.setVisibility(View.VISIBLE);
				} else {
					imgDelete.setVisibility(View.GONE);
				}

				contentView.setTag(info);
				// The same fragment handles both the long press and the click on the whole cell.
				contentView.setOnLongClickListener(ToolKitActionIconFragment.this);
				contentView.setOnClickListener(ToolKitActionIconFragment.this);

				contentView.setVisibility(View.VISIBLE);
			} else {
				// A placeholder has no tag or listeners, so taps on it never reach onClick.
				contentView.setVisibility(View.INVISIBLE);
			}

			return contentView;
		}
	}

	/**
	 * Sets each entry's icon and label by type. App entries use the icon cache, looked up by their
	 * intent. Add and game entries use bundled drawables. All icons are scaled by the profile's
	 * shortcut scale. RAM-boost entries are left alone because their cell draws its own text.
	 */
	public void loadIcons() {
		for (PullRingActionInfo info : actionIcons) {
			if (info.getType() == 2) {
				info.setIcon(IconRenderer.toScaledDrawable(
						appInfoProvider.loadIconForIntent(info.getIntent()),
						settings.shortcutScale));
				info.setLabel((String) appInfoProvider.loadLabel(info
						.getIntent()));
			}
			if (info.getType() == 3) {
				info.setIcon(IconRenderer
						.toScaledDrawable(BitmapFactory.decodeResource(
								getResources(),
								R.drawable.fragment_pullring_action_icon_add),
								settings.shortcutScale));
				info.setLabel(getString(R.string.toolkit_action_icon_add));
			}
			if (info.getType() == 4) {
				info.setIcon(IconRenderer.toScaledDrawable(BitmapFactory
						.decodeResource(getResources(),
								R.drawable.cobo_game), settings.shortcutScale));
				info.setLabel(getString(R.string.game_label));
			}
		}
	}

	public void setListener(ActionIconListener listener) {
		this.listener = listener;
	}

	/**
	 * Called with the picker's result. It leaves edit mode, clears the add flag so addAddButton
	 * appends a new add cell, fills in icons and saves. The list must be mutable, because
	 * addAddButton adds to it.
	 */
	public void setActionIcons(List<PullRingActionInfo> infoList) {
		editMode = false;
		this.actionIcons = infoList;
		CommonPrefs.setShowToolKitActionIconAdd(getActivity(), false);
		loadIcons();

		adapter.notifyDataSetChanged();
		addAddButton();
		PullRingActionProvider.getInstance().saveActions(getActivity(),
				actionIcons);
	}

	private void addAddButton() {
		// Example: with four shortcuts and the flag cleared, a fifth entry (the add cell) is
		// appended and the flag is set. A later delete leaves the flag set, so no second add cell
		// appears.
		if (actionIcons.size() <= 10
				&& !CommonPrefs.isShowToolKitActionIconAdd(getActivity())) { // 如果小于等于10，且没有添加+号，则添加
			PullRingActionInfo addInfo = new PullRingActionInfo();
			addInfo.setType(3);
			addInfo.setIcon(IconRenderer.toScaledDrawable(
					BitmapFactory.decodeResource(getResources(),
							R.drawable.fragment_pullring_action_icon_add),
					settings.shortcutScale));
			addInfo.setLabel(getString(R.string.toolkit_action_icon_add));
			actionIcons.add(addInfo);
			adapter.notifyDataSetChanged();

			// The flag is stored in preferences, so it also holds for later calls and later
			// screens.
			CommonPrefs.setShowToolKitActionIconAdd(getActivity(), true);
		}
	}

	public interface ActionIconListener {
		public void onActionIconClick(PullRingActionInfo info);
	}

	/**
	 * 运行Ram Boost Ad动画
	 */
	private void runRamBoostAnimation(final ActionIconTextView actionView,
			int[] location, final PullRingActionInfo info) {
		// The tapped cell's bounds on screen: the location taken in onClick plus the text view's
		// width and height.
		Rect rect = new Rect(location[0], location[1],
				location[0] + actionView.getWidth(), location[1]
						+ actionView.getHeight());

		if (ramBoostPopup == null) {
			ramBoostPopup = new RamBoosterPopup(getContext());
		}

		// Hides the text view while the popup animates. When the popup ends, it is dismissed and
		// the theme popup is shown on the activity's container. getContainerView also keeps the
		// activity from finishing. Then the cell's enter animation plays and the host is told,
		// which slides the panel out.
		BoosterListener popupListener = new BoosterListener() {
			@Override
			public void onStart() {
				actionView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onEnd() {
				LauncherApp.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						ramBoostPopup.dismiss();
					}
				});
				if (getActivity() instanceof ToolKitActivity) {
					ThemeAdController.getInstance(LauncherApp.getInstance())
							.showPopupOnView(
									getActivity(),
									((ToolKitActivity) getActivity())
											.getContainerView());
				}

				playEndingAnimation(actionView);
				if (null != listener) {
					listener.onActionIconClick(info);
				}
			}
		};
		ramBoostPopup.setAnimationListener(popupListener);
		ramBoostPopup.setAnimationPosition(rect);

		// Both listeners are set before playExitAnimation, which starts the chain: text exit, then
		// popup animation, then popup end, then enter animation. At the start of the exit, ads are
		// prepared and memory is released. At its end, the popup is centred on the view and
		// started.
		BoosterListener textViewListener = new BoosterListener() {
			@Override
			public void onStart() {
				ThemeAdController controller = ThemeAdController
						.getInstance(getActivity().getApplicationContext());

				if (PrimeAppChecker.getInstance().isPrimeInstalled()) {
					controller.loadThemeAds();

				} else {
					// Types 1 and 2 do nothing here. Type 0 calls cleanBackground only when
					// SocialAppChecker reports an installed app; type 3 always calls it.
					int r = AdConfig.getRamBoostNativeAdType(getActivity()).type;
					switch (r) {
					case 0: {
						if (SocialAppChecker.isSocialAppInstalled()) {
							controller.cleanBackground(getActivity());
						}
						break;

					}
					case 1:
					case 2:

						break;
					case 3: {
						controller.cleanBackground(getActivity());
						break;
					}
					}
				}
				controller.releaseMemory();
			}

			@Override
			public void onEnd() {
				ramBoostPopup.showAtLocation(actionView, Gravity.CENTER, 0, 0);
				ramBoostPopup.startAnimation();
			}
		};
		actionView.setOnAnimationListener(textViewListener);

		actionView.playExitAnimation();
		Analytics.sendScreen("act_ram_boost_click", false);
	}

	/**
	 * Shows the cell again and plays its enter animation. When that ends, the ad controller is
	 * refreshed through getActivity, so the fragment must still be attached by then.
	 */
	private void playEndingAnimation(final ActionIconTextView actionView) {
		actionView.setVisibility(View.VISIBLE);
		actionView.setOnEndingAnimationListener(new BoosterListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd() {
				ThemeAdController controller = ThemeAdController
						.getInstance(getActivity().getApplicationContext());
				controller.refresh();
			}

		});
		actionView.playEnterAnimation();
	}
}
