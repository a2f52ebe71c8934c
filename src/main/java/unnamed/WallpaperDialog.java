/*
 * A grid dialog listing every activity that handles ACTION_SET_WALLPAPER, except those in this
 * app's own package. onCreate calls createAdapter, which fills a parallel icon list and label list
 * for the adapter and the activities field used on click. A click launches the chosen activity,
 * dismisses the dialog and reports the position. Back reports -1.
 */
package unnamed;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.selravio.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class WallpaperDialog extends Dialog implements AdapterView.OnItemClickListener {

    private Context context;
    /**
     * Parallel to the adapter's icons and labels: index i in all three lists refers to the same
     * activity. The list is cleared each time createAdapter runs.
     */
    private ArrayList<ActivityInfo> activities = new ArrayList<ActivityInfo>();

    public void setOnWallpaperSelectedListener(OnWallpaperSelectedListener listener) {
        this.listener = listener;
    }

    private OnWallpaperSelectedListener listener;

    public interface OnWallpaperSelectedListener {
        void onSelectedItem(int index);
    }

    public WallpaperDialog(Context context) {
        super(context, R.style.ShowDialogStyle);

        // The application context is used for the package manager, inflation and startActivity.
        // This is why the launch intent needs FLAG_ACTIVITY_NEW_TASK.
        Context context1 = context.getApplicationContext();


        this.context = context1;

        setContentView(R.layout.g_select_wallpaper_dialog);
        super.setCanceledOnTouchOutside(true);
    }

    public WallpaperAdapter createAdapter() {
        Context context = this.context;
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
        // Flags 0 means every activity that matches the intent is returned.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        ArrayList<Drawable> iconList = new ArrayList<Drawable>();
        ArrayList<String> nameList = new ArrayList<String>();
        activities.clear();
        for (ResolveInfo resolveInfo : list) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            // Skip this launcher's own wallpaper picker
            if (activityInfo!=null) {
                if (!"app.selravio.launcher".equals(activityInfo.packageName)) {
                    Drawable icon = resolveInfo.loadIcon(pm);
                    // Holds the activity's display label, not its package name.
                    String pkgName = resolveInfo.loadLabel(pm).toString();
                    iconList.add(icon);
                    nameList.add(pkgName);
                    activities.add(activityInfo);
                }
            }

        }

        return new WallpaperAdapter(context, iconList, nameList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridView gridView = (GridView) findViewById(R.id.content);
        WallpaperAdapter adapter = createAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void show() {
        // Only calls the Dialog implementation.
        super.show();
    }

    @Override
    public void onBackPressed() {
        // The default back handling closes the dialog, then the listener is told -1, meaning
        // nothing was chosen.
        super.onBackPressed();
        if (listener != null) {
            listener.onSelectedItem(-1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
        ActivityInfo activityInfo = activities.get(position);
        // Targets the exact activity by its package name and class name, so no chooser appears.
        intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
        // Required because the start comes from the application context, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        dismiss();
        if (listener != null) {
            // Position matches an index in activities because the adapter was built from the same
            // loop.
            listener.onSelectedItem(position);
        }
    }

    public static class WallpaperAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<Drawable> icons;
        private ArrayList<String> labels;

        public WallpaperAdapter(Context context, ArrayList<Drawable> icons, ArrayList<String> labels) {

            inflater = LayoutInflater.from(context);
            this.icons = icons;
            this.labels = labels;
        }

        @Override
        public int getCount() {
            // The count comes from the icons list, which createAdapter keeps the same length as
            // the labels.
            return icons.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns null and getItemId returns 0 for every row; rows are identified by their
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // Inflates against the grid with attachToRoot set to false, so the item keeps its
                // layout params from XML.
                convertView = inflater.inflate(R.layout.select_wallpaper_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.nameView = (TextView)convertView.findViewById(R.id.name);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            viewHolder.iconView.setImageDrawable(icons.get(position));
            viewHolder.nameView.setText(labels.get(position));

            return convertView;
        }
        class ViewHolder {
            ImageView iconView;
            TextView nameView;
        }
    }
}
