/*
 * A horizontal strip of thumbnail items with at most one selected. showThumbs rebuilds the row of
 * PreviewItem children from a bitmap list. selectedIndex records the marked item, and each item
 * shows the mark through setPreviewSelect. A tap reports the item's index to the
 * OnItemSelectListener and moves the mark; setPrevicewSelected moves it from code. The same number
 * is used as a thumbnail's index and as its child position in the row.
 */
package app.selravio.launcher.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;

import java.util.ArrayList;

import unnamed.BitmapUtils;

/*
 * 预览列表的控件.
 */
public class PreviewScrollView extends HorizontalScrollView implements
        View.OnClickListener {

    /**
     * Starts at -1. A value of -1 means no thumbnail is selected.
     */
    private int selectedIndex = -1;
    /**
     * Row that holds the PreviewItem children; it comes from the inflated layout.
     */
    private LinearLayout contentLayout;
    private OnItemSelectListener listener;

    public void setOnItemSelectListener(OnItemSelectListener l) {
        listener = l;
    }

    public interface OnItemSelectListener {
        void onItemSelect(int index);
    }

    public PreviewScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.wallpaper_thumb, this);
    }

    @Override
    protected void onFinishInflate() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        setSmoothScrollingEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        contentLayout = (LinearLayout) findViewById(R.id.content);

    }

    /**
     * Inflated against this view for layout parameters but not attached to it, then added to the
     * row. An invalid bitmap still yields an item, just without an image.
     */
    private void addThumb(Bitmap thumb, int index) {
        // FIXME: 添加缩略图过程只在UI线程，有待优化
        PreviewItem item = (PreviewItem) LayoutInflater
                .from(LauncherApp.getInstance()).inflate(
                        R.layout.wallpaper_thumb_item, this, false);
        if (BitmapUtils.isBitmapValid(thumb)) {
            item.setImageBitmap(thumb);
        }
        item.setIndex(index);
        item.setOnClickListener(this);
        contentLayout.addView(item);
    }

    /**
     * Clears the row and the selection first. Null bitmaps are skipped, while later items keep
     * their original list index i.
     */
    public void showThumbs(ArrayList<Bitmap> thumbs) {
        contentLayout.removeAllViews();
        selectedIndex = -1;
        int length = thumbs.size();
        for (int i = 0; i < length; ++i) {
            Bitmap thumb = thumbs.get(i);
            if (thumb != null) {
                addThumb(thumb, i);
            }
        }
    }


    /**
     * -1 clears the mark. An index beyond the children is ignored, and selecting the current index
     * again just sets its mark once more.
     */
    public void setPrevicewSelected(int index) {
        if (index == -1) {
            if (selectedIndex != -1) {
                ((PreviewItem) contentLayout.getChildAt(selectedIndex))
                        .setPreviewSelect(false);
            }
            selectedIndex = -1;
        } else {
            if (index >= contentLayout.getChildCount()) {
                return;
            }
            if (selectedIndex != index) {

                if (selectedIndex != -1) {
                    ((PreviewItem) contentLayout.getChildAt(selectedIndex))
                            .setPreviewSelect(false);
                }
                ((PreviewItem) contentLayout.getChildAt(index))
                        .setPreviewSelect(true);
                selectedIndex = index;
            } else {
                ((PreviewItem) contentLayout.getChildAt(index))
                        .setPreviewSelect(true);
            }
        }

    }

    /**
     * Clicks are handled by each thumbnail, so the flag is passed on to every current child.
     * Thumbnails added later are not affected.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        int count = contentLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            contentLayout.getChildAt(i).setClickable(clickable);
        }
    }

    @Override
    public void onClick(View v) {

        PreviewItem i = (PreviewItem) v;
        int index = i.getIndex();

        // The listener is told before the mark moves, and it is told even when the already
        // selected thumbnail is tapped again.
        if (listener != null) {
            listener.onItemSelect(index);
        }

        if (selectedIndex != index) {
            if (selectedIndex != -1) {
                ((PreviewItem) contentLayout.getChildAt(selectedIndex))
                        .setPreviewSelect(false);
            }
            i.setPreviewSelect(true);
            selectedIndex = index;
        }
    }
}
