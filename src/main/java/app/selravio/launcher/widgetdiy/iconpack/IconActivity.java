/*
 * Lists the launcher activities not already placed on the page in a multi-choice grid and returns
 * the checked ones as intent URIs. onCreate reads the limit and the excluded URIs and fills the
 * app list before setContentView, because setContentView leads to onContentChanged, which sets up
 * the title button and binds the grid adapter over that list. A tap that takes the checked count
 * past the limit is undone at once. The title's confirm button turns the checked grid positions
 * into launch intents and finishes with RESULT_OK.
 */
package app.selravio.launcher.widgetdiy.iconpack;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.selravio.launcher.R;
import app.selravio.launcher.widgetdiy.layout.TitleLayout;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.Logger;

/**
 * Picks apps for the empty cells of a DIY theme page: the launchable apps not on the page yet
 * ("excludes"), at most "maxspace" of them. Done returns their intents as "components", with the
 * tapped cell ("click_cell") handed back.
 */
public class IconActivity extends Activity implements AdapterView.OnItemClickListener,
        TitleLayout.TitleClickListener {
    private static final String TAG = "IconActivity";

    /**
     * Filled once in loadApps; grid positions index this list directly, which is how checked
     * positions become apps in onTitleClick.
     */
    private List<ResolveInfo> apps = new ArrayList<ResolveInfo>();
    private GridView grid;
    /**
     * 0 when the extra is missing, and then every check is undone straight away.
     */
    private int maxSpace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxSpace = getIntent().getIntExtra("maxspace", 0);
        // Must run before setContentView so the adapter bound in onContentChanged sees the full
        // list.
        loadApps(getIntent().getStringArrayExtra("excludes"));
        setContentView(R.layout.activity_diy_icon);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        TitleLayout title = (TitleLayout) findViewById(R.id.tl_title);
        title.setTitleText(R.string.diy_pick_apps);
        title.setButtonVisibility(TitleLayout.BTN_RIGHT_L1, View.VISIBLE);
        title.setButtonImage(TitleLayout.BTN_RIGHT_L1, R.drawable.diy_ok);
        title.setOnTitleClickListener(TitleLayout.BTN_RIGHT_L1, this);

        grid = (GridView) findViewById(R.id.grd_icons);
        grid.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        grid.setAdapter(new AppAdapter());
        grid.setOnItemClickListener(this);
    }

    private void loadApps(String[] excludes) {
        Set<ComponentName> placed = new HashSet<ComponentName>();
        if (excludes != null) {
            for (String exclude : excludes) {
                try {
                    // Only the component of each excluded URI is kept; a URI without one excludes
                    // nothing, and an unparseable one is logged and skipped.
                    ComponentName component = Intent.parseUri(exclude, 0).getComponent();
                    if (component != null) {
                        placed.add(component);
                    }
                } catch (URISyntaxException e) {
                    Logger.logVerbose(TAG, "bad intent: " + exclude);
                }
            }
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : getPackageManager().queryIntentActivities(main, 0)) {
            // Compared by package and class name, the same pair onTitleClick puts in its intents,
            // so an app already returned once is excluded next time.
            if (!placed.contains(new ComponentName(info.activityInfo.packageName, info.activityInfo.name))) {
                apps.add(info);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // no more apps than empty cells
        if (grid.getCheckedItemCount() > maxSpace) {
            // The tap has already checked the item, so the count is one over; with maxSpace 2 a
            // third check makes 3 and is unchecked back to 2, while unchecking taps only lower the
            // count.
            grid.setItemChecked(position, false);
            Toast.makeText(this, R.string.widget_add_without_space, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onTitleClick(View v, int id) {
        ArrayList<String> components = new ArrayList<String>();
        // The result follows grid order, not tap order, and is an empty array when nothing is
        // checked.
        for (int i = 0; i < apps.size(); i++) {
            if (grid.isItemChecked(i)) {
                ResolveInfo info = apps.get(i);
                Intent intent = Intent.makeMainActivity(
                        new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // toUri(0) gives the same string form that loadApps reads back with
                // Intent.parseUri.
                components.add(intent.toUri(0));
            }
        }
        Intent data = new Intent();
        data.putExtra("components", components.toArray(new String[components.size()]));
        // click_cell is echoed back unchanged, or as null when the caller did not send it.
        data.putExtra("click_cell", getIntent().getIntArrayExtra("click_cell"));
        setResult(RESULT_OK, data);
        finish();
        return true;
    }

    class AppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled cells are reused, but the icon and label are reloaded from
                // PackageManager on every bind.
                convertView = LayoutInflater.from(IconActivity.this).inflate(R.layout.item_diy_icon, parent, false);
            }
            ResolveInfo info = apps.get(position);
            PackageManager pm = getPackageManager();
            ((ImageView) convertView.findViewById(R.id.img_icon)).setImageDrawable(info.loadIcon(pm));
            ((TextView) convertView.findViewById(R.id.txt_label)).setText(info.loadLabel(pm));
            return convertView;
        }
    }
}
