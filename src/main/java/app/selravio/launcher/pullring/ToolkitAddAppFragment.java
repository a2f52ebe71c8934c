/*
 * App picker for the toolkit grid, built on AppSelectFragment with a limit of ten and a counter in
 * the title. Its list is the visible launcher items plus a RAM-boost entry and an intent-less game
 * entry. loadAppList marks entries already saved in CommonPrefs, sorts selected ones first, and
 * updates the counter.
 */
package app.selravio.launcher.pullring;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import app.selravio.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

import unnamed.ActionIconInfo;
import unnamed.AppInfo2;
import unnamed.AppSelectFragment;
import unnamed.CommonPrefs;
import unnamed.InfoListHelper;
import unnamed.ItemInfo;

public class ToolkitAddAppFragment extends AppSelectFragment {
	private TextView selectedNumText;

	@Override
	public void onViewReady() {
		// Picks beyond ten are refused by the base class, which reports them here through
		// overToast.
		maxSelectCount = 10;
	}

	@Override
	public void setupTitle() {
		activity.getLayoutInflater().inflate(R.layout.selected_list_title,
				titleBar, true);
		selectedNumText = (TextView) titleBar.findViewById(R.id.selected_num);
	}

	@Override
	public void onAppsLoaded() {
		selectedNumText.setText(String.format(
				getString(R.string.title_select_num), 0, maxSelectCount));
	}

	@Override
	public void onItemSelectionChanged(int selectedCount, boolean overToast) {
		super.onItemSelectionChanged(selectedCount, overToast);
		if (overToast) {
			Toast.makeText(activity, R.string.toolkit_add_app_out_of_space,
					Toast.LENGTH_LONG).show();
		}
		selectedNumText.setText(String.format(
				getString(R.string.title_select_num), selectedCount,
				maxSelectCount));
	}

	@Override
	public void setAppItems(ArrayList<ItemInfo> items) {

	}

	@Override
	public void loadAllApps() {
		// clone gives a separate list, so adding the boost and game entries leaves
		// InfoListHelper's list unchanged. The entries themselves are shared.
		items = (ArrayList<ItemInfo>) InfoListHelper.getVisibleItems().clone();
		ActionIconInfo iconBootstrInfo = new ActionIconInfo(
				1, getString(R.string.ram_boost));
		items.add(iconBootstrInfo);
		addGameItem();
		selectedItems = new ArrayList<ItemInfo>();
	}

	private void addGameItem(){
		AppInfo2 info=new AppInfo2();
		info.setIconBitmap(BitmapFactory.decodeResource(
				getResources(),
				R.drawable.cobo_game));
		info.title=getString(R.string.game_label);
		items.add(info);
	}

	public void loadAppList() {
		Set<String> selectedItemSet = CommonPrefs
				.getToolKitActionIconList(activity);
		int selectedCount = 0;
		for (ItemInfo info : items) {
			info.selected = false;

			// A saved string marks the game entry by its label, the RAM-boost entry by its label,
			// and app entries by their intent's URI form.
			for (String infoString : selectedItemSet) {
				if (info.title.equals(getString(R.string.game_label))) {
					if (TextUtils
							.equals(infoString, getString(R.string.game_label))) {
						info.selected = true;
						selectedCount++;
					}
				}
				if (info instanceof ActionIconInfo) {
					if (TextUtils
							.equals(infoString, getString(R.string.ram_boost))) {
						info.selected = true;
						selectedCount++;
					}
				}
				if (info.getIntent() != null) {
					if (TextUtils.equals(infoString, info.getIntent().toUri(0))) {
						info.selected = true;
						selectedCount++;
					}
				}
			}
		}
		// Selected entries come first. Two selected entries compare equal, so the stable sort
		// keeps their order. Unselected entries sort by lower-cased title. Example: a selected
		// "Zed" comes before an unselected "Apple".
		Collections.sort(items, new Comparator() {
			public final int compare(Object obj, Object obj1) {
				return compareItems((ItemInfo) obj,
						(ItemInfo) obj1);
			}

			public int compareItems(ItemInfo itemInfo, ItemInfo itemInfo2) {
				int i = itemInfo.title.toString().toLowerCase()
						.compareTo(itemInfo2.title.toString().toLowerCase());
				if (itemInfo.selected && itemInfo2.selected)
					return 0;
				if (itemInfo.selected)
					return -1;
				if (itemInfo2.selected)
					return 1;
				return i;
			}
		});
		adapter.setItems(items);
		adapter.notifyDataSetChanged();

		// Shows the marked count without a toast.
		onItemSelectionChanged(selectedCount, false);
	}
}
