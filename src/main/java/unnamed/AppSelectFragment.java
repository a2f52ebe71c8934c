/*
 * Base for screens that let the user pick AppInfo2 and ActionIconInfo items from a grid, with an
 * optional limit on how many are picked. onCreateView first runs the onViewReady hook, then builds
 * the title bar and a grid backed by AppSelectAdapter. When the activity is created, the full item
 * list is cloned and handed to the subclass hooks. Each item is then flagged if it is found in
 * selectedItems, the list is sorted by AppComparator and copied into the adapter. Taps toggle the
 * selected flag on the items themselves, report the new count to onItemSelectionChanged, and
 * getSelectedApps collects the flagged items.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.selravio.launcher.R;
import app.selravio.launcher.view.PagedViewIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class AppSelectFragment extends BaseFragment {
    private static final String TAG = "qm";

    protected Button okButton;
    protected Activity activity;
    protected GridView gridView;
    protected AppSelectAdapter adapter;
    protected RelativeLayout titleBar;
    protected ArrayList<ItemInfo> items;
    protected ArrayList<ItemInfo> selectedItems;
    /**
     * Limit on how many items may be selected; -1 means no limit, because the adapter's click
     * handlers skip the check for -1. It is read once when initViews builds the adapter, so
     * subclasses must set it before then, for example in onViewReady.
     */
    protected int maxSelectCount = -1;

    /**
     * Handed to the adapter when initViews builds it, so it too must be set before that call.
     */
    protected int selectMode = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so initViews can build the adapter; onAttach runs before onCreateView, so this is
        // set by then.
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapter created in initViews exists when loadAppList
        // fills it.
        loadAppList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_selected_list, container, false);
        // Called before initViews so a subclass can set maxSelectCount and selectMode before the
        // adapter reads them.
        onViewReady();
        initViews(v);
        return v;
    }

    protected void onViewReady() {}

    protected void initViews(View view) {
        initTitleBar(view);
        okButton = (Button) view.findViewById(R.id.btn_ok);
        gridView = (GridView) view.findViewById(R.id.grid_apps);
        adapter = new AppSelectAdapter(activity, maxSelectCount, selectMode);
        // Forwards each tap result to the overridable onItemSelectionChanged hook.
        adapter.setOnItemCheckedListener(new OnItemCheckedListener() {
            @Override
            public void onItemChecked(int count, boolean isMaxHit) {
                onItemSelectionChanged(count, isMaxHit);

            }
        });
        gridView.setAdapter(adapter);

    }

    /**
     * Hook for subclasses. count is the number selected after the tap, and isMaxHit is true when a
     * tap was refused because the limit was already reached.
     */
    protected void onItemSelectionChanged(int count, boolean isMaxHit) {}

    private void initTitleBar(View v) {
        titleBar = (RelativeLayout) v.findViewById(R.id.title);
        // Runs after titleBar is looked up, so setupTitle can fill it.
        setupTitle();
    }

    protected abstract void setupTitle();

    /**
     * Order matters: the subclass sees the list before flags are set, and the flags must be set
     * before sorting because AppComparator ranks selected items first. The adapter copies the list
     * only after it has been sorted.
     */
    private void loadAppList() {
        loadAllApps();
        setAppItems(items);
        markSelectedApps();
        Collections.sort(items, new AppComparator());
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    protected void loadAllApps() {
        // Works on a clone of the list from InfoListHelper, so sorting and subclass edits reorder
        // only this copy. selectedItems starts empty, so nothing is marked unless a subclass fills
        // it.
        items = (ArrayList<ItemInfo>) InfoListHelper.getAllItemsList().clone();
        selectedItems = new ArrayList<ItemInfo>();
    }

    /**
     * Receives the loaded list before selection marking; a subclass can filter it or fill
     * selectedItems here.
     */
    protected abstract void setAppItems(ArrayList<ItemInfo> items);

    /**
     * Mark items contained in the selected list.
     */
    private void markSelectedApps() {
        if (items != null && selectedItems != null) {
            for (ItemInfo info : items) {
                // Overwrites every flag, so flags left from an earlier selection are cleared;
                // contains matches through ItemInfo.equals.
                info.selected = selectedItems.contains(info);
            }
        }
        // Called even when either list is null.
        onAppsLoaded();
    }

    /**
     * Called after marking but before sorting and before the adapter receives the items.
     */
    protected abstract void onAppsLoaded();

    public ArrayList<ItemInfo> getSelectedApps() {
        // Reads the flags from the adapter's copy in its sorted order, so the result includes
        // every tap made since loading.
        return adapter.getSelectedItems();
    }

    /**
     * Raw Comparator that casts both arguments to ItemInfo, so it may only sort lists of ItemInfo.
     */
    public static class AppComparator implements Comparator {

        protected AppComparator() {
        }

        @Override
        public int compare(Object mObject, Object anotherObject) {
            ItemInfo left = (ItemInfo) mObject;
            ItemInfo right = (ItemInfo) anotherObject;
            return compareItems(left, right);
        }

        /**
         * Higher weight comes first. On equal weight a selected item precedes an unselected one;
         * otherwise titles are compared after lowercasing. Example: with equal weights, left
         * titled "b" and selected against right titled "a" and not selected gives -1, so left
         * sorts first despite the alphabet. A null argument compares as 0.
         */
        public int compareItems(ItemInfo left, ItemInfo right) {

            if (left != null && right != null) {
                // higher weight first
                if (left.weight > right.weight) {
                    return -1;
                } else if (left.weight < right.weight) {
                    return 1;
                }

                // alphabet asc
                int ret = left.title.toString().toLowerCase()
                        .compareTo(right.title.toString().toLowerCase());
                if (left.selected && right.selected) {
                    return ret;
                }

                // selected items first
                if (left.selected) {
                    ret = -1;
                } else if (right.selected) {
                    ret = 1;
                }
                return ret;
            } else {
                return 0;
            }

        }
    }

    public interface OnItemCheckedListener {
        public void onItemChecked(int count, boolean isMaxHit);
    }

    /**
     * Grid adapter that keeps its own copy of the item list; selection state lives in the items'
     * selected field, not in the adapter.
     */
    public static class AppSelectAdapter extends BaseAdapter {
        private Context context;
        private List<ItemInfo> items = new ArrayList<ItemInfo>();
        private final LayoutInflater inflater;
        private OnItemCheckedListener listener;
        /**
         * Copied from maxSelectCount; -1 turns the limit off.
         */
        private int maxSelectable;

        private int selectMode;

        public AppSelectAdapter(Context context, int maxSelectable, int selectMode) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.maxSelectable = maxSelectable;
            this.selectMode = selectMode;
        }

        public void setItems(List<ItemInfo> items) {
            // Replaces the contents instead of keeping the caller's list, so later changes to that
            // list do not reach the grid until setItems is called again. Null leaves the adapter
            // empty.
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
        }

        /**
         * Scans every item on each call; the click handlers use its size as the current count.
         */
        public ArrayList<ItemInfo> getSelectedItems() {
            ArrayList<ItemInfo> ret = new ArrayList<ItemInfo>();
            for (ItemInfo item : items) {
                if (item.selected) {
                    ret.add(item);
                }
            }
            return ret;
        }

        /**
         * Register a callback to be invoked when an item is checked.
         */
        public void setOnItemCheckedListener(OnItemCheckedListener listener) {
            this.listener = listener;
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public ItemInfo getItemAt(int position) {
            // A position at or past the end gives null, and getView then returns the cell unbound.
            if (items != null && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever setItems reorders the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // Inflated only when no recycled view is passed in; a recycled view is rebound
                // below.
                v = inflater.inflate(R.layout.folder_add_item, null);
            }
            final ItemInfo item = getItemAt(position);
            if (item != null) {
                if (item instanceof AppInfo2) {
                    AppInfo2 app = (AppInfo2) item;

                    PagedViewIcon appIcon = (PagedViewIcon) v.findViewById(R.id.folder_add_icon);
                    // An app with no icon gets the bitmap of the style-0 drawable, stored on the
                    // item so later binds reuse it. It stays null when that drawable is not a
                    // BitmapDrawable.
                    if (app.iconBitmap == null) {
                        app.iconBitmap = loadDefaultBitmap(context);
                    }
                    appIcon.bindItem(app, true, null);
                    appIcon.setClickable(false);
                    appIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Takes the item from the icon's tag rather than the captured item, so
                            // it depends on the tag holding the bound AppInfo2.
                            AppInfo2 appItem = (AppInfo2) v.getTag();
                            int selectCount = getSelectedItems().size();
                            boolean isMaxHit = false;
                            // A tap toggles when there is no limit, when the count is under the
                            // limit, or when it deselects. Example: with maxSelectable 3 and 3
                            // selected, tapping an unselected item changes nothing and reports (3,
                            // true); tapping a selected one deselects it and reports (2, false).
                            if (maxSelectable == -1 || selectCount < maxSelectable || appItem.selected) {
                                appItem.selected = !appItem.selected;
                                selectCount += appItem.selected ? 1 : -1;
                                // Redraws the grid so the selection marker reflects the new flag.
                                notifyDataSetChanged();
                            } else {
                                isMaxHit = true;
                            }
                            if (listener != null) {
                                listener.onItemChecked(selectCount, isMaxHit);
                            }
                        }
                    });

                    final ImageView selected = (ImageView) v
                            .findViewById(R.id.folder_add_selected);
                    // The marker follows the item's flag on every bind, so recycled cells show the
                    // right state.
                    selected.setImageResource(item.selected ? R.drawable.folder_add_item_selected
                            : R.drawable.folder_add_item_normal);
                } else if (item instanceof ActionIconInfo) {
                    ActionIconInfo app = (ActionIconInfo) item;

                    PagedViewIcon appIcon = (PagedViewIcon) v.findViewById(R.id.folder_add_icon);
                    appIcon.bindShortcut(app, true, null);
                    appIcon.setClickable(false);
                    appIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActionIconInfo appItem = (ActionIconInfo) v.getTag();
                            int selectCount = getSelectedItems().size();
                            boolean isMaxHit = false;
                            // Same limit rule as the AppInfo2 branch, applied to items bound
                            // through bindShortcut.
                            if (maxSelectable == -1 || selectCount < maxSelectable || appItem.selected) {
                                appItem.selected = !appItem.selected;
                                selectCount += appItem.selected ? 1 : -1;
                                notifyDataSetChanged();
                            } else {
                                isMaxHit = true;
                            }
                            if (listener != null) {
                                listener.onItemChecked(selectCount, isMaxHit);
                            }
                        }
                    });

                    final ImageView selected = (ImageView) v
                            .findViewById(R.id.folder_add_selected);
                    selected.setImageResource(item.selected ? R.drawable.folder_add_item_selected
                            : R.drawable.folder_add_item_normal);
                }
            }
            return v;
        }

        private Bitmap loadDefaultBitmap(Context context) {
            // Returns null when the style drawable is missing or is not a BitmapDrawable.
            Drawable icon = IconPackDrawables.getStyleDrawable(context, 0);
            if (icon != null && icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            }
            return null;
        }
    }
}
