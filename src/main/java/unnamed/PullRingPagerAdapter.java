/*
 * Feeds a ViewPager with pages built from a list of RingItem entries: type 0 is an ad item, type 2
 * has its own layout, and any other type shows album data. setItems swaps the list, and because
 * getItemPosition reports every page as gone, the pager rebuilds all of its pages. instantiateItem
 * takes a view from one of three pools keyed by view type or inflates a new one, fills it, starts
 * a cover image load through a Volley ImageLoader and wires clicks; destroyItem returns the view
 * to the matching pool. Clicks are reported to an optional OnItemClickListener with the item's
 * type.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.ad.facebook.loadingwidget.LoadingView;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.ui.CategoryThemeActivity;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PullRingPagerAdapter extends BasePagerAdapter {
    /**
     * Owned by the adapter; setItems copies entries into it instead of keeping the caller's list.
     */
    private List<RingItem> items;
    /**
     * Each pool holds detached page views of one view type, ready for reuse by instantiateItem.
     */
    private LinkedList<View> albumViewPool;
    private LinkedList<View> pullRingViewPool;
    private LinkedList<View> batmobiViewPool;
    private Context context;
    private ImageLoader imageLoader;
    private static final String TAG = "uc";
    private PullRingPagerAdapter.OnItemClickListener itemClickListener;

    public PullRingPagerAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
        albumViewPool = new LinkedList();
        batmobiViewPool = new LinkedList();
        pullRingViewPool = new LinkedList();
        // Uses the app's shared request queue and bitmap cache, so covers already fetched can come
        // back immediately.
        imageLoader = new ImageLoader(LauncherApp.getRequestQueue(),
                                      BitmapUtils.getBitmapCache());
    }

    public void setItems(List<RingItem> items) {

        // The ad items of the outgoing list are destroyed before the list is cleared, one destroy
        // call for each type 0 entry.
        for (RingItem item : this.items) {
            if (item.type == 0) {
                item.adItem.destroy();
            }
        }

        this.items.clear();
        this.items.addAll(items);
        // Because getItemPosition returns POSITION_NONE, this change makes the pager destroy and
        // re-instantiate every page.
        this.notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        PullRingPagerAdapter.ViewHolder viewHolder = (PullRingPagerAdapter.ViewHolder) view.getTag();
        // The pool is chosen by the holder's viewType, so a view is only reused for items of the
        // same kind.
        if (viewHolder.viewType == PullRingPagerAdapter.ViewHolder.VIEW_TYPE_AD) {
            this.pullRingViewPool.add(view);
        } else if (viewHolder.viewType == PullRingPagerAdapter.ViewHolder.VIEW_TYPE_BATMOBI) {
            this.batmobiViewPool.add(view);
        } else {
            this.albumViewPool.add(view);
        }

        container.removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = null;
        final RingItem item = this.items.get(position);
        PullRingPagerAdapter.ViewHolder viewHolder;
        // A view is taken from the head of the matching pool, or inflated with a new holder stored
        // as its tag when the pool is empty.
        if (item.type == 0) {
            if (this.pullRingViewPool.size() == 0) {
                view = View.inflate(this.context, R.layout.item_pull_ring_view, null);
                viewHolder = new PullRingPagerAdapter.ViewHolder();
                this.bindViews(view, viewHolder);
                viewHolder.viewType = PullRingPagerAdapter.ViewHolder.VIEW_TYPE_AD;
                view.setTag(viewHolder);
            } else {
                view = this.pullRingViewPool.removeFirst();
                viewHolder = (PullRingPagerAdapter.ViewHolder) view.getTag();
            }
        } else if (item.type == 2) {
            if (this.batmobiViewPool.size() == 0) {
                view = View.inflate(this.context, R.layout.item_pull_ring_batmobi_view, null);
                viewHolder = new PullRingPagerAdapter.ViewHolder();
                this.bindViews(view, viewHolder);
                viewHolder.viewType = PullRingPagerAdapter.ViewHolder.VIEW_TYPE_BATMOBI;
                view.setTag(viewHolder);
            } else {
                view = this.batmobiViewPool.removeFirst();
                viewHolder = (PullRingPagerAdapter.ViewHolder) view.getTag();
            }
        } else if (this.albumViewPool.size() == 0) {
            view = View.inflate(this.context, R.layout.item_pull_ring_view, null);
            viewHolder = new PullRingPagerAdapter.ViewHolder();
            this.bindViews(view, viewHolder);
            viewHolder.viewType = PullRingPagerAdapter.ViewHolder.VIEW_TYPE_CATEGORY;
            view.setTag(viewHolder);
        } else {
            view = this.albumViewPool.removeFirst();
            viewHolder = (PullRingPagerAdapter.ViewHolder) view.getTag();
        }

        if (position < this.items.size()) {
            String title;
            String imgUrl;
            String typeText;
            int albumActionVisibility;
            int actionViewVisibility;
            if (item.type == 0) {
                title = item.adItem.getTitle();
                // The ad is loaded before its cover image and call-to-action text are read.
                item.adItem.load();
                imgUrl = item.adItem.getCoverImage().getUrl();
                typeText = this.context.getString(R.string.type_ad);
                albumActionVisibility = View.INVISIBLE;
                viewHolder.actionView.setText(item.adItem.getCallToAction());
                actionViewVisibility = View.VISIBLE;
            } else {
                title = item.albumData.t;
                String desc = item.albumData.d;
                imgUrl = item.albumData.img_br;
                String albumDataText = item.albumData.data;
                typeText = this.context.getString(R.string.type_album);
                albumActionVisibility = View.VISIBLE;
                actionViewVisibility = View.GONE;
            }

            viewHolder.actionView.setVisibility(actionViewVisibility);
            viewHolder.albumActionLayout.setVisibility(albumActionVisibility);
            viewHolder.titleView.setText(title);
            viewHolder.typeView.setText(typeText);
            // The image stays hidden until a bitmap arrives, while the loading view shows if there
            // is a URL to fetch.
            viewHolder.imageView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(imgUrl)) {
                viewHolder.coverLoadingView.setVisibility(View.GONE);
                viewHolder.imageView.setTag(null);
            } else {
                viewHolder.coverLoadingView.setVisibility(View.VISIBLE);
                // The tag holds this exact String instance, which the listener below compares by
                // identity to the tag when a response arrives.
                viewHolder.imageView.setTag(imgUrl);
                final String finalimgUrl = imgUrl;
                final PullRingPagerAdapter.ViewHolder finalViewHolder = viewHolder;
                this.imageLoader.get(imgUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // the tag check skips responses for a view that was recycled meanwhile
                        if (response.getBitmap() != null && finalimgUrl == finalViewHolder.imageView.getTag()) {
                            RoundedCornerDrawable drawable = RoundedCornerDrawable.fromBitmap(response.getBitmap());
                            drawable.setCornerRadii(DimenUtils.dp2px(2.0F), DimenUtils.dp2px(2.0F), 0.0F, 0.0F);
                            drawable.setScaleType(ImageView.ScaleType.FIT_XY);
                            finalViewHolder.imageView.setImageDrawable(drawable);
                            finalViewHolder.coverLoadingView.setVisibility(View.GONE);
                            finalViewHolder.imageView.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the spinner is hidden, and only if the view still shows
                        // this URL; the image stays gone.
                        if (finalimgUrl == finalViewHolder.imageView.getTag()) {
                            finalViewHolder.coverLoadingView.setVisibility(View.GONE);
                        }

                    }
                });
            }

            // Ads route clicks through their own callback, type 2 pages get no click handling
            // here, and all other pages open CategoryThemeActivity.
            if (item.type == 0) {
                item.adItem.registerViewForInteraction(view);
                item.adItem.setAdClickCallback(new AdClickCallback() {
                    @Override
                    public void onAdClicked(AdObject adObject) {
                        if (PullRingPagerAdapter.this.itemClickListener != null) {
                            PullRingPagerAdapter.this.itemClickListener.onItemClick(item.type);
                        }

                    }
                });
            } else if (item.type != 2) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PullRingPagerAdapter.this.itemClickListener != null) {
                            PullRingPagerAdapter.this.itemClickListener.onItemClick(item.type);
                        }

                        // The context must be an Activity for this cast to succeed.
                        CategoryThemeActivity.startActivity((Activity) PullRingPagerAdapter.this.context, item.albumData, "from_pull_ring_view");
                    }
                });
            }
        }

        // A pooled view may still have a parent, and addView throws IllegalStateException for a
        // child that already has one.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        // Places the page at its slot in the strip, e.g. width 1080 at position 2 spans 2160 to
        // 3240.
        view.layout(container.getWidth() * position, 0, container.getWidth() * (position + 1), container.getHeight());
        container.addView(view);
        return view;
    }

    private void bindViews(View view, PullRingPagerAdapter.ViewHolder viewHolder) {
        viewHolder.titleView = (TextView) view.findViewById(R.id.tv_title);
        viewHolder.typeView = (TextView) view.findViewById(R.id.tv_type);
        viewHolder.imageView = (ImageView) view.findViewById(R.id.img_bg);
        viewHolder.actionView = (TextView) view.findViewById(R.id.tv_ad_action);
        viewHolder.albumActionLayout = (LinearLayout) view.findViewById(R.id.layout_album_action);
        viewHolder.coverLoadingView = (LoadingView) view.findViewById(R.id.view_cover_loading);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setOnItemClickListener(PullRingPagerAdapter.OnItemClickListener l) {
        this.itemClickListener = l;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so any data change rebuilds all pages rather than
        // keeping the existing ones.
        return PagerAdapter.POSITION_NONE;
    }

    public interface OnItemClickListener {
        void onItemClick(int type);
    }

    /**
     * The VIEW_TYPE constants are the values stored in viewType that decide which pool a view
     * returns to.
     */
    public final class ViewHolder {
        public TextView titleView;
        public TextView typeView;
        public ImageView imageView;
        public TextView actionView;
        public int viewType;
        public LinearLayout albumActionLayout;
        public LoadingView coverLoadingView;
        public static final int VIEW_TYPE_AD = 0;
        public static final int VIEW_TYPE_CATEGORY = 1;
        public static final int VIEW_TYPE_BATMOBI = 2;

        public ViewHolder() {
        }
    }
}
