/*
 * Binds icon-pack entries into grid cells for a bucketed grid, each showing a preview image, a new
 * sign and a name. The preview URL is built once from the post id and the item's cin, then cached
 * on the item. Clicks are forwarded to the listener held by GridAdapter.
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

public class IconpackGridAdapter extends GridAdapter {

    public IconpackGridAdapter(Activity ctx, List<IThemeAdInfo> data, Integer bucketSize,
                               int postId) {
        super(ctx, data, bucketSize, postId);
    }

    @Override
    protected void init() {

    }

    @Override
    protected View getBucketElement(int position, IThemeAdInfo obj, View convertView) {
        IconPackHolder holder;
        if (convertView == null) {
            convertView = View.inflate(ctx, R.layout.iconpack_item, null);
            holder = new IconPackHolder();
            holder.preview = (ImageView) convertView.findViewById(R.id.preview_img);
            holder.sign = (ImageView) convertView.findViewById(R.id.sign);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.selected_sign = (ImageView) convertView.findViewById(R.id.selected_sign);
            convertView.setTag(holder);
        } else {
            holder = (IconPackHolder) convertView.getTag();
        }
        // Every item given to this adapter must be a ThemeObj.ThemeData, or this cast throws
        // ClassCastException.
        final ThemeObj.ThemeData data = (ThemeObj.ThemeData) obj;
        if (data.isNew()) {
            holder.sign.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the sign still takes its space in the cell.
            holder.sign.setVisibility(View.INVISIBLE);
        }

        String pkg = data.n;
        // The selected marker is hidden on every bind here.
        holder.selected_sign.setVisibility(View.INVISIBLE);

        // With cin null no load starts, and the preview is cleared.
        if (data.cin != null) {
            String img = data.baseUrl;
            if (TextUtils.isEmpty(img)) {
                // The URL is built once and written back to the item, so later binds reuse
                // data.baseUrl. With prefix P and cin "x.png" it becomes "Px.png".
                data.baseUrl = URLBuilder.buildImgURL(postid) + data.cin;
                img = data.baseUrl;
            }
            Picasso.with(getContext()).load(img).into(holder.preview);
        } else {
            // Cancelling keeps a load started for this view's earlier item from arriving after the
            // image is cleared.
            Picasso.with(getContext()).cancelRequest(holder.preview);
            holder.preview.setImageDrawable(null);
        }

        holder.name.setText(data.d);

        // A new listener is set on each bind so it captures this item. With no listener
        // registered, the click is ignored.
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

    class IconPackHolder {
        ImageView preview, sign, selected_sign;
        TextView name;
    }
}
