/*
 * Hosts one of two selection screens in the same container, chosen by a mode tag in the launching
 * intent. The app mode picks up to a given number of apps; the folder mode picks apps and also
 * takes a title. The static starters put the mode and limit into the intent and start the activity
 * for a result. readArguments builds the matching fragment before onCreate decides whether to add
 * it. On OK the selection is handed back through the SearchHolder singleton, not through the
 * result intent, so a caller reads it from there after RESULT_OK.
 */
package app.selravio.launcher.dropzone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import app.selravio.launcher.R;

import unnamed.AppSelectFragment;
import unnamed.FolderNameFragment;
import unnamed.MaxSelectFragment;
import unnamed.SearchHolder;

/**
 * 
 * 添加应用到文件夹或添加项目到主屏
 * 
 */
public class AddFolderOrAppsActivity extends FragmentActivity {

    /**
     * Intent extra keys. The mode value is one of the two TAG_ constants, which also serve as the
     * fragment's tag in the fragment manager.
     */
    private static final String ARGS_TAG = ":args_tag";    
    private static final String ARGS_MAXNUM = ":args_maxnum";
    private int maxNum;
    
    private static final String TAG_APPS = "tag_apps";
    private static final String TAG_FOLDER = "tag_folder";
    
    private AppSelectFragment content;
    private String tag;

    /**
     * Uses request code 15, so the caller can tell an apps-picker result from a folder-picker
     * result (16) in onActivityResult.
     */
    public static void startAppsPicker(Activity activity, int maxNum) {
        Intent intent = new Intent(activity, AddFolderOrAppsActivity.class);
        intent.putExtra(ARGS_MAXNUM, maxNum);
        intent.putExtra(ARGS_TAG, TAG_APPS);
        activity.startActivityForResult(intent, 15);       
    }
    
    /**
     * No limit extra is written here, so readArguments reads the default -1 for maxNum in folder
     * mode.
     */
    public static void startFolderPicker(Activity activity) {
        Intent intent = new Intent(activity, AddFolderOrAppsActivity.class);
        intent.putExtra(ARGS_TAG, TAG_FOLDER);
        activity.startActivityForResult(intent, 16);       
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_list);
        
        readArguments();

        // After a recreation the fragment manager already holds the fragment under the same tag.
        // Reusing it keeps its selection and avoids adding a second copy; the fresh fragment built
        // by readArguments is then dropped.
        AppSelectFragment restored = savedInstanceState == null ? null
                : (AppSelectFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (restored != null) {
            content = restored;
        } else {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, content, tag)
                    .commit();  
        }
    }    

    /**
     * When the mode extra matches neither tag, content is left unset.
     */
    private void readArguments() {
        Intent data = getIntent();
        maxNum = data.getIntExtra(ARGS_MAXNUM, -1);         
        tag = data.getStringExtra(ARGS_TAG);

        if (TAG_APPS.equals(tag)) {
            content = MaxSelectFragment.newInstance(maxNum);
        } else if (TAG_FOLDER.equals(tag)) {
            content = new FolderNameFragment();
        }        
    }
    
    public void onClickBack(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onClickOk(View v) {
        // Folder mode needs at least two apps. For example, one selected app shows the toast and
        // keeps the screen open with no result set.
        if (content instanceof FolderNameFragment) {
            if (content.getSelectedApps().size() < 2) {
                Toast.makeText(this, getString(R.string.select_more), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        SearchHolder.getInstance().setItems(content.getSelectedApps());
        // Only folder mode has a title. It travels back as the SearchHolder keyword next to the
        // selected items.
        if (content instanceof FolderNameFragment) {
            SearchHolder.getInstance().setKeyword(((FolderNameFragment) content).getTitleText());            
        }
        setResult(RESULT_OK);
        finish();
    }

    public void onClickCancel(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
