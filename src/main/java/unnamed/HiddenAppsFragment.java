/*
 * Shows every app in a grid with a selected or normal marker; an app starts checked when the
 * hosting HidenAppsActivity already lists it as hidden. onCreateView builds the grid and adapter
 * before onActivityCreated calls loadApps, so the views exist when the apps are filled in. Tapping
 * an icon flips the app's checked flag, toggles the app in the selected list and informs the
 * SelectionListener, which may show a tip dialog. The host reads the result through
 * getSelectedApps or getPendingSelection.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.drawer.HidenAppsActivity;
import app.selravio.launcher.view.PagedViewIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HiddenAppsFragment extends Fragment {

    public static interface SelectionListener {
        public void onSelectionChanged(int selectedNumber, boolean isSelected);
    }

    /**
     * Orders apps by lowercased title in the default locale, with checked apps ahead of unchecked
     * ones: a checked "Zoo" comes before an unchecked "app", and two checked apps are ordered by
     * title. A null on either side compares as equal.
     */
    public static class AppComparator implements Comparator {

        @Override
        public int compare(Object left, Object right) {
            return compareApps((AppInfo2)left, (AppInfo2)right);
        }

        public int compareApps(AppInfo2 left, AppInfo2 right) {
            int result = 0;
            if (left == null || right == null) return result;
            String lname = left.title.toString().toLowerCase();
            String rname = right.title.toString().toLowerCase();
            result = lname.compareTo(rname);

            // checked apps come first
            if (left.checked && right.checked) {
                return result;
            } else if (left.checked) {
                return -1;
            } else if (right.checked) {
                return 1;
            } else {
                return result;
            }
        }

    }

	/**
	 * Inner class that uses the fragment's activity and its selected list, so it can only be built
	 * once the fragment is attached.
	 */
	class AppListAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
		private List<AppInfo2> items = new ArrayList<AppInfo2>();
	    private SelectionListener listener;

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

        public AppListAdapter() {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

		/**
		 * Copies into its own list; a null argument leaves the grid empty.
		 */
		public void setItems(List<AppInfo2> items) {
			this.items.clear();
			if (items != null) {
				this.items.addAll(items);
			}
		}

		/**
		 * The selection comes from the items' checked flags, not from the selected list.
		 */
		public ArrayList<AppInfo2> getSelectedItems() {
			ArrayList<AppInfo2> list = new ArrayList<AppInfo2>();
			for(AppInfo2 a : items) {
				if (a.checked) {
					list.add(a);
				}
			}
			return list;
		}

		public void setListener(SelectionListener listener) {
			this.listener = listener;
		}
		
		@Override
		public int getCount() {
			if (items != null) {
				return items.size();
			}
			return 0;
		}

		public AppInfo2 getItemAt(int position) {
			if (items == null || position >= items.size()) {
				return null;
			} else {
				return items.get(position);
			}
		}

	    @Override
        public View getView(int position, View convertView, ViewGroup parent) {
	        if (convertView == null) {
	            // Inflated without a parent, so the root layout params from the XML are not
	            // applied.
	            convertView = inflater.inflate(R.layout.folder_add_item, null);
	        }
	        AppInfo2 item = getItemAt(position);
	        if (item != null) {
	            PagedViewIcon icon = (PagedViewIcon) convertView.findViewById(R.id.folder_add_icon);
	            icon.bindItem(item, true, null);
	            // setOnClickListener below makes the icon clickable again, so taps still reach the
	            // handler.
	            icon.setClickable(false);
	            icon.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The app is taken from the icon's tag rather than from the position, so
                        // the handler acts on the app that the recycled view shows when it is
                        // tapped.
                        AppInfo2 info = (AppInfo2) v.getTag();
                        // The count is taken before the flip, so the reported number is one more
                        // or one less: with 3 checked, checking another reports 4.
                        int selectedCount = getSelectedItems().size();
                        info.checked = !info.checked;
                        int mSelectedNumber;
                        if (info.checked) {
                            mSelectedNumber = selectedCount + 1;
                        } else {
                            mSelectedNumber = selectedCount - 1;
                        }
                        // Membership toggles on each tap, so selected ends up holding the apps
                        // tapped an odd number of times, meaning those whose state differs from
                        // how they were loaded. This relies on AppInfo2 equality.
                        if (!selected.contains(info)) {
                            selected.add(info);
                        } else {
                            selected.remove(info);
                        }
                        // Redraws the markers to match the new flag.
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onSelectionChanged(mSelectedNumber, info.checked);
                        }
                    }
                });
	            
	            ImageView mIcon = (ImageView) convertView.findViewById(R.id.folder_add_selected);
                mIcon.setImageResource(item.checked ? R.drawable.folder_add_item_selected
                        : R.drawable.folder_add_item_normal);
	        }
	        return convertView;
	    }
    }
	
    private TextView titleView;
	private GridView appGrid;
	private AppListAdapter adapter;
	private ArrayList<AppInfo2> selected = new ArrayList<AppInfo2>();

	public static HiddenAppsFragment newInstance(String title) {
		HiddenAppsFragment fragment = new HiddenAppsFragment();
		Bundle args = new Bundle();
		args.putString(":title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadApps();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hiden_apps_add, container, false);
        bindViews(v);
        return v;
    }

	private void bindViews(View view) {
		appGrid = (GridView) view.findViewById(R.id.grid_apps);
		adapter = new AppListAdapter();
		appGrid.setAdapter(adapter);
		adapter.setListener(new SelectionListener() {
            @Override
            public void onSelectionChanged(int selectedNumber, boolean isSelected) {
                // The tip dialog appears only for a selection, and only when
                // CommonPrefs.consumeUnhiddenAppShowed returns true.
                if (isSelected && CommonPrefs.consumeUnhiddenAppShowed(getActivity())) {
                    final CustomDialog dialog = new CustomDialog(getActivity());
                    dialog.setTitle(R.string.full_icon_pack_dlg_title2);
                    dialog.setMessage(R.string.unhiden_apps_tip);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, R.string.btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog_, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            }
        });
		titleView = (TextView) view.findViewById(R.id.hiden_apps_add_title);
	}

	private void loadApps() {
	    Bundle args = getArguments();
	    if (args != null) {
	        String title = args.getString(":title");
	        // titleView was set in bindViews, which runs earlier from onCreateView.
	        if (title != null) {
	            titleView.setText(title);
	        }
	    }
	    
		// The list is cloned so sorting leaves the shared list's order alone, but ArrayList.clone
		// is shallow, so the checked flags set below land on the shared AppInfo2 objects.
		List<AppInfo2> apps = (ArrayList) InfoListHelper.getAllItemsList().clone();
		// The hosting activity has to be a HidenAppsActivity; contains matches apps by AppInfo2
		// equality.
		ArrayList<AppInfo2> hiden = ((HidenAppsActivity)getActivity()).getHiddenApps();
		for(AppInfo2 app : apps) {
			app.checked = hiden.contains(app);
		}
		// Sorting puts the already hidden apps first.
		Collections.sort(apps, new AppComparator());
		adapter.setItems(apps);
		adapter.notifyDataSetChanged();
	}

	public ArrayList<AppInfo2> getSelectedApps() {
		// Returns null before onCreateView has made the adapter; otherwise returns a new sorted
		// list of the checked apps.
		if (adapter != null) {
            ArrayList<AppInfo2> result = adapter.getSelectedItems();
            Collections.sort(result, new AppComparator());
            return result;
		}
		return null;
	}

	public ArrayList<AppInfo2> getPendingSelection() {
        // Returns the live list, not a copy, so later taps change what the caller holds.
        return selected;
    }
}
