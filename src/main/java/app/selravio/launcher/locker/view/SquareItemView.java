/*
 * A RelativeLayout that passes its width measure spec as both width and height, so its height
 * follows its width constraint and it measures square when given an exact width.
 */
package app.selravio.launcher.locker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareItemView extends RelativeLayout {
	public SquareItemView(Context context) {
		super(context);
	}

	public SquareItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
