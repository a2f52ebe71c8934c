/*
 * Feeds category rows, each a native ad or a wallpaper category, into one shared item layout.
 * setList copies new items into the adapter's list and asks for a redraw. getView reuses the
 * tagged ViewHolder and fills it from the ad or the category according to the item's mType. An ad
 * row registers the whole row view for ad interaction and keeps the ad in its holder, so a later
 * reuse can destroy an ad that has left the list.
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
import app.selravio.launcher.theme.bean.WallpaperCategory;
import app.selravio.launcher.theme.bean.WallpaperCategoryAdObj;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdClickCallback;
import unnamed.AdData;
import unnamed.AdObject;
import unnamed.Analytics;
import com.squareup.picasso.Picasso;

public class WallpaperCategoryAdapter extends BaseAdapter {
	private List<WallpaperCategoryAdObj> mList;
	private LayoutInflater mLayoutInflater;
	private Context mContext;

	public WallpaperCategoryAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
	}

	/**
	 * Replaces the content with a copy of the given items; passing null throws from addAll.
	 */
	public void setList(List<WallpaperCategoryAdObj> list) {
		if (mList == null) {
			mList = new ArrayList<WallpaperCategoryAdObj>();
		}
		mList.clear();
		mList.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * All types share one layout here, but every mType must still be below 3 for the list view's
	 * recycling.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return mList.get(position).mType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.theme_category_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// type 1 is a Facebook ad
		if (mList.get(position).mType == 1) {
			// The recycled row still holds the ad it last showed. Destroy that ad, unless it is
			// still listed, before registering the new one on this view.
			if (holder.nativeAd != null && !isListed(holder.nativeAd)) {
				holder.nativeAd.destroy();
			}
			final AdData mFaceBookAd = mList.get(position).mFaceBookAd;
			// The ad label is set on every bind because the same recycled view may have shown a
			// category before.
			holder.tvAd.setVisibility(View.VISIBLE);
			holder.tvTitle.setText(mFaceBookAd.getTitle());
			Picasso.with(mContext).load(mFaceBookAd.getCoverImage().getUrl()).into(holder.imgPreview);
			mFaceBookAd.registerViewForInteraction(convertView);
			mFaceBookAd.setAdClickCallback(new AdClickCallback() {

				@Override
				public void onAdClicked(AdObject ad) {
					Analytics.sendScreen("act_wallpaper_category_facebook_ad_click", false);
				}
			});
			holder.nativeAd = mFaceBookAd;
		} else {
			final WallpaperCategory mWallpaperCategory = mList.get(position).mWallpaperCategory;
			holder.tvAd.setVisibility(View.GONE);
			holder.tvTitle.setText(mWallpaperCategory.n);
			Picasso.with(mContext).load(mWallpaperCategory.thb_l).into(holder.imgPreview);
		}
		return convertView;
	}

	/**
	 * Reference comparison: an ad counts as listed only if that same object is still in mList.
	 */
	private boolean isListed(AdData ad) {
		for (WallpaperCategoryAdObj obj : mList) {
			if (obj.mFaceBookAd == ad) {
				return true;
			}
		}
		return false;
	}

	static class ViewHolder {
		TextView tvTitle, tvAd;
		ImageView imgPreview;
		AdData nativeAd;

		/**
		 * Looks the views up once per inflated row, so getView avoids repeated findViewById calls.
		 */
		public ViewHolder(View view) {
			tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvAd = (TextView) view.findViewById(R.id.tv_ad);
			imgPreview = (ImageView) view.findViewById(R.id.img_preview);
		}
	}
}
