/*
 * Lists the icon packs a DIY theme can use: the launcher's own entry first, then each "diy_"
 * folder under the external theme directory whose files are extracted and whose appfilter file
 * exists, stored without the prefix. The list is built in onCreate before setContentView, so
 * onContentChanged can bind the adapter and check the pack named by using_iconpack. A tap returns
 * the name at that position and finishes.
 */
package app.selravio.launcher.widgetdiy.iconpack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.widgetdiy.layout.TitleLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FileCacheUtils;
import unnamed.IconPackDrawables;

/**
 * Picks the icon pack of a DIY theme: the launcher's own icons, or a pack extracted for DIY themes
 * (a "diy_" folder of the theme directory holding an appfilter.xml). The pack in use
 * ("using_iconpack") is marked; the choice goes back as "extra_iconpack_name", without the "diy_"
 * prefix.
 */
public class IconpackActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Marks the built-in entry: shown with the default label, returned as this string when picked.
     */
    static final String BUILT_IN = "app.selravio.launcher";

    private List<String> packs = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packs.add(BUILT_IN);
        // listFiles gives null when the directory is missing or unreadable, leaving only the
        // built-in entry.
        File[] folders = new File(Environment.getExternalStorageDirectory(), "cobolauncher/theme").listFiles();
        if (folders != null) {
            for (File folder : folders) {
                String name = folder.getName();
                // The checks get the full folder name with its prefix; only the stored name drops
                // it.
                if (name.startsWith("diy_") && IconPackDrawables.hasExtractedFiles(name)
                        && new File(FileCacheUtils.getAppFilterPath(name)).exists()) {
                    packs.add(name.substring("diy_".length()));
                }
            }
        }
        setContentView(R.layout.activity_diy_iconpack);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ((TitleLayout) findViewById(R.id.tl_title)).setTitleText(R.string.diy_iconpack);
        ListView list = (ListView) findViewById(R.id.lst_iconpack);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new PackAdapter());
        list.setOnItemClickListener(this);
        // using_iconpack must match an entry as stored, the built-in string or a name without
        // "diy_"; null or no match checks nothing.
        int using = packs.indexOf(getIntent().getStringExtra("using_iconpack"));
        if (using >= 0) {
            list.setItemChecked(using, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // Tapping the pack already checked still returns it.
        data.putExtra("extra_iconpack_name", packs.get(position));
        setResult(RESULT_OK, data);
        finish();
    }

    class PackAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return packs.size();
        }

        @Override
        public Object getItem(int position) {
            return packs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(IconpackActivity.this).inflate(R.layout.item_diy_iconpack, parent, false);
            }
            String pack = packs.get(position);
            ((TextView) convertView).setText(BUILT_IN.equals(pack) ? getString(R.string.diy_iconpack_default) : pack);
            return convertView;
        }
    }
}
