/*
 * Groups a flat list into rows of bucketSize for a ListView. getCount rounds the element count up
 * to whole rows. getView builds or reuses a horizontal LinearLayout of bucketSize equal-weight
 * slots and fills slot i of row p with element p*bucketSize+i through the subclass's
 * getBucketElement. Slots past the end of the list are made invisible so the row keeps its column
 * widths. addAll and clear change the shared list and then notify, and any call to
 * notifyDataSetChanged turns automatic notification back on.
 */
package app.selravio.launcher.theme.apk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import app.selravio.launcher.R;

import java.util.Collection;
import java.util.List;

/**
 * Shows a list as rows ("buckets") of bucketSize elements for a ListView; the last row may be
 * shorter. Like an ArrayAdapter it works on the list it was given (changes to that list show
 * after notifyDataSetChanged), and add/clear notify unless setNotifyOnChange(false).
 * Subclasses make each element's view; getBucketPadding pads every element.
 */
public abstract class BucketListAdapter<T> extends BaseAdapter {

    protected Activity ctx;
    protected List<T> elements;
    protected Integer bucketSize;
    /**
     * Stays false only until the next notifyDataSetChanged, so setNotifyOnChange(false) lets a
     * batch of addAll and clear calls skip redraws until the caller notifies once.
     */
    private boolean mNotifyOnChange = true;

    public BucketListAdapter(Activity ctx, List<T> elements, Integer bucketSize) {
        this.ctx = ctx;
        this.elements = elements;
        this.bucketSize = bucketSize;
    }

    public Context getContext() {
        return ctx;
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    public void addAll(Collection<? extends T> items) {
        // A null collection adds nothing but still triggers a notification.
        if (items != null) {
            elements.addAll(items);
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        elements.clear();
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Resets after every notification, including ones the caller makes directly.
        mNotifyOnChange = true;
    }

    public Rect getBucketPadding() {
        return new Rect(0, 0, 0, 0);
    }

    @Override
    public int getCount() {
        if (elements == null) {
            return 0;
        }
        // Ceiling division: 7 elements with bucketSize 3 gives (7+2)/3 = 3 rows, and the last row
        // holds one element; an empty list gives 0.
        return (elements.size() + bucketSize - 1) / bucketSize;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's first element, e.g. row 2 with bucketSize 3 gives element 6.
        return elements.get(position * bucketSize);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView instanceof LinearLayout
                && ((LinearLayout) convertView).getChildCount() == bucketSize) {
            row = (LinearLayout) convertView;
        } else {
            row = new LinearLayout(ctx);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < bucketSize; i++) {
                // Width 0 with weight 1 makes every slot take an equal share of the row.
                row.addView(new View(ctx), new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            }
        }
        // Fetched once per row and applied to each filled slot.
        Rect padding = getBucketPadding();
        for (int i = 0; i < bucketSize; i++) {
            int index = position * bucketSize + i;
            View old = row.getChildAt(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            if (index < elements.size()) {
                // Only a view already tagged as a bucket element is offered for reuse, so untagged
                // placeholders give the subclass null and it makes a new view.
                View reuse = old.getTag(R.id.bucket_element) != null ? old : null;
                View element = getBucketElement(index, elements.get(index), reuse);
                element.setTag(R.id.bucket_element, Boolean.TRUE);
                // Made visible again because this slot may have been hidden while the row showed a
                // shorter last bucket.
                element.setVisibility(View.VISIBLE);
                element.setPadding(padding.left, padding.top, padding.right, padding.bottom);
                // The view is swapped only when the subclass returned a different view; a reused
                // view stays in its slot.
                if (element != old) {
                    row.removeViewAt(i);
                    row.addView(element, i, params);
                }
            } else {
                // an empty slot keeps the other elements at their width
                old.setVisibility(View.INVISIBLE);
            }
        }
        return row;
    }

    protected abstract View getBucketElement(int position, T element, View convertView);
}
