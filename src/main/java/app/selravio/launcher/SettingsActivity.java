package app.selravio.launcher;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.selravio.launcher.drawer.HidenPasswordSettingActivity;

/**
 * The launcher's own settings screen (home menu, locker guide's back): one entry per settings
 * screen of the app.
 */
public class SettingsActivity extends ListActivity {

    private static final Class<?>[] SCREENS = {
            app.selravio.launcher.locker.SettingsActivity.class,
            app.selravio.launcher.applocker.SettingsActivity.class,
            HidenPasswordSettingActivity.class,
            app.selravio.launcher.theme.weather.SettingsActivity.class,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.launcher_settings_entries)));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, SCREENS[position]);
        if (SCREENS[position] == app.selravio.launcher.applocker.SettingsActivity.class) {
            // the app locker sets its password first when none is saved, else asks for it
            intent.putExtra("password_purpose", 1);
        }
        startActivity(intent);
    }
}
