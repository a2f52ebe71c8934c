package app.selravio.launcher.view.asymmetricgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;

/**
 * A list whose rows (built by GridAdapterWrapper) hold entries of different sizes on a grid of
 * the requested column count. Item clicks report the entry's position in the wrapped adapter.
 */
public class AsymmetricGridView extends ObservableListView {

    private int mRequestedColumnCount = 1;
    private int mRequestedHorizontalSpacing;
    private boolean mDebugging;
    private OnItemClickListener mItemClickListener;

    public AsymmetricGridView(Context context) {
        super(context);
    }

    public AsymmetricGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRequestedColumnCount(int count) {
        mRequestedColumnCount = Math.max(1, count);
    }

    public int getRequestedColumnCount() {
        return mRequestedColumnCount;
    }

    public void setRequestedHorizontalSpacing(int spacing) {
        mRequestedHorizontalSpacing = spacing;
    }

    public int getRequestedHorizontalSpacing() {
        return mRequestedHorizontalSpacing;
    }

    public void setDebugging(boolean debugging) {
        mDebugging = debugging;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /** Called by the row of a clicked entry; position is its index in the wrapped adapter. */
    public void fireOnItemClick(View view, int position) {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(this, view, position, position);
        }
    }
}
