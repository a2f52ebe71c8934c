/*
 * Binds theme entries into grid cells, each showing a preview, a paid sign and a new sign. The
 * preview URL is built from the post id and the item's cin the first time the item is shown, then
 * cached on the item. Every row reports the single type TYPE_THEME, so any recycled cell can serve
 * any item. Clicks go to the listener held by GridAdapter.
 */
package app.selravio.launcher.theme.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.ThemeObj;
import app.selravio.launcher.theme.bean.IThemeAdInfo;
import app.selravio.launcher.theme.request.URLBuilder;

import java.util.List;

import com.squareup.picasso.Picasso;

public class ThemeGridAdapter extends GridAdapter {

    public static final int TYPE_BATMOBI_AD = 0;
    public static final int TYPE_THEME = 1;

    public ThemeGridAdapter(Activity ctx, List<IThemeAdInfo> data, Integer bucketSize,
                            int postId) {
        super(ctx, data, bucketSize, postId);
    }

    @Override
    protected void init() {

    }

    @Override
    protected View getBucketElement(int position, IThemeAdInfo obj, View convertView) {
        ThemeViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(ctx, R.layout.apk_theme_item, null);
            holder = new ThemeViewHolder();
            holder.preview = (ImageView) convertView.findViewById(R.id.preview_img);
            holder.sign = (ImageView) convertView.findViewById(R.id.sign);
            holder.paidSign = (ImageView) convertView.findViewById(R.id.paid_sign);
            holder.adMark = (TextView) convertView.findViewById(R.id.tv_ad_mark);
            holder.pos = position;
            convertView.setTag(holder);
        } else {
            holder = (ThemeViewHolder) convertView.getTag();
            // pos is refreshed on every bind so the holder names the position the cell currently
            // shows.
            holder.pos = position;
        }
        // Every item must be a ThemeObj.ThemeData, or this cast throws ClassCastException.
        final ThemeObj.ThemeData data = (ThemeObj.ThemeData) obj;
        if (TextUtils.isEmpty(data.baseUrl)) {
            // Cached on the item so later binds skip building it: the image prefix for postid
            // followed by cin.
            data.baseUrl = URLBuilder.buildImgURL(postid) + data.cin;
        }
        // The ad mark is hidden for every theme cell.
        holder.adMark.setVisibility(View.GONE);
        Picasso.with(getContext()).load(data.baseUrl).into(holder.preview);

        if (!data.isPaid()) {
            holder.paidSign.setVisibility(View.GONE);
        } else {
            holder.paidSign.setVisibility(View.VISIBLE);
        }

        if (!data.isNew()) {
            holder.sign.setVisibility(View.GONE);
        } else {
            holder.sign.setVisibility(View.VISIBLE);
        }


        // A new listener on each bind captures this item's data. With no listener set, the click
        // is ignored.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mThemeItemOnClickListener != null) {
                    mThemeItemOnClickListener.onItemClick(v, data);
                }
            }
        });

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Two types are declared, so valid view types are 0 and 1, while getItemViewType only ever
        // returns 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_THEME;
    }

    class ThemeViewHolder {
        ImageView preview, sign, paidSign;
        TextView adMark;
        int pos;
    }
}
