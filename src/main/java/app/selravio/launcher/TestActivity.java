/*
 * Test screen whose buttons open sample UI: a two-button custom dialog, a progress dialog driven
 * from a worker thread, and a text listing of the LauncherModel categories.
 */
package app.selravio.launcher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.selravio.launcher.datamode.LauncherModel;

import java.util.List;

import unnamed.CustomDialog;
import unnamed.Logger;
import unnamed.ProgressDialog2;

public class TestActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }

    @Override
    public void onContentChanged() {
        // The listeners are attached here because onContentChanged runs after setContentView has
        // inflated the layout, so the buttons can be found.
        super.onContentChanged();
        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                CustomDialog dialog1 = new CustomDialog(this);
                dialog1.setTitle("Wanna send this Style to Lumen Studio?");
                dialog1.setMessage("Your Style will be surely recommended to 5,000,000 users all around the world!");
                // Both buttons are given a null listener, so each one only closes the dialog,
                // assuming CustomDialog dismisses on click.
                dialog1.setNegativeButton("Nope", null);
                dialog1.setPositiveButton("Okay", null);
                dialog1.show();
                break;
            case R.id.button2:
                final ProgressDialog2 progressDialog = new ProgressDialog2(this);
                progressDialog.setProgressFormat("共%2$dKB，已上传%1$dKB，%3$s");
                progressDialog.show();
                new Thread() {
                    @Override
                    public void run() {
                        // Steps from 0 to 100 inclusive, 50 ms apart, about 5 s in all;
                        // updateProgress is called from this worker thread rather than the main
                        // thread.
                        for (int i = 0; i <= 100; i++) {
                            progressDialog.updateProgress(i);
                            try {
                                sleep(50);
                            } catch (InterruptedException e) {
                                Logger.logError("TestActivity", null, e);
                            }
                        }
                    }
                }.start();
                break;
            case R.id.button3:
            	List<String> categorys = LauncherModel.getCategories(this);
            	StringBuilder builder = new StringBuilder();
            	for (String category: categorys) {
            		// Each category goes on its own line of the result view; an empty list leaves
            		// the view blank.
            		builder.append(category).append('\n');
            	}
            	TextView tv = (TextView) findViewById(R.id.test_result_tv);
            	tv.setText(builder.toString());
                break;
        }
    }
}
