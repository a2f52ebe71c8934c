/*
 * Binds mixed rows, each a native ad or a wallpaper album, to list item views. setList copies the
 * caller's items into the adapter's own list and triggers a redraw. getView then picks one of
 * three layouts by the item's mType, reuses the ViewHolder tagged on a recycled view, and fills it
 * through setValue. Ad rows keep their ad in the holder, so a row reused for a new ad can release
 * the old one.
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
import app.selravio.launcher.theme.bean.WallpaperAlbum;
import app.selravio.launcher.theme.bean.WallpaperAlbumAdObj;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdClickCallback;
import unnamed.AdData;
import unnamed.AdObject;
import unnamed.Analytics;
import com.squareup.picasso.Picasso;

public class WallpaperAlbumAdapter extends BaseAdapter {
	/**
	 * Null until the first setList; getCount then reports 0, so the list view does not reach the
	 * other lookups.
	 */
	private List<WallpaperAlbumAdObj> mAlbumAdInfos;
	private LayoutInflater mLayoutInflater;
	private Context mContext;

	public WallpaperAlbumAdapter(Context mContext) {
		mLayoutInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
	}

	/**
	 * Copies the given items rather than keeping the reference, so later changes to the caller's
	 * list are not seen until setList runs again; a null list throws from addAll.
	 */
	public void setList(List<WallpaperAlbumAdObj> list) {
		if (mAlbumAdInfos == null) {
			mAlbumAdInfos = new ArrayList<WallpaperAlbumAdObj>();
		}
		mAlbumAdInfos.clear();
		mAlbumAdInfos.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAlbumAdInfos == null ? 0 : mAlbumAdInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mAlbumAdInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The list view keeps one recycle pool per view type, so every mType returned by
	 * getItemViewType has to lie in 0 to 2.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return mAlbumAdInfos.get(position).mType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		WallpaperAlbumAdObj obj = mAlbumAdInfos.get(position);
		// 2: Batmobi ad, 1: Facebook ad, otherwise a wallpaper album
		if (getItemViewType(position) == 2) {
			// The list view only passes back a convertView of the same view type, so its tag is a
			// ViewHolder built on this same layout.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_wallpaper_album_batmobi_ad_list, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		} else if (getItemViewType(position) == 1) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_wallpaper_album_facebook_ad_list, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		} else {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_wallpaper_album_list, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		}
		if (getItemViewType(position) == 1) {
			final AdData mFaceBookAd = obj.mFaceBookAd;
			// A recycled row keeps the ad it last showed. Destroy that ad, unless the list still
			// holds it, before the new one is registered on the same view.
			if (holder.nativeAd != null && !isAdInList(holder.nativeAd)) {
				holder.nativeAd.destroy();
			}
			mFaceBookAd.registerViewForInteraction(convertView);
			mFaceBookAd.setAdClickCallback(new AdClickCallback() {

				@Override
				public void onAdClicked(AdObject ad) {
					Analytics.sendScreen("act_wallpaper_album_facebook_ad_click", false);
				}
			});
			// Recorded so the next reuse of this row can check this ad and destroy it.
			holder.nativeAd = mFaceBookAd;
			setValue(holder, mFaceBookAd.getCoverImage().getUrl(), mFaceBookAd.getIconImage().getUrl(),
					mFaceBookAd.getTitle(), mFaceBookAd.getBody());

		} else {
			// Rows of any type other than 1 take their text and images from mAlbum.
			final WallpaperAlbum mAlbum = obj.mAlbum;
			setValue(holder, mAlbum.img_br, mAlbum.img_ic, mAlbum.t, mAlbum.d);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView imgCover, imgIcon;
		TextView tvTitle, tvContent;

		AdData nativeAd;

		public ViewHolder(View view) {
			imgCover = (ImageView) view.findViewById(R.id.img_cover);
			imgIcon = (ImageView) view.findViewById(R.id.img_icon);
			tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvContent = (TextView) view.findViewById(R.id.tv_content);
		}
	}

	/**
	 * Compares by reference, not equals, so only the exact ad instance still held in the list
	 * counts as listed.
	 */
	private boolean isAdInList(AdData ad) {
		for (WallpaperAlbumAdObj item : mAlbumAdInfos) {
			if (item.mFaceBookAd == ad) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both image URLs are loaded by Picasso in the background, while the two text fields are set
	 * at once.
	 */
	private void setValue(ViewHolder holder, String cover, String icon, String title, String content) {
		Picasso.with(mContext).load(cover).into(holder.imgCover);
		Picasso.with(mContext).load(icon).into(holder.imgIcon);
		holder.tvTitle.setText(title);
		holder.tvContent.setText(content);
	}
}
