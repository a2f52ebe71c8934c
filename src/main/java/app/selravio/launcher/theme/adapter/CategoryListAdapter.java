/*
 * Backs a list of theme categories mixed with native ads, each item being a CategoryDataAdObj.
 * setData swaps in a copy of the given items and redraws. getView inflates one shared row layout,
 * caches its views in a ViewHolder, and fills the title and preview image from either the ad or
 * the category data. An ad label in the row is shown only for ad rows, and the holder remembers
 * the bound ad so it can be unregistered when the row is reused.
 */
package app.selravio.launcher.theme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.CategoryObj;
import app.selravio.launcher.theme.bean.CategoryDataAdObj;
import app.selravio.launcher.theme.request.VolleyRequestQueue;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdClickCallback;
import unnamed.AdData;
import unnamed.AdObject;
import unnamed.Analytics;
import unnamed.BitmapUtils;
import com.squareup.picasso.Picasso;

public class CategoryListAdapter extends BaseAdapter {

    private final LayoutInflater layoutInflater;
    private Context mContext;
    private ImageLoader mImageLoader;
    /**
     * Filled only through setData, which copies the given items, so this list is never the
     * caller's list.
     */
    private List<CategoryDataAdObj> mList;

    public CategoryListAdapter(Context context) {
        mContext = context;
        mImageLoader = new ImageLoader(VolleyRequestQueue.getIns(context).getImagesThemeRequestQueue(),
                BitmapUtils.getBitmapCache());
        layoutInflater = LayoutInflater.from(context);
        mList = new ArrayList<>();
    }

    public void setData(List<CategoryDataAdObj> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Must be 0..2 to fit getViewTypeCount. Only 1 is treated as an ad, so 0 and 2 both bind
        // category data.
        return mList.get(position).mType;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            // One layout serves every type, so the tvAd visibility has to be set on every bind
            // rather than once at inflation.
            view = layoutInflater.inflate(R.layout.theme_category_item, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
            holder.tvAd = (TextView) view.findViewById(R.id.tv_ad);
            holder.imgPreview = (ImageView) view.findViewById(R.id.img_preview);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        String title;
        String preview;
        // 1: facebook ad
        if (getItemViewType(position) == 1) {
            AdData nativeAd = mList.get(position).mFaceBookAd;
            // Detaches the view from the ad bound to it earlier, before the holder takes the new
            // ad.
            if (holder.nativeAd != null) {
                holder.nativeAd.unregisterView();
            }
            holder.nativeAd = nativeAd;
            holder.tvAd.setVisibility(View.VISIBLE);
            title = nativeAd.getTitle();
            preview = nativeAd.getCoverImage().getUrl();
            nativeAd.registerViewForInteraction(view);
            nativeAd.setAdClickCallback(new AdClickCallback() {
                @Override
                public void onAdClicked(AdObject adObj) {
                    Analytics.sendScreen("act_theme_category_facebook_ad_click", false);
                }
            });
        } else {
            CategoryObj.CategoryData categoryData = mList.get(position).mCategoryData;
            // Category rows hide the ad label, which an ad row may have made visible.
            holder.tvAd.setVisibility(View.GONE);
            title = categoryData.n;
            preview = categoryData.img_l;
        }
        holder.tvTitle.setText(title);
        // Picasso replaces any pending load for this ImageView, so a reused row shows only the
        // current preview.
        Picasso.with(mContext).load(preview).into(holder.imgPreview);

        return view;
    }

    public class ViewHolder {
        TextView tvTitle;
        TextView tvAd;
        ImageView imgPreview;
        AdData nativeAd;
    }

}
