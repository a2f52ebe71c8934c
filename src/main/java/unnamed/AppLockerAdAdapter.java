/*
 * Pages a mixed list of ad items (AdData) and other items, inflating item_app_locker_ad for both
 * and keeping one recycle pool per kind, chosen by the holder's viewType. instantiateItem takes a
 * view from the matching pool or inflates a new one, and for an ad loads its images and text,
 * registers the view for interaction, attaches a click callback and logs a show event. destroyItem
 * hands the page view back to its pool, and setItems destroys every old ad before swapping in the
 * new list.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.ad.facebook.loadingwidget.LoadingView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AppLockerAdAdapter extends BasePagerAdapter {
    /**
     * Caches the child views of one page so a recycled view is reused without new lookups; it is
     * stored as the view's tag.
     */
    public static class AdViewHolder {
        public RelativeLayout actionLayout;
        public LoadingView loadingView;
        public ImageView coverImage;
        public ImageView iconImage;
        public TextView contentText;
        public TextView titleText;
        /**
         * 0 marks a view built for an ad and 1 a view built for any other item; destroyItem reads
         * it to pick the pool.
         */
        public int viewType;

        public AdViewHolder(View root) {
            actionLayout = (RelativeLayout) root.findViewById(R.id.layout_ad_action);
            loadingView = (LoadingView) root.findViewById(R.id.loading_view);
            coverImage = (ImageView) root.findViewById(R.id.img_ad_cover);
            iconImage = (ImageView) root.findViewById(R.id.img_ad_icon);
            contentText = (TextView) root.findViewById(R.id.tv_ad_content);
            titleText = (TextView) root.findViewById(R.id.tv_ad_title);
        }
    }

    public interface OnAdClickListener {
        void onAdClick(int position);
    }

    private Context context;

    /**
     * Views released by destroyItem wait here until instantiateItem reuses them, with ads and
     * non-ads kept apart so a view only goes back to the same kind of item.
     */
    private LinkedList<View> recycledAdViews;
    private LinkedList<View> recycledViews;
    private List<Object> items;

    private OnAdClickListener listener;

    public AppLockerAdAdapter(Context context) {
        this.context = context;
        this.recycledAdViews = new LinkedList<>();
        this.recycledViews = new LinkedList<>();
        this.items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = items.get(position);
        boolean isAd = item instanceof AdData;
        View view;
        AdViewHolder holder;
        if (isAd) {
            if (recycledAdViews.isEmpty()) {
                view = View.inflate(context, R.layout.item_app_locker_ad, null);
                holder = new AdViewHolder(view);
                holder.viewType = 0;
                view.setTag(holder);
            } else {
                view = recycledAdViews.removeFirst();
                holder = (AdViewHolder) view.getTag();
            }
        } else {
            if (recycledViews.isEmpty()) {
                view = View.inflate(context, R.layout.item_app_locker_ad, null);
                holder = new AdViewHolder(view);
                holder.viewType = 1;
                view.setTag(holder);
            } else {
                view = recycledViews.removeFirst();
                holder = (AdViewHolder) view.getTag();
            }
        }

        if (position >= 0 && position < items.size() && holder != null) {
            if (isAd) {
                AdData data = (AdData) item;
                data.getIconImage().load();
                data.getCoverImage().load();
                data.loadTitle();
                data.loadBody();
            }

            holder.actionLayout.setVisibility(View.VISIBLE);
            if (isAd) {
                AdData data = (AdData) item;
                data.registerViewForInteraction(view);
                // Copied into a final local because the anonymous callback reads it later, after
                // this call has returned.
                final int clickedPosition = position;
                data.setAdClickCallback(new AdClickCallback() {
                    @Override
                    public void onAdClicked(AdObject adObject) {
                        Analytics.sendScreen("act_applocker_facebook_ad_click", false);
                        if (AppLockerAdAdapter.this.listener != null) {
                            // Reports the position of this page.
                            AppLockerAdAdapter.this.listener.onAdClick(clickedPosition);
                        }
                    }
                });

                Analytics.sendScreen("act_applocker_facebook_ad_show", false);
            }
        }

        // A recycled view may still be attached to a parent, and addView below throws an
        // IllegalStateException for a view that already has one.
        if (view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
        // Places the page in its horizontal slot; for example, a 1080-pixel-wide container and
        // position 2 give left 2160 and right 3240.
        view.layout(container.getWidth() * position, 0, container.getWidth() * (position + 1), container.getHeight());
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        AdViewHolder holder = (AdViewHolder) view.getTag();
        if (holder.viewType == 0) {
            recycledAdViews.add(view);
        } else if (holder.viewType == 1) {
            recycledViews.add(view);
        }
        container.removeView(view);
    }

    public void setItems(List items) {
        // Old ads are destroyed before the list is cleared, since after the clear the adapter no
        // longer holds them.
        for (Object object : this.items) {
            if (object instanceof AdData) {
                AdData data = (AdData) object;
                data.destroy();
            }
        }

        this.items.clear();
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // have no effect until setItems is called again.
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    public void setActionListener(OnAdClickListener listener) {
        this.listener = listener;
    }
}
