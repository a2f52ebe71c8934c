/*
 * Shows wallpaper thumbnails as elements inside BucketListAdapter buckets and passes taps to an
 * optional listener. getBucketElement inflates or reuses an element view, loads the item's thumb
 * URL into it and attaches a click handler bound to that item. getBucketPadding supplies the
 * spacing around each bucket from dimension resources.
 */
package app.selravio.launcher.theme.adapter;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.apk.BucketListAdapter;
import app.selravio.launcher.theme.bean.WallpaperImage;

import java.util.List;

import com.squareup.picasso.Picasso;

public class WallpaperListAdapter extends BucketListAdapter<WallpaperImage> {
    private OnItemClickListener onItemClickListener;
    private LayoutInflater mLayoutInflater;

    public WallpaperListAdapter(Activity context, List<WallpaperImage> listElements, Integer bucketSize) {
        super(context, listElements, bucketSize);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    protected View getBucketElement(int pos, final WallpaperImage item, View convertView) {
        ViewHolder holder;
        if (null == convertView) {
            // Inflated without a parent, so layout params on the root of the item layout are not
            // applied.
            convertView = mLayoutInflater.inflate(R.layout.item_wallpaper_list, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Picasso.with(getContext()).load(item.thb).into(holder.imgCover);
        // A fresh listener is set on every bind, so a recycled view reports the item it now shows
        // and not the one it was built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(v, item);
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, WallpaperImage item);
    }

    @Override
    public Rect getBucketPadding() {
        // getDimension returns pixels as a float, and the cast drops the fraction, e.g. 7.5
        // becomes 7.
        int h = (int) ctx.getResources().getDimension(R.dimen.apk_theme_horizontal_spacing);
        int v = (int) ctx.getResources().getDimension(R.dimen.apk_theme_v_spacing);
        return new Rect(h, v, h, v);
    }

    static class ViewHolder {
        private ImageView imgCover;

        public ViewHolder(View view) {
            imgCover = (ImageView) view.findViewById(R.id.img_cover);
        }
    }
}
