/*
 * Draggable selection frame that lets the user resize a rectangle by its edges, holding its
 * position and size entirely in its own margins and layout size inside a FrameLayout parent. A
 * press within touchSlop of an edge activates that edge's handle. onTouchEvent then turns
 * raw-screen drag deltas into a new leftMargin, topMargin, width and height, clamped against a
 * zero left and top margin and a one-cell minimum inner size. The outer bounds include an inset on
 * each side, and every bound reported to OnResizeListener or accepted by applyBounds is the inner
 * rectangle with that inset removed.
 */
package app.selravio.launcher.widgetdiy;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.selravio.launcher.R;

import java.util.Arrays;

public class ResizeFrame extends FrameLayout implements View.OnClickListener {

	/**
	 * Width in pixels of the band along each edge that grabs a handle: the system touch slop plus
	 * twice the inset, so a press inside the inset or just past it counts.
	 */
	private final int touchSlop;
	/**
	 * Indexes into handles and handleActive: left 0, top 1, right 2, bottom 3, matching the slots
	 * the constructor fills.
	 */
	private final int leftIndex = 0;
	private final int topIndex = 1;
	private final int rightIndex = 2;
	private final int bottomIndex = 3;

	private ImageView[] handles;
	/**
	 * Which edges the current gesture drags; left and top can both be true after a corner press.
	 */
	private boolean[] handleActive;

	private float cellWidth, cellHeight;
	private boolean touching;
	private PointF downPoint, movePoint;
	/**
	 * Margins and outer size captured when a handle is pressed; each move works from these plus
	 * the total delta since the press, not from the previous move.
	 */
	private PointF startMargins, startSize;

	/**
	 * Inset between the frame's outer edge and the reported inner rectangle, equal on all sides
	 * and taken from widgetdiy_padding.
	 */
	private Rect padding = new Rect();

	public interface OnResizeListener {
		public void onResize(ResizeFrame frame, int left, int top, int width,
				int height, boolean dragging);

		public void onDeleteRequested(ResizeFrame frame);
	}

	private OnResizeListener listener;

	public ResizeFrame(Context context) {
		this(context, null);
	}

	public ResizeFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.widget_resize_frame_holo);

		int padding = getResources().getDimensionPixelSize(
				R.dimen.widgetdiy_padding);
		this.padding.set(padding, padding, padding, padding);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop()
				+ this.padding.left * 2;
		// The view's own padding is zeroed so the handles and the delete icon sit flush with the
		// outer edge; the inset lives only in the padding field.
		setPadding(0, 0, 0, 0);

		handles = new ImageView[4];
		handleActive = new boolean[4];

		handles[leftIndex] = new ImageView(context);
		handles[leftIndex].setImageResource(R.drawable.widget_resize_handle_left);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT
				| Gravity.CENTER_VERTICAL);
		addView(handles[leftIndex], layoutParams);

		handles[rightIndex] = new ImageView(context);
		handles[rightIndex].setImageResource(R.drawable.widget_resize_handle_right);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT
				| Gravity.CENTER_VERTICAL);
		addView(handles[rightIndex], layoutParams);

		handles[topIndex] = new ImageView(context);
		handles[topIndex].setImageResource(R.drawable.widget_resize_handle_top);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP
				| Gravity.CENTER_HORIZONTAL);
		addView(handles[topIndex], layoutParams);

		handles[bottomIndex] = new ImageView(context);
		handles[bottomIndex].setImageResource(R.drawable.widget_resize_handle_bottom);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL);
		addView(handles[bottomIndex], layoutParams);

		// Tapping this top-left icon goes through onClick to onDeleteRequested.
		ImageView deleteView = new ImageView(context);
		deleteView.setPadding(padding, padding, padding, padding);
		deleteView.setOnClickListener(this);
		deleteView.setImageResource(R.drawable.delete);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		addView(deleteView, layoutParams);

		downPoint = new PointF();
		movePoint = new PointF();
		startMargins = new PointF();
		startSize = new PointF();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		float x = event.getRawX();
		float y = event.getRawY();
		// The cast requires the parent to supply FrameLayout layout params, since the frame's
		// position is those margins.
		final LayoutParams layoutParams = (LayoutParams) getLayoutParams();

		switch (action) {
		case MotionEvent.ACTION_DOWN:

			// handle detection works in view coordinates, dragging in screen coordinates
			float localX = event.getX();
			float localY = event.getY();

			// Each edge is tested on its own, so a corner press activates two handles; on a frame
			// narrower than twice touchSlop, both left and right can be true, and the move code
			// then favours left.
			handleActive[leftIndex] = localX < touchSlop;
			handleActive[rightIndex] = localX > getWidth() - touchSlop;
			handleActive[topIndex] = localY < touchSlop;
			handleActive[bottomIndex] = localY > getHeight() - touchSlop;

			touching = handleActive[leftIndex] || handleActive[rightIndex]
					|| handleActive[topIndex] || handleActive[bottomIndex];

			if (touching) {

				requestDisallowInterceptTouchEvent(true);

				downPoint.set(x, y);

				// While dragging, only the grabbed handles stay visible.
				for (int i = 0; i < handles.length; i++) {
					handles[i].setAlpha(handleActive[i] ? 1f : 0f);
				}

				startMargins.set(layoutParams.leftMargin,
						layoutParams.topMargin);
				startSize.set(getWidth(), getHeight());
			}

		// ACTION_DOWN has no break and falls into this branch, so a press also reports the current
		// bounds with dragging=true; with no active handle, no bound changes here.
		case MotionEvent.ACTION_MOVE:

			movePoint.set(x, y);
			float dx = movePoint.x - downPoint.x;
			float dy = movePoint.y - downPoint.y;

			// dx can go down to minus leftMargin and up until the inner width equals cellWidth.
			// Example: outer width 300, inset 10, cellWidth 80 and leftMargin 40 give dx in [-40,
			// 200]; a dx of 250 clamps to 200, giving leftMargin 240 and width 100 (inner 80),
			// with the right edge fixed.
			if (handleActive[leftIndex]) {
				dx = clamp(dx, -startMargins.x,
						startSize.x - padding.left - padding.right - cellWidth);
				layoutParams.leftMargin = (int) (startMargins.x + dx);
				layoutParams.width = (int) (startSize.x - dx);
			} else if (handleActive[rightIndex]) {
				// The right edge has no upper limit. The inner width never drops below cellWidth.
				dx = clamp(dx, -(startSize.x - padding.left - padding.right - cellWidth),
						Float.POSITIVE_INFINITY);
				layoutParams.width = (int) (startSize.x + dx);
			}

			// Mirrors the horizontal case: the top margin stops at 0, the inner height stops at
			// cellHeight, and the bottom edge stays put.
			if (handleActive[topIndex]) {
				dy = clamp(dy, -startMargins.y,
						startSize.y - padding.top - padding.bottom - cellHeight);
				layoutParams.topMargin = (int) (startMargins.y + dy);
				layoutParams.height = (int) (startSize.y - dy);
			} else if (handleActive[bottomIndex]) {
				dy = clamp(dy, -(startSize.y - padding.top - padding.bottom - cellHeight),
						Float.POSITIVE_INFINITY);
				layoutParams.height = (int) (startSize.y + dy);
			}

			// Reports the inner rectangle: margin plus inset for position, outer size minus both
			// insets for size.
			if (listener != null) {
				listener.onResize(this, layoutParams.leftMargin
						+ padding.left, layoutParams.topMargin
						+ padding.top, layoutParams.width
						- (padding.left + padding.right),
						layoutParams.height
								- (padding.top + padding.bottom), true);
			}

			// Changing the params fields alone does not lay the view out again.
			requestLayout();
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Resets the handles so the next gesture starts clean, shows all four again and
			// returns interception to the parents before the final callback with dragging=false.
			Arrays.fill(handleActive, false);
			for (int i = 0; i < handles.length; i++) {
				handles[i].setAlpha(1.0f);
			}

			requestDisallowInterceptTouchEvent(false);

			if (listener != null) {
				listener.onResize(this, layoutParams.leftMargin
						+ padding.left, layoutParams.topMargin
						+ padding.top, layoutParams.width
						- (padding.left + padding.right),
						layoutParams.height
								- (padding.top + padding.bottom), false);
			}

			break;
		}

		// Returning false on ACTION_DOWN declines the gesture, so later events go elsewhere;
		// touching is not cleared on UP, so it still holds the value from the last press.
		return touching;
	}

	/**
	 * Inverse of the listener mapping: takes an inner rectangle and adds the inset back. For
	 * example, left 50 with inset 10 becomes leftMargin 40, and width 80 becomes 100.
	 */
	public void applyBounds(int left, int top, int width, int height,
			boolean animate) {
		final LayoutParams layoutParams = (LayoutParams) getLayoutParams();

		if (!animate) {
			layoutParams.leftMargin = left - padding.left;
			layoutParams.topMargin = top - padding.top;
			layoutParams.width = width + padding.left + padding.right;
			layoutParams.height = height + padding.top + padding.bottom;
			requestLayout();
		} else {
			ObjectAnimator objectAnimator = new ObjectAnimator();
			objectAnimator.setTarget(layoutParams);
			objectAnimator.setValues(
					PropertyValuesHolder.ofInt("leftMargin",
							layoutParams.leftMargin, left - padding.left),
					PropertyValuesHolder.ofInt("topMargin",
							layoutParams.topMargin, top - padding.top),
					PropertyValuesHolder.ofInt("width", layoutParams.width,
							width + padding.left + padding.right),
					PropertyValuesHolder.ofInt("height", layoutParams.height,
							height + padding.top + padding.bottom));

			// Each frame copies the four animated values into the params and requests layout,
			// moving from the current bounds to the target over 100 ms.
			objectAnimator
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator valueAnimator) {

							layoutParams.leftMargin = (Integer) valueAnimator
									.getAnimatedValue("leftMargin");
							layoutParams.topMargin = (Integer) valueAnimator
									.getAnimatedValue("topMargin");
							layoutParams.width = (Integer) valueAnimator
									.getAnimatedValue("width");
							layoutParams.height = (Integer) valueAnimator
									.getAnimatedValue("height");
							requestLayout();
						}
					});

			objectAnimator.setDuration(100);
			objectAnimator.start();
		}
	}

	@Override
	public void onClick(View view) {
		if (listener != null) {
			listener.onDeleteRequested(this);
		}
	}

	/**
	 * Minimum inner width and height during a drag; both stay 0 until this is called.
	 */
	public void setCellDimension(int listWidth, int listHeight) {
		cellWidth = listWidth;
		cellHeight = listHeight;
	}

	public void setOnResizeListener(OnResizeListener listener) {
		this.listener = listener;
	}

	/**
	 * Applies min first and then max, so if min exceeds max the result is max.
	 */
	private float clamp(float val, float min, float max) {
		return Math.min(Math.max(val, min), max);
	}
}
