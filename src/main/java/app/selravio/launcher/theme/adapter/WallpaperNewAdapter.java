/*
 * Shows wallpaper previews as BucketListAdapter elements and passes taps to an optional callback.
 * getBucketElement expects every element to be a WallpaperObj.WallpaperData. It builds a preview
 * URL from that element's img field through URLBuilder, loads it with Picasso and hides the ad
 * mark each time. setScrollState stores the list's scroll state and redraws the list once
 * scrolling stops.
 */
package app.selravio.launcher.theme.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.WallpaperObj;
import app.selravio.launcher.theme.apk.BucketListAdapter;
import app.selravio.launcher.theme.bean.IThemeAdInfo;
import app.selravio.launcher.theme.request.URLBuilder;

import java.util.List;

import com.squareup.picasso.Picasso;

public class WallpaperNewAdapter extends BucketListAdapter<IThemeAdInfo> {
    public static final int TYPE_BATMOBI_AD = 0;
    public static final int TYPE_THEME_AD = 1;
    private static final String TAG = GridAdapter.class.getSimpleName();
    // 滑动状态 SCROLL_STATE_IDLE为静止
    protected int mScrollState;

    // 回调对象
    protected ItemOnClickListener mItemOnClickListener;
    protected int postid;

    public void setCallback(ItemOnClickListener l) {
        mItemOnClickListener = l;
    }

    /**
     * Only a change to idle triggers notifyDataSetChanged; other states are just stored.
     */
    public void setScrollState(int state) {
        mScrollState = state;
        if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            notifyDataSetChanged();
        }
    }

    /**
     * positionType is kept in postid, and the other arguments go unchanged to BucketListAdapter.
     */
    public WallpaperNewAdapter(Activity context, List<IThemeAdInfo> arg1, Integer listElementsTemplateId,
            int positionType) {
        super(context, arg1, listElementsTemplateId);
        this.postid = positionType;
    }

    @Override
    public Rect getBucketPadding() {
        int h = (int) ctx.getResources().getDimension(R.dimen.apk_theme_horizontal_spacing);
        int v = (int) ctx.getResources().getDimension(R.dimen.apk_theme_v_spacing);
        return new Rect(h, v, h, v);
    }

    @Override
    protected View getBucketElement(final int pos, final IThemeAdInfo currentElement, View convertView) {
        ThemeViewHolder holder;
        // A new view gets its holder filled once; a recycled one reuses it and only updates pos to
        // the element now bound.
        if (null == convertView) {
            convertView = View.inflate(ctx, R.layout.apk_theme_item, null);
            holder = new ThemeViewHolder();
            holder.preview = (ImageView) convertView.findViewById(R.id.preview_img);
            holder.sign = (ImageView) convertView.findViewById(R.id.sign);
            holder.paidSign = (ImageView) convertView.findViewById(R.id.paid_sign);
            holder.adMark = (TextView) convertView.findViewById(R.id.tv_ad_mark);
            holder.pos = pos;
            convertView.setTag(holder);
        } else {
            holder = (ThemeViewHolder) convertView.getTag();
            holder.pos = pos;
        }

        String imgUrl;
        // Throws ClassCastException if an element is any other IThemeAdInfo implementation.
        WallpaperObj.WallpaperData data = (WallpaperObj.WallpaperData) currentElement;
        imgUrl = URLBuilder.buildWallpaperURL(501, data.img);
        // Hidden on every bind, so after binding the ad mark is never shown, whether the view is
        // new or recycled.
        holder.adMark.setVisibility(View.GONE);

        // Rebound each time, so the click reports currentElement, the item the recycled view now
        // shows; taps are ignored while no callback is set.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(v, currentElement);
                }
            }
        });
        Picasso.with(getContext()).load(imgUrl).into(holder.preview);
        return convertView;
    }

    class ThemeViewHolder {
        ImageView preview;
        int pos;
        TextView adMark;
        ImageView sign;
        ImageView paidSign;

        private ThemeViewHolder() {}
    }

    public interface ItemOnClickListener {
        void onItemClick(View view, IThemeAdInfo theme);
    }
}
