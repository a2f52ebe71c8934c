/*
 * Groups the wrapped adapter's positions into rows when it is built and on each change it reports.
 * Each row is then drawn as a horizontal layout of vertical column layouts, sized from the grid's
 * column count and spacing. buildRows fills mRows, which getCount, getItem and getView read. A
 * click on an entry view goes to the grid with that entry's position in the wrapped adapter, not
 * the row's position.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import app.selravio.launcher.theme.CategoryAsymmetricItem;
import app.selravio.launcher.view.asymmetricgridview.AsymmetricGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns an adapter of CategoryAsymmetricItem entries into rows for an AsymmetricGridView. A row
 * is as tall as its first entry; entries follow to its right, stacked in columns while they fit
 * its height, until the row is as wide as the grid. Entries with a zero span are left out. The
 * rows follow the wrapped adapter's changes.
 */
public class GridAdapterWrapper extends BaseAdapter {

    private final Context mContext;
    private final AsymmetricGridView mListView;
    private final ListAdapter mAdapter;
    /** rows, each a list of columns, each a list of entry positions */
    private final List<List<List<Integer>>> mRows = new ArrayList<List<List<Integer>>>();

    public GridAdapterWrapper(Context context, AsymmetricGridView listView, ListAdapter adapter) {
        mContext = context;
        mListView = listView;
        mAdapter = adapter;
        // The observer is registered before the first build, so every later change rebuilds mRows.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Rows are rebuilt before this adapter notifies its own observers, so the grid
                // reads the new row count.
                buildRows();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                buildRows();
                notifyDataSetInvalidated();
            }
        });
        buildRows();
    }

    /**
     * Items that are not CategoryAsymmetricItem count as one cell wide and one cell tall.
     */
    private int columnSpan(int position) {
        Object item = mAdapter.getItem(position);
        return item instanceof CategoryAsymmetricItem ? ((CategoryAsymmetricItem) item).getColumnSpan() : 1;
    }

    private int rowSpan(int position) {
        Object item = mAdapter.getItem(position);
        return item instanceof CategoryAsymmetricItem ? ((CategoryAsymmetricItem) item).getRowSpan() : 1;
    }

    /**
     * Example with 4 columns and entries A 2x2, B 1x1, C 1x1, D 2x1: A opens a row of height 2, B
     * starts a new column at width 3, and C stacks under B (1+1 fits in 2). D needs width 3+2,
     * which exceeds 4, so it opens a new row; the rows are [[A],[B,C]] and [[D]].
     */
    private void buildRows() {
        mRows.clear();
        int columns = mListView.getRequestedColumnCount();
        List<List<Integer>> row = null;
        int rowHeight = 0;
        int rowWidth = 0;
        int columnWidth = 0;
        int columnHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Spans wider than the grid are capped at the column count, so each entry fits in one
            // row.
            int width = Math.min(columnSpan(i), columns);
            int height = rowSpan(i);
            if (width <= 0 || height <= 0) {
                continue;
            }
            List<Integer> column = row == null ? null : row.get(row.size() - 1);
            // Only the row's last column can take another entry, and only when that entry has the
            // same width and the column stays within the row height.
            if (column != null && width == columnWidth && columnHeight + height <= rowHeight) {
                column.add(i);
                columnHeight += height;
                continue;
            }
            // An entry taller than the current row starts a new row even when width remains.
            if (row == null || rowWidth + width > columns || height > rowHeight) {
                row = new ArrayList<List<Integer>>();
                mRows.add(row);
                rowHeight = height;
                rowWidth = 0;
            }
            column = new ArrayList<Integer>();
            column.add(i);
            row.add(column);
            rowWidth += width;
            columnWidth = width;
            columnHeight = height;
        }
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Before layout the grid may have no width yet, so the screen width is used instead.
        int gridWidth = mListView.getWidth() - mListView.getPaddingLeft() - mListView.getPaddingRight();
        if (gridWidth <= 0) {
            gridWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        }
        int columns = mListView.getRequestedColumnCount();
        int spacing = mListView.getRequestedHorizontalSpacing();
        // Example: width 1000, 4 columns and spacing 8 give a unit of (1000-24)/4 = 244, so a
        // 2-wide entry is 244*2+8 = 496 pixels. The Math.max keeps the unit at least 1.
        int unit = Math.max(1, (gridWidth - spacing * (columns - 1)) / columns);

        LinearLayout rowLayout = new LinearLayout(mContext);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        for (List<Integer> column : mRows.get(position)) {
            LinearLayout columnLayout = new LinearLayout(mContext);
            columnLayout.setOrientation(LinearLayout.VERTICAL);
            for (final int index : column) {
                int width = Math.min(columnSpan(index), columns);
                // No convertView is passed, so the wrapped adapter creates a new entry view on
                // every call.
                View child = mAdapter.getView(index, null, columnLayout);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        unit * width + spacing * (width - 1),
                        unit * rowSpan(index) + spacing * (rowSpan(index) - 1));
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListView.fireOnItemClick(v, index);
                    }
                });
                columnLayout.addView(child, params);
            }
            LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Spacing goes only between columns, never before the first one.
            if (rowLayout.getChildCount() > 0) {
                columnParams.leftMargin = spacing;
            }
            rowLayout.addView(columnLayout, columnParams);
        }
        return rowLayout;
    }
}
