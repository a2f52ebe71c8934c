/*
 * One placed item in the widget editor, built from the content_place layout: an icon or a widget
 * snapshot, plus a delete button. The setters switch which of the two is shown. Tapping delete
 * makes the item take itself out of its parent PageLayout, first freeing its grid cells and then
 * removing the view.
 */
package app.selravio.launcher.widgetdiy.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.selravio.launcher.R;
import app.selravio.launcher.view.BubbleTextView;
import app.selravio.launcher.widgetdiy.PageLayout;

import unnamed.IconCache;

public class PlaceLayout extends RelativeLayout implements View.OnClickListener {
    public ImageView deleteButton;
    public BubbleTextView iconView;
    public ImageView widgetView;

    public PlaceLayout(Context context) {
        this(context, null);
    }

    public PlaceLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating into this must come before the lookups below, because the three child views
        // only exist once content_place has been attached.
        inflate(context, R.layout.content_place, this);

        iconView = (BubbleTextView)this.findViewById(R.id.btv_icon);
        widgetView = (ImageView)this.findViewById(R.id.img_widget);
        deleteButton = (ImageView)this.findViewById(R.id.img_delete);

        // Only the delete button forwards clicks here; the icon and snapshot views get no listener
        // from this class.
        deleteButton.setOnClickListener(this);
    }

    /**
     * 设置icon
     * 
     * @param drawable
     */
    public void setIconDrawable(Drawable drawable) {
        iconView.setDrawable(drawable);
    }

    public void setIconDrawable(String packageName, IconCache iconCache) {
        iconView.setDrawable(packageName, iconCache);
    }

    /**
     * 设置小部件的快照
     * 
     * @param bitmap
     */
    public void setWidget(Bitmap bitmap) {
        // Hides the icon so the snapshot takes its place; neither icon setter restores the icon's
        // visibility afterwards.
        iconView.setVisibility(View.GONE);
        widgetView.setVisibility(View.VISIBLE);

        widgetView.setImageBitmap(bitmap);
    }

    /**
     * 是否可删除
     * 
     * @param deletable
     */
    public void setDeletable(boolean deletable) {
        deleteButton.setVisibility(deletable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_delete) {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                PageLayout pageLayout = (PageLayout)parent;
                // The cells are freed while this view is still a child of the page, and only then
                // is the view removed.
                pageLayout.freeViewCells(this);
                pageLayout.removeView(this);
            }
        }
    }
}
