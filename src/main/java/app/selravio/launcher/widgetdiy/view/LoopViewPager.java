package app.selravio.launcher.widgetdiy.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager whose pages run round: the adapter's count pages sit between two extra positions,
 * position 0 showing the last page and position count + 1 the first, and the pager jumps from an
 * extra position to its page once a swipe settles there. The adapter is asked for all count + 2
 * positions and maps them with getRealPosition. getCurrentItem and getAdapter answer in the
 * adapter's own pages.
 */
public class LoopViewPager extends ViewPager {

    private PagerAdapter realAdapter;

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE && realAdapter != null) {
                    int count = realAdapter.getCount();
                    int position = LoopViewPager.super.getCurrentItem();
                    if (position == 0) {
                        setCurrentItem(count, false);
                    } else if (position == count + 1) {
                        setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    /**
     * The adapter page shown at a pager position: 0 gives count - 1, count + 1 gives 0.
     */
    public static int getRealPosition(int position, int count) {
        int real = (position - 1) % count;
        return real < 0 ? real + count : real;
    }

    /**
     * The pager position at which an adapter page is kept (the inner one of its positions).
     */
    public static int getCachedPosition(int realPosition, int count) {
        return realPosition % count + 1;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        realAdapter = adapter;
        super.setAdapter(adapter == null ? null : new LoopAdapter(adapter));
        if (adapter != null) {
            setCurrentItem(1, false);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        return realAdapter;
    }

    @Override
    public int getCurrentItem() {
        return realAdapter == null || realAdapter.getCount() == 0 ? 0
                : getRealPosition(super.getCurrentItem(), realAdapter.getCount());
    }

    /** Hands every pager position on to the adapter, with the two extra ones. */
    private static class LoopAdapter extends PagerAdapter {
        private final PagerAdapter adapter;

        LoopAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    LoopAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemPosition(Object object) {
            return adapter.getItemPosition(object);
        }

        @Override
        public int getCount() {
            int count = adapter.getCount();
            return count == 0 ? 0 : count + 2;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            adapter.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return adapter.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            adapter.setPrimaryItem(container, position, object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public Parcelable saveState() {
            return adapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            adapter.restoreState(state, loader);
        }
    }
}
