/*
 * Shows a mixed list of ad items and other items as ViewPager pages, and keeps a pool of inflated
 * page views for each kind. updateItems replaces the list and, because getItemPosition answers
 * "none", makes every page be rebuilt. instantiateItem takes a pooled view of the right kind or
 * inflates one, fills in the title, the call-to-action and a cover image fetched through a Volley
 * ImageLoader, and for ads hooks click reporting to the listener. destroyItem puts the view back
 * in its kind's pool, found from the holder type stored in the view's tag.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.ad.facebook.loadingwidget.LoadingView;
import app.selravio.launcher.theme.common.utils.DimenUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AdPagerAdapter extends BasePagerAdapter {
	/**
	 * Current pages in order; any element that is not an AdData is shown with the non-ad layout.
	 */
	private List<Object> items;
	/**
	 * Detached views inflated from the ad layout: destroyItem adds to this pool and
	 * instantiateItem takes from it. batViews plays the same role for non-ad pages.
	 */
	private LinkedList<View> adViews;
	private LinkedList<View> batViews;
	private Context context;
	private ImageLoader imageLoader;

	
	public interface OnAdClickListener {
		void onAdClicked(int adPosition);
	}

	/**
	 * May stay null; the click callback checks it before use.
	 */
	private OnAdClickListener listener;

	public void setOnAdClickListener(OnAdClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// position none: always re-create pages after a data change
		return -2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View v = null;
		final ViewHolder holder;
		String url = null;
		String title = null;

		Object obj = items.get(position);
		boolean isAd = obj instanceof AdData;
		// The kind picks both the layout and the pool. A view never changes pools, because
		// destroyItem reads the kind back from the holder set at inflation.
		int type = isAd ? ViewHolder.TYPE_AD : ViewHolder.TYPE_BAT;
		if (type == ViewHolder.TYPE_AD) {
			if (adViews.size()==0) {
				v = View.inflate(context, R.layout.item_pull_ring_view, null);
				holder = new ViewHolder();
				bindViews(v,holder);
				holder.type = ViewHolder.TYPE_AD;
				v.setTag(holder);
			} else {
				// A reused view keeps the holder bound when it was inflated, so only the content
				// set below has to be refreshed.
				v = adViews.removeFirst();
				holder = (ViewHolder) v.getTag();
			}
		} else {
			if (batViews.size()==0) {
				v = View.inflate(context, R.layout.item_pull_ring_batmobi_view,
						null);
				holder = new ViewHolder();
				bindViews(v,holder);
				holder.type = ViewHolder.TYPE_BAT;
				v.setTag(holder);
			} else {
				v = batViews.removeFirst();
				holder = (ViewHolder) v.getTag();
			}
		}

		if (position < items.size()) {
			if(isAd){
				AdData ad = (AdData) obj;
				title = ad.getTitle();
				AdData.AdImage image = ad.getCoverImage();
            	if (image != null) {
					url = image.getUrl();
				}
				holder.actionText.setText(ad.getCallToAction());
				holder.actionText.setVisibility(View.VISIBLE);
			}else{
				// Non-ad pages leave title and url null, so the title text is cleared and no image
				// is requested.
				holder.actionText.setVisibility(View.INVISIBLE);
			}

			
			holder.title.setText(title);
			// The image stays hidden until a bitmap arrives, so a recycled view does not briefly
			// show the previous page's picture.
			holder.image.setVisibility(View.GONE);
			if (TextUtils.isEmpty(url)) {
				holder.loadingView.setVisibility(View.GONE);
			} else {
				holder.loadingView.setVisibility(View.VISIBLE);
				// The url String object itself is stored as the tag. The callbacks compare by
				// identity, so a late response for a view since rebound to another url is ignored.
				holder.image.setTag(url);
				final String u = url;
				final ViewHolder h = holder;
				imageLoader.get(url, new ImageLoader.ImageListener() {
					@Override
					public void onResponse(ImageLoader.ImageContainer response,
							boolean isImmediate) {
						if (response.getBitmap() != null && u == h.image.getTag()) {
							RoundedCornerDrawable b = RoundedCornerDrawable
									.fromBitmap(response.getBitmap());
							b.setCornerRadii(DimenUtils.dp2px(2f),
									DimenUtils.dp2px(2f), 0f, 0f);
							b.setScaleType(ImageView.ScaleType.FIT_XY);
							h.image.setImageDrawable(b);
							h.loadingView.setVisibility(View.GONE);
							h.image.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// The spinner is hidden only if the view still waits for this url; the
						// image stays gone on failure.
						if(u==h.image.getTag()){
						h.loadingView.setVisibility(View.GONE);
						}
					}
				});
			}
			if (isAd) {
				AdData ad = (AdData) obj;
				// Registration and the callback are redone on every instantiate. The callback
				// reports the position captured when this page was built, and the show event is
				// sent again each time the page is re-created.
				ad.registerViewForInteraction(v);
				ad.setAdClickCallback(new AdClickCallback() {
					@Override
					public void onAdClicked(AdObject ad) {
						Analytics.sendScreen("act_locker_facebook_ad_click",false);
						if (listener != null) {
							listener.onAdClicked(position);
						}
					}
				});
				Analytics.sendScreen("act_locker_facebook_ad_show",false);
			}
		}
		// addView throws if the view still has a parent, so it is detached first.
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		// Places the page in its horizontal slot: position 2 in a 1080-wide container spans 2160
		// to 3240.
		v.layout(position * container.getWidth(), 0, (position + 1)
				* container.getWidth(), container.getHeight());
		container.addView(v);
		return v;
	}

	/**
	 * Looks up the child views once per inflation and hides two sections of the layout that these
	 * pages do not use.
	 */
	private void bindViews(View v,ViewHolder h) {
		h.title = (TextView) v.findViewById(R.id.tv_title);
		h.image = (ImageView) v.findViewById(R.id.img_bg);
		h.actionText = (TextView) v.findViewById(R.id.tv_ad_action);
		v.findViewById(R.id.layout_album_action).setVisibility(View.GONE);
		h.loadingView = (LoadingView) v.findViewById(R.id.view_cover_loading);
		v.findViewById(R.id.tv_type).setVisibility(View.GONE);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = (View) object;
		// Every view reaching here came from instantiateItem, which always sets the holder tag.
		ViewHolder holder = (ViewHolder) v.getTag();
		if (holder.type == ViewHolder.TYPE_AD) {
			adViews.add(v);
		} else if (holder.type == ViewHolder.TYPE_BAT) {
			batViews.add(v);
		}
		container.removeView(v);
	}

	public AdPagerAdapter(Context context) {
		this.context = context;
		adViews = new LinkedList<View>();
		batViews = new LinkedList<View>();
		items = new ArrayList<Object>();
		imageLoader = new ImageLoader(LauncherApp.getRequestQueue(),
				BitmapUtils.getBitmapCache());
	}

	/**
	 * Destroys each outgoing AdData before the list is replaced, then notifies. The elements of
	 * the passed list are copied in, so later changes to that list are not seen.
	 */
	public void updateItems(List items) {
		for(Object obj:this.items){
			if(obj instanceof AdData){
				((AdData) obj).destroy();
			}
		}
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * One holder per page view; type is fixed when the view is inflated.
	 */
	public final class ViewHolder {
		public static final int TYPE_BAT = 1;
		public static final int TYPE_AD = 0;

		public TextView title;
		public LoadingView loadingView;
		public ImageView image;
		public TextView actionText;
		public int type;
	}
}
