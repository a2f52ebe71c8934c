package app.selravio.launcher.widgetdiy;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import app.selravio.launcher.R;

import unnamed.AssortFragment;

/**
 * The DIY themes that go with a picked picture (AssortFragment): the picture comes as the intent's
 * data, its main colour as "major_color".
 */
public class AssortActivity extends FragmentActivity {

    static final String ASSORT_URL = "http://s2.themes.example/launcher_mgr/online_interface/diyAllTheme/allDIyTheme.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_host, AssortFragment.newInstanceWithArgs(ASSORT_URL,
                            String.valueOf(getIntent().getData()), getIntent().getIntExtra("major_color", 0)))
                    .commit();
        }
    }
}
