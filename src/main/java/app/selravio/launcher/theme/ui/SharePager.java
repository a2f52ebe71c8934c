/*
 * Builds one page of the share sheet lazily. createView inflates a GridView bound to the list
 * given to the constructor, then caches it, so later calls return the same view whatever the
 * container. Each cell shows a target's icon and label, and a tap becomes a position in the full
 * target list using the page index.
 */
package app.selravio.launcher.theme.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.bean.ShareInfo;

import java.util.List;

/**
 * One page of the share sheet: a grid of share targets. A tap reports the target's position in
 * the whole list, that is this page's index times ThemeShareActivity.PAGER_ITEM_NUM plus its
 * place on the page. The page view is made once and then reused.
 */
public class SharePager {

    public interface OnSharePagerItemClickListener {
        void onItemClick(int position);
    }

    private final Context mContext;
    private final int mPageIndex;
    private final List<ShareInfo> mItems;
    private OnSharePagerItemClickListener mListener;
    private View mView;

    public SharePager(Context context, int pageIndex, List<ShareInfo> items) {
        mContext = context;
        mPageIndex = pageIndex;
        mItems = items;
    }

    public void setOnSharePagerItemClickListener(OnSharePagerItemClickListener listener) {
        mListener = listener;
    }

    public View createView(ViewGroup container) {
        // After the first call the container is ignored and the cached grid is returned.
        if (mView != null) {
            return mView;
        }
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without attaching; the caller adds the view to the container.
        GridView grid = (GridView) inflater.inflate(R.layout.theme_share_pager, container, false);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycles convertView, so each call resets both the icon and the label.
                View view = convertView != null ? convertView
                        : inflater.inflate(R.layout.theme_share_item, parent, false);
                ShareInfo info = mItems.get(position);
                ((ImageView) view.findViewById(R.id.img_icon)).setImageDrawable(info.icon);
                ((TextView) view.findViewById(R.id.tv_title)).setText(info.label);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap is ignored when no listener is set.
                if (mListener != null) {
                    // With a page size of 8, the fourth cell (position 3) on page 2 reports 2*8+3
                    // = 19. This matches the full list only if every earlier page holds exactly
                    // PAGER_ITEM_NUM targets.
                    mListener.onItemClick(mPageIndex * ThemeShareActivity.PAGER_ITEM_NUM + position);
                }
            }
        });
        mView = grid;
        return mView;
    }
}
