/*
 * Shows one fragment chosen by the launching Intent: "title" sets the title, "class" gives the
 * fragment class and the optional "bundle" carries its arguments. onCreate and onNewIntent both
 * route to showFragment, which builds the fragment through the class's static newInstance factory
 * by reflection and swaps it into the content container. setContentView triggers onContentChanged,
 * which finds the title bar before setTitle reaches onTitleChanged.
 */
package app.selravio.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import app.selravio.launcher.widgetdiy.layout.TitleLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.support.v4.app.FragmentTransaction;

/**
 *
 * A activity that display the Fragment given by Intent parameters;
 */
public class FragmentWrapperActivity extends FragmentActivity {

    protected final String className = getClass().getName();
    protected TitleLayout titleLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_wrapper);
        showFragment(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showFragment(intent);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        titleLayout = (TitleLayout) findViewById(R.id.lyt_title);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        titleLayout.setTitleText(title);
        // A null or empty title hides the title bar.
        titleLayout.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    protected void showFragment(Intent intent) {
        // get the title of the Fragment for this Activity
        String title = intent.getStringExtra("title");
        setTitle(title);

        // get the Fragment Class needs to be displayed
        Class<?> clazz = (Class<?>) intent.getSerializableExtra("class");
        Bundle bundle = intent.getBundleExtra("bundle"); // get the bundle parameters from intent

        try {
            Method newInstanceBundle = null;
            Method newInstance = null;

            try {
                // getDeclaredMethod sees only methods declared on that class itself; a missing
                // factory leaves the variable null.
                newInstanceBundle = clazz.getDeclaredMethod("newInstance", Bundle.class);
            } catch (NoSuchMethodException e) {}

            try {
                newInstance = clazz.getDeclaredMethod("newInstance");
            } catch (NoSuchMethodException e) {}

            Fragment fragment;
            // The bundle factory is used only when both it and a bundle exist. Example: a class
            // with only newInstance(Bundle), launched without a bundle, reaches the unchecked
            // UnsupportedOperationException, which the catch clauses below do not handle.
            if (newInstanceBundle != null && bundle != null) {
                fragment = (Fragment) newInstanceBundle.invoke(clazz, bundle);

            } else if (newInstance != null) {
                fragment = (Fragment)newInstance.invoke(clazz);

            } else {
                throw new UnsupportedOperationException(
                        "No newInstance(Bundle) or newInstance() found in" + clazz.getName());
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.lyt_content, fragment);
            // replace removes whatever fragment is already in the container, so a new Intent swaps
            // the content instead of stacking it.
            ft.commit();

        } catch (InvocationTargetException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
