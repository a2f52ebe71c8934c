/*
 * Shared base for theme grids built on BucketListAdapter over IThemeAdInfo items. It holds the
 * post id that subclasses use to build image URLs, an optional item-click listener, the last
 * scroll state, and the padding around each bucket. Subclasses supply init() and their own
 * getBucketElement.
 */
package app.selravio.launcher.theme.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.apk.BucketListAdapter;
import app.selravio.launcher.theme.bean.IThemeAdInfo;
import app.selravio.launcher.theme.ui.ThemeItemOnClickListener;

import java.util.List;

public abstract class GridAdapter extends BucketListAdapter<IThemeAdInfo> {

    private static final String TAG = "GridAdapter";
    protected ThemeItemOnClickListener mThemeItemOnClickListener;

    public GridAdapter(Activity ctx, List<IThemeAdInfo> data, Integer bucketSize, int postId) {
        super(ctx, data, bucketSize);
        // postid is set before init() runs. Subclass field initializers have not run yet at that
        // point, so init() must not rely on them.
        this.postid = postId;

        init();
    }

    abstract protected void init();

    protected int mScrollState;
    protected int postid;

    public void setCallback(ThemeItemOnClickListener themeItemOnClickListener) {
        mThemeItemOnClickListener = themeItemOnClickListener;
    }

    public void setScrollState(int state) {
        mScrollState = state;
        // Only a state of 0, which is the value of AbsListView's idle scroll state, redraws the
        // grid; other values are just stored.
        if (mScrollState == 0) {
            notifyDataSetChanged();
        }
    }

    @Override
    public Rect getBucketPadding() {
        int left = (int) ctx.getResources().getDimension(R.dimen.apk_theme_horizontal_spacing);
        int right = (int) ctx.getResources().getDimension(R.dimen.apk_theme_v_spacing);
        // Rect takes left, top, right, bottom, so horizontal spacing goes on both sides and the v
        // spacing on top and bottom. The int cast cuts each to whole pixels, e.g. 8.6 becomes 8.
        return new Rect(left, right, left, right);
    }

    @Override
    protected View getBucketElement(int position, IThemeAdInfo obj, View convertView) {
        return null;
    }
}
