/*
 * Lets the user choose which apps belong in a folder, using the ItemListHolder singleton both as
 * input and as output. loadApps lists the folder's current apps as checked, then every visible app
 * not already in the folder as unchecked, and sorts checked apps first. The grid adapter shares
 * those AppInfo2 objects, so tapping an icon flips the object's checked flag, and the adapter
 * redraws the mark and reports the new count to the title. OK accepts only two or more checked
 * apps; it writes them back into ItemListHolder and finishes with RESULT_OK.
 */
package app.selravio.launcher.folder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.selravio.launcher.R;
import app.selravio.launcher.view.PagedViewIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.Analytics;
import unnamed.AppInfo2;
import unnamed.InfoListHelper;
import unnamed.ItemInfo;
import unnamed.ItemListHolder;

public class FolderAddActivity extends Activity {

    /**
     * Merged list built by loadApps. The adapter copies the list but holds the same AppInfo2
     * objects, so checked flags set in the grid are visible here too.
     */
    private List<AppInfo2> appList = new ArrayList<AppInfo2>();
    private FolderAddAdapter adapter;
    private GridView gridView;
    private Button okButton;
    private TextView titleView;
    /**
     * Reports the number of checked apps after each toggle, so the title can be refreshed without
     * scanning the list again.
     */
    public interface OnCountChangedListener {
        void onCountChanged(int count);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_add);
        
        Analytics.setScreenName("add_apps_to_folder");
        loadApps();
        
        bindViews();
    }

    private void loadApps() {
        
        // The raw cast treats every holder item as an AppInfo2. Folder apps are marked checked
        // with container 0, and a second entry with the same component is skipped.
        for (AppInfo2 folderApp : (List<AppInfo2>) (List) ItemListHolder.getInstance().getItems()) {
            folderApp.container = 0;
            folderApp.checked = true;
            if (!containsApp(folderApp)) {
                appList.add(folderApp);
            }
        }

        // Visible apps whose component is already in the folder are skipped, since the loop above
        // has already added them as checked.
        for (AppInfo2 item : InfoListHelper.getVisibleItems()) {
            if (!isInFolder(item)) {
                item.checked = false;
                appList.add(item);
            }
        }

        // Checked apps sort ahead of unchecked ones. Two checked apps compare equal, so
        // Collections.sort, which is stable, keeps them in folder order. Unchecked apps sort by
        // title, ignoring case. For example, a checked "Zeta" comes before an unchecked "Alpha".
        Comparator<AppInfo2> alphabeticalComparator  = new Comparator<AppInfo2>()
        {
            @Override
            public int compare(AppInfo2 o1, AppInfo2 o2)
            {

                int result = o1.title.toString().toLowerCase().compareTo(o2.title.toString().toLowerCase());
                if(o1.checked && o2.checked) {
                    result = 0;
                } else if(o1.checked) {
                    result = -1;
                } else if(o2.checked) {
                    result = 1;
                }
                return result;
            }
        };
        Collections.sort(appList, alphabeticalComparator);
    }

    /**
     * Matches by component name only. An app whose intent has no component never counts as in the
     * folder.
     */
    private boolean isInFolder(AppInfo2 app) {
        ComponentName currentComName = app.intent.getComponent();

        for (ItemInfo info : ItemListHolder.getInstance().getItems()) {
            if (currentComName != null
                    && currentComName.equals(((AppInfo2) info).intent.getComponent())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same component-name test as isInFolder, but against the list built so far. It is used to
     * drop duplicate folder entries.
     */
    private boolean containsApp(AppInfo2 fApp) {
        if (appList == null) {
            return false;
        } else {
            ComponentName currentComName = fApp.intent.getComponent();

            for (AppInfo2 info : appList) {
                if (currentComName != null
                        && currentComName.equals(info.intent.getComponent())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void bindViews() {
        gridView = (GridView) findViewById(R.id.grid_apps);
        okButton = (Button) findViewById(R.id.folder_add_ok);
        titleView = (TextView) findViewById(R.id.txt_title);
        adapter = new FolderAddAdapter(this);
        adapter.setItems(appList);
        // Later counts come from this callback. The lines below set the first count directly,
        // because nothing has been toggled yet.
        adapter.setListener(new OnCountChangedListener() {
            
            @Override
            public void onCountChanged(int count) {
                String countStr = String.format(FolderAddActivity.this.getResources().getString(R.string.folder_add_title), count);
                titleView.setText(Html.fromHtml(countStr));
            }
        });
        
        int count = adapter.getSelectedItems().size();
        String countStr = String.format(getResources().getString(R.string.folder_add_title), count);
        // The format string takes the count, and its text goes through Html.fromHtml, so the
        // resource may carry markup.
        titleView.setText(Html.fromHtml(countStr));
        
        gridView.setAdapter(adapter);
    }

    class FolderAddAdapter extends BaseAdapter {

        /**
         * Own list, so later changes to the caller's list do not change what the grid shows.
         */
        private List<AppInfo2> items = new ArrayList<AppInfo2>();
        private final LayoutInflater inflater;
        private OnCountChangedListener listener;

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }
        
        public FolderAddAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        /**
         * Replaces the contents; a null argument leaves the adapter empty.
         */
        public void setItems(List<AppInfo2> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
        }
        
        /**
         * Recomputed on each call by scanning every item for the checked flag. Nothing is cached,
         * so it always matches the current flags.
         */
        public List<AppInfo2> getSelectedItems() {
            List<AppInfo2> apps = new ArrayList<AppInfo2>();
            for (AppInfo2 i: items) {
                if (i.checked == true) {
                    apps.add(i);
                }
            }
            return apps;
        }
        
        public void setListener(OnCountChangedListener listener) {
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
        
        /**
         * Returns null past the end, which makes getView leave a recycled cell as it was.
         */
        public AppInfo2 getItemAt(int position) {
            if (items != null && position < items.size()){
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflated without a parent, so cells are created only once and then reused
                // through convertView.
                view = inflater.inflate(R.layout.folder_add_item, null);
            }
            AppInfo2 item = getItemAt(position);
            if (item != null) {
                PagedViewIcon icon = (PagedViewIcon)view.findViewById(R.id.folder_add_icon);
                icon.bindItem(item, true, null);
                icon.setClickable(false);
                icon.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The tapped app is read from the icon's tag, not from the position
                        // captured by this listener.
                        AppInfo2 item = (AppInfo2)v.getTag();
                        
                        // The count is taken before the flag flips and then adjusted. For example,
                        // with 3 checked, unchecking one reports 2.
                        int count = getSelectedItems().size();
                        boolean currentSelected = item.checked;
                        currentSelected = !currentSelected;
                        count = count + (currentSelected ? 1 : -1);
                        item.checked = currentSelected;

                        // Redraws every cell so the selected or normal mark below follows the new
                        // flag.
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onCountChanged(count);
                        }
                        
                    }
                });
                
                ImageView selectedIcon = (ImageView) view.findViewById(R.id.folder_add_selected);
                int sid = item.checked ? R.drawable.folder_add_item_selected : R.drawable.folder_add_item_normal;
                selectedIcon.setImageResource(sid);
            }
            return view;
        }
        
    }
    
    public void onClickCancel(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onClickOk(View v) {
        // At least two apps are needed. With fewer, a toast is shown and neither the holder nor
        // the result is touched.
        if (adapter.getSelectedItems().size() < 2) {
            Toast.makeText(this, getString(R.string.select_more), Toast.LENGTH_SHORT).show();
            return;
        } else {
            setResult(RESULT_OK);
            // Overwrites the holder with only the checked apps, so the caller finds the folder's
            // new contents there.
            ItemListHolder.getInstance().setItems(adapter.getSelectedItems());
            finish();
        }        
    }
}
