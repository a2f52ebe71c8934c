/*
 * Hides views from accessibility services and later puts back the values they had before. Each
 * hidden view's earlier importance-for-accessibility value goes into a map keyed by the view.
 * Hiding recurses into children and makes this object the hierarchy listener of every hidden
 * ViewGroup, so children added while active are hidden and removed ones are restored. Which views
 * qualify is decided by shouldHide.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import app.selravio.launcher.drawer.AppsCustomizeTabHost;
import app.selravio.launcher.view.Cling;

import java.util.HashMap;

public class AccessibilityHider implements ViewGroup.OnHierarchyChangeListener {
    /**
     * One entry per hidden view, written by saveAndHide and read then removed by restore.
     */
    private HashMap<View, Integer> savedAccessibility = new HashMap<>();

    /**
     * When true, only views under an AppsCustomizeTabHost qualify for hiding.
     */
    boolean filterTabHost;
    /**
     * While false, the hierarchy callbacks do nothing and deactivate skips restoring.
     */
    boolean active = false;

    /**
     * Overwrites any hierarchy listener a hidden group already had with this object.
     */
    private void saveAndHide(View v) {
        savedAccessibility.put(v, v.getImportantForAccessibility());
        v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        if (!(v instanceof ViewGroup)) {
            return;
        }
        ((ViewGroup) v).setOnHierarchyChangeListener(this);
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View childView = ((ViewGroup) v).getChildAt(i);
            if (shouldHide(childView)) {
                saveAndHide(childView);
            }

        }
    }

    public void deactivate(View v) {
        if (active) {
            restore(v);
        }
        active = false;
    }

    private void restore(View v) {
        v.setImportantForAccessibility(savedAccessibility.get(v));
        savedAccessibility.remove(v);
        if (!(v instanceof ViewGroup)) {
            return;
        }
        // A group that is its own hierarchy listener gets itself back; any other group is left
        // with no listener.
        if (v instanceof  ViewGroup.OnHierarchyChangeListener) {
            ((ViewGroup) v).setOnHierarchyChangeListener((ViewGroup.OnHierarchyChangeListener) v);
        } else {
            ((ViewGroup) v).setOnHierarchyChangeListener(null);
        }
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View childView = ((ViewGroup) v).getChildAt(i);
            if (shouldHide(childView)) {
                restore(childView);
            }
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (active && shouldHide(child)) {
            saveAndHide(child);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        if (active && shouldHide(child)) {
            restore(child);
        }
    }


    /**
     * hasAncestorOfClass also tests the view itself, so a Cling, or anything inside one, is never
     * hidden.
     */
    private boolean shouldHide(View child) {
        return !hasAncestorOfClass(child, Cling.class) && (!filterTabHost || hasAncestorOfClass(child, AppsCustomizeTabHost.class));
    }

    private boolean hasAncestorOfClass(View v, Class clazz) {

        if (v == null) {
            return false;
        }

        // This is an exact class match, so a subclass of clazz does not count.
        if (v.getClass().equals(clazz)) {
            return true;
        }

        if (v.getParent() instanceof ViewGroup) {
            return hasAncestorOfClass((ViewGroup) v.getParent(), clazz);
        }

        return false;
    }
}
