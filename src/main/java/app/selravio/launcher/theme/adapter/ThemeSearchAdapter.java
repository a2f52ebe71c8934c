/*
 * Binds theme search results, given directly as ThemeObj.ThemeData, into a bucketed grid. Each
 * cell reuses the theme item layout but binds only its preview. The preview URL is built from the
 * post id and the item's cin the first time and cached on the item. Clicks go to an optional
 * listener, and padding and scroll handling match GridAdapter's.
 */
package app.selravio.launcher.theme.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.ThemeObj;
import app.selravio.launcher.theme.apk.BucketListAdapter;
import app.selravio.launcher.theme.request.URLBuilder;
import app.selravio.launcher.theme.ui.ThemeItemOnClickListener;

import java.util.List;

import com.squareup.picasso.Picasso;
import unnamed.Logger;

public class ThemeSearchAdapter extends BucketListAdapter<ThemeObj.ThemeData> {

    private static final String TAG = "ThemeSearchAdapter";

    /**
     * Written and checked only by setScrollState.
     */
    private int mScrollState;
    private ThemeItemOnClickListener mThemeItemOnClickListener;
    private int mPostId;

    public ThemeSearchAdapter(Activity ctx, List<ThemeObj.ThemeData> data, Integer bucketSize,
                              int postId) {
        super(ctx, data, bucketSize);
        mPostId = postId;
    }

    @Override
    protected View getBucketElement(int position, final ThemeObj.ThemeData data, View convertView) {
        ThemeViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(ctx, R.layout.apk_theme_item, null);
            holder = new ThemeViewHolder();
            holder.preview = (ImageView) convertView.findViewById(R.id.preview_img);
            convertView.setTag(holder);
        } else {
            holder = (ThemeViewHolder) convertView.getTag();
        }


        if (TextUtils.isEmpty(data.baseUrl)) {
            // Written back so later binds reuse it, and each URL is logged under this adapter's
            // tag before loading.
            data.baseUrl = URLBuilder.buildImgURL(mPostId) + data.cin;
        }
        Logger.logTagged(TAG, data.baseUrl);
        // Picasso replaces any pending load for the recycled ImageView, so the cell ends with this
        // item's image.
        Picasso.with(getContext()).load(data.baseUrl).into(holder.preview);


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener comes from setCallback after construction. While it is null, clicks
                // are ignored.
                if (mThemeItemOnClickListener != null) {
                    mThemeItemOnClickListener.onItemClick(v, data);
                }
            }
        });
        return convertView;
    }

    public void setCallback(ThemeItemOnClickListener themeItemOnClickListener) {
        mThemeItemOnClickListener = themeItemOnClickListener;
    }

    public void setScrollState(int state) {
        mScrollState = state;
        // A state of 0, the value of AbsListView's idle scroll state, triggers a redraw; other
        // states are only stored.
        if (mScrollState == 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * 获取padding
     */
    @Override
    public Rect getBucketPadding() {
        // Horizontal spacing goes left and right and the v spacing top and bottom, each truncated
        // to whole pixels by the int cast.
        int left = (int) ctx.getResources().getDimension(R.dimen.apk_theme_horizontal_spacing);
        int right = (int) ctx.getResources().getDimension(R.dimen.apk_theme_v_spacing);
        return new Rect(left, right, left, right);
    }

    class ThemeViewHolder {
        ImageView preview;
    }
}
