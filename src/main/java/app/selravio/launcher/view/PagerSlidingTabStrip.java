/*
 * setViewPager registers an inner PageListener and builds one TextView tab for each adapter page.
 * Scroll callbacks store the page position and offset, which onDraw uses to slide the line between
 * neighbouring tabs. Selecting a page restyles the tabs and scrolls the selected tab towards the
 * centre. Every pager callback is then passed on to the delegate listener. updateTabs reapplies
 * size, padding, text size, colour and selected state to every tab, and each style setter runs it
 * again.
 */
package app.selravio.launcher.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles for a ViewPager with a line under the selected one. Tapping a tab selects
 * its page and tells the tab click listener. With tab space shown, each tab is as wide as its text
 * plus padding and the row scrolls; without, the tabs share the width equally.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface OnTabClickListener {
        void onTabClickCallback(int position);
    }

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint();
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private OnTabClickListener mTabClickListener;
    private ColorStateList mTextColor;
    private boolean mShowTabSpace;
    private int mTabPadding;
    private int mTextSize;
    private int mIndicatorHeight;
    private int mIndicatorMarginLeft;
    private int mIndicatorMarginRight;
    private int mIndicatorMarginBottom;
    private int mCurrentPosition;
    private float mCurrentOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport lets the equally weighted tabs stretch across the whole width.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The container is the scroll view's only child and holds every tab.
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // Defaults: a 2 dp line, 12 dp side padding, 14 sp text and a white line.
        mIndicatorHeight = (int) (2 * density);
        mTabPadding = (int) (12 * density);
        mTextSize = (int) (14 * getResources().getDisplayMetrics().scaledDensity);
        mIndicatorPaint.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // Added rather than set, so the pager's other listeners keep working.
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    /**
     * The delegate gets each pager callback after the strip has updated itself.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        mTabClickListener = listener;
    }

    public void setShowTabSpace(boolean show) {
        mShowTabSpace = show;
        updateTabs();
    }

    public void setTabPaddingLeftRight(int padding) {
        mTabPadding = padding;
        updateTabs();
    }

    /** Insets of the selection line from its tab's left and right edges and from the bottom. */
    public void setIndicatorMargin(int left, int right, int bottom) {
        mIndicatorMarginLeft = left;
        mIndicatorMarginRight = right;
        mIndicatorMarginBottom = bottom;
        invalidate();
    }

    /** In pixels. */
    public void setTextSize(int size) {
        mTextSize = size;
        updateTabs();
    }

    public void setTextColorStateList(int resId) {
        mTextColor = getResources().getColorStateList(resId);
        if (mTextColor != null) {
            // The line takes the list's selected-state colour, or its default colour when that
            // state has none.
            mIndicatorPaint.setColor(mTextColor.getColorForState(SELECTED_STATE_SET,
                    mTextColor.getDefaultColor()));
        }
        updateTabs();
    }

    private void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        // With no adapter there are no tabs, and onDraw returns early.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the page fires onPageSelected, which updates the selection; the
                    // click listener is told after that.
                    mPager.setCurrentItem(position);
                    if (mTabClickListener != null) {
                        mTabClickListener.onTabClickCallback(position);
                    }
                }
            });
            mTabsContainer.addView(tab);
        }
        // Puts the line under the pager's current page before any scrolling happens.
        mCurrentPosition = mPager.getCurrentItem();
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            // New params are made every time, so toggling the tab space takes effect on existing
            // tabs.
            tab.setLayoutParams(mShowTabSpace
                    ? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            if (mTextColor != null) {
                tab.setTextColor(mTextColor);
            }
            // The selected state picks the selected colour from the ColorStateList.
            tab.setSelected(i == mCurrentPosition);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTabsContainer.getChildCount() == 0) {
            return;
        }
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Example: an offset of 0.25, the current tab at 0–100 and the next at 100–200 give a line
        // from 25 to 125 before the margins.
        if (mCurrentOffset > 0f && mCurrentPosition < mTabsContainer.getChildCount() - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            left = mCurrentOffset * next.getLeft() + (1f - mCurrentOffset) * left;
            right = mCurrentOffset * next.getRight() + (1f - mCurrentOffset) * right;
        }
        // The line is mIndicatorHeight tall, with its bottom edge raised by the bottom margin.
        int bottom = getHeight() - mIndicatorMarginBottom;
        canvas.drawRect(left + mIndicatorMarginLeft, bottom - mIndicatorHeight,
                right - mIndicatorMarginRight, bottom, mIndicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Scrolling only moves the line; the tabs' selected state changes in onPageSelected.
            mCurrentPosition = position;
            mCurrentOffset = positionOffset;
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            mCurrentOffset = 0f;
            updateTabs();
            View tab = mTabsContainer.getChildAt(position);
            if (tab != null) {
                // Scrolls so the tab's centre meets the strip's centre. Example: a strip 400 wide
                // and a tab at left 500, width 100, scroll to 350.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only forwarded; the strip does not use the scroll state.
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
