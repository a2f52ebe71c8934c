/*
 * Shows an app or shortcut as an icon above a label, and can add a "New" badge and a pressed
 * outline around the icon. The bind methods set the top compound drawable, the title text and the
 * tag. On draw, computeIconBounds finds where the icon sits, and the badge is anchored to that
 * rectangle. The outline bitmap is built the first time the view is pressed and is passed to a
 * NoScrollGridView parent. holdPressedState keeps the outline after the press ends, until
 * releasePressedState is called.
 */
package app.selravio.launcher.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import app.selravio.launcher.R;

import unnamed.AppCore;
import unnamed.ShadowRenderer;
import unnamed.ActionIconInfo;
import unnamed.AppInfo2;
import unnamed.DeviceProfile;
import unnamed.AppConstants;
import unnamed.Logger;
import unnamed.IconRenderer;
import unnamed.Utils;

public class PagedViewIcon extends TextView {

    private Bitmap iconBitmap;

    /**
     * Null until the first press, and set back to null on release unless the pressed state is
     * being held.
     */
    private Bitmap pressedBitmap;

    private Resources resources;

    private ShadowRenderer shadowHelper;

    private PressListener pressListener;

    /**
     * While true, leaving the pressed state keeps pressedBitmap and the parent's reference to this
     * view.
     */
    private boolean keepPressedState = false;

    private int pressedOutlineColor;
    private int focusedOutlineColor;

    private boolean showNewBadge = false;

    private Rect newTextBounds = null;

    /**
     * Lower bound in pixels (24dp) for both the badge width and height.
     */
    private int minBadgeSize = 0;

    /**
     * Reused for every outline bitmap, which is attached and then detached in createPressedBitmap.
     */
    private Canvas scratchCanvas = new Canvas();
    private Rect drawingRect = new Rect();
    private DisplayMetrics displayMetrics;

    private int iconLeft = 0;

    /**
     * The icon rectangle in scrolled view coordinates; its top-right corner is where the badge is
     * placed.
     */
    protected Rect iconBounds = new Rect();

    protected Rect visibleBounds = new Rect();


    /**
     * Bit 2 records that the icon bounds were computed at a nonzero width; once it is set,
     * computeIconBounds returns early.
     */
    protected int layoutFlags = 0;

    /**
     * A value of -1 tells draw to use its built-in default shadow colors.
     */
    private int innerShadowColor = -1;
    private int outerShadowColor = -1;


    public interface PressListener {
        public void onIconPressed(PagedViewIcon icon);
    }

    public PagedViewIcon(Context context) {
        this(context, null);
    }

    public PagedViewIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
        minBadgeSize = Utils.dpToPx(24f, displayMetrics);
        AppConstants.initTitlePaint(context);
        shadowHelper = ShadowRenderer.getInstance(getContext());
        resources = getContext().getResources();
        pressedOutlineColor = focusedOutlineColor = resources.getColor(R.color.outline_color);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The profile may be null, and then the text size from XML or style is kept.
        DeviceProfile profile = AppCore.getInstance().getDeviceProfile();
        if (null != profile) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, profile.fontSizeSp);
        }
    }

    public void setShowNewBadge(boolean show) {
        // Returns early so that an unchanged flag does not trigger a redraw.
        if (showNewBadge == show) {
            return;
        }

        showNewBadge = show;
        invalidate();
    }

    /**
     * The icon bitmap comes from the shared icon cache, and the tag keeps the bound info so
     * listeners can read it back from the view.
     */
    public void bindItem(AppInfo2 appInfo2, boolean highlight, PressListener pressListener) {
        iconBitmap = appInfo2.getIconBitmap(AppCore.getInstance().getIconCache());
        this.pressListener = pressListener;
        setCompoundDrawables(null, IconRenderer.toDrawable(iconBitmap), null, null);

        setText(appInfo2.title);
        setTag(appInfo2);
    }

    public void bindItemWithBitmap(Bitmap bitmap, AppInfo2 appInfo2, PressListener pressListener) {
        iconBitmap = bitmap;
        this.pressListener = pressListener;
        setCompoundDrawables(null, IconRenderer.toDrawable(iconBitmap), null, null);

        setText(appInfo2.title);
        setTag(appInfo2);
    }

    /**
     * Only type 1 sets a drawable; for other types the existing compound drawables are left as
     * they were.
     */
    public void bindShortcut(ActionIconInfo actionIconInfo, boolean highlight, PressListener pressListener) {
        this.pressListener = pressListener;
        if(actionIconInfo.getType() == 1){
            Drawable boostDrawable = getResources().getDrawable(R.drawable.cobo_boost);
            IconRenderer.setIconBounds(boostDrawable);
            setCompoundDrawables(null, boostDrawable, null, null);
        }
        setText(actionIconInfo.title);
        setTag(actionIconInfo);
    }

    public void holdPressedState() {
        keepPressedState = true;
    }

    public void releasePressedState() {
        keepPressedState = false;
        // The refresh is posted so that drawableStateChanged runs again later and clears the
        // outline if the view is no longer pressed.
        post(new Runnable() {
            @Override
            public void run() {
                refreshDrawableState();
            }
        });
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // This runs on every drawable state change, so while pressed the listener can be called
        // more than once.
        boolean needPress = isPressed();
        if (needPress) {
            if (pressedBitmap == null) {
                pressedBitmap = createPressedBitmap(scratchCanvas, focusedOutlineColor, pressedOutlineColor);
            }

            if (getParent() instanceof NoScrollGridView) {
                NoScrollGridView parent = (NoScrollGridView) getParent();
                // A null bitmap clears the parent's pressed icon instead of registering this view.
                parent.setPressedOrFocusedIcon(pressedBitmap == null ? null : this);
            }

            if (pressListener != null) {
                pressListener.onIconPressed(this);
            }
        } else if (!keepPressedState) {
            pressedBitmap = null;

            if (getParent() instanceof NoScrollGridView) {
                NoScrollGridView parent = (NoScrollGridView) getParent();
                // pressedBitmap was just cleared, so this always passes null.
                parent.setPressedOrFocusedIcon(pressedBitmap == null ? null : this);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {

        // With a transparent label, one pass with no shadow is drawn.
        if (getCurrentTextColor() == getResources().getColor(android.R.color.transparent)) {
            getPaint().clearShadowLayer();
            super.draw(canvas);
            return;
        }

        if (outerShadowColor != -1) {
            // First pass: a blur of radius 4 shifted 2px down; the default color is 0x50000000.
            getPaint().setShadowLayer(4.0f, 0f, 2.0f, outerShadowColor);
        } else {
            getPaint().setShadowLayer(4.0f, 0f, 2.0f, 0x50000000);
        }
        super.draw(canvas);

        canvas.save();
        // The clip starts below the extended top padding, which holds the top drawable, so the
        // second pass draws only the label.
        canvas.clipRect(getScrollX(), getScrollY() + getExtendedPaddingTop(),
                getScrollX() + getWidth(),
                getScrollY() + getHeight(),
                Region.Op.INTERSECT);

        if (innerShadowColor != -1) {
            getPaint().setShadowLayer(1.75f, 0f, 0f, innerShadowColor);
        } else {
            getPaint().setShadowLayer(1.75f, 0f, 0f, 0x40000000);
        }
        super.draw(canvas);
        canvas.restore();
    }

    /**
     * Takes effect on the next draw; passing -1 restores the defaults. The view is not invalidated
     * here.
     */
    public void setShadowColor(int innerColor, int outColor) {
        outerShadowColor = outColor;
        innerShadowColor = innerColor;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Run before super.onDraw so the badge uses the current icon position.
        computeIconBounds();
        super.onDraw(canvas);
        if (showNewBadge) {
            drawNewBadge(canvas);
        }
    }

    protected final void computeIconBounds() {

        if ((layoutFlags & 2) != 0) {
            return;
        }

        Drawable[] drawables = getCompoundDrawables();
        Drawable d = drawables[1];
        if (d != null) {
            final int height = d.getIntrinsicHeight();
            final int width = d.getIntrinsicWidth();

            // Centres the icon horizontally. For example, a view 100 wide with no padding and an
            // icon 48 wide gives left 26 and right 74.
            final int left = iconLeft = (getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight() - width - getPaddingLeft() - getPaddingRight()) / 2 + getCompoundPaddingLeft() + getPaddingLeft();

            iconBounds.left = left + getScrollX();
            iconBounds.top = getScrollY() + getPaddingTop();
            iconBounds.right = iconBounds.left + width;
            iconBounds.bottom = iconBounds.top + height;

            final float scrollX = getScrollX();
            final float scrollY = getScrollY();
            visibleBounds.set((int) scrollX,
                    (int) scrollY, (int) (scrollX + getWidth()), (int) (scrollY + getHeight()));

            // A zero-width pass does not set the flag, so the bounds are computed again on the
            // next draw.
            if (getWidth() != 0) {
                layoutFlags |= 2;
            }
        }
    }

    /**
     * The badge height is the larger of the text height and minBadgeSize, and ty is half of the
     * spare height. For example, text 30x20 with a 48px minimum gives height 48, ty 14 and width
     * max(30+28, 48) = 58, centred on the icon's top-right corner.
     */
    private final void drawNewBadge(Canvas canvas) {
        if (newTextBounds == null) {
            newTextBounds = new Rect();
        }

        // The text is measured with the shared title paint on every draw.
        AppConstants.titlePaint.getTextBounds("New", 0, 3, newTextBounds);
        Logger.logTagged("PagedViewIcon", " mNfTextRect:" + newTextBounds);

        Drawable nfDrawable = AppCore.getInstance().getIconCache().getNewBg();

        final int line_top = newTextBounds.top;
        final int badge_height = Math.max(newTextBounds.bottom - newTextBounds.top, minBadgeSize);
        final float ty = (badge_height - newTextBounds.bottom + newTextBounds.top) / 2f;

        final int badge_width = Math.max((int) ((newTextBounds.right - newTextBounds.left) + (2 * ty)), minBadgeSize);

        float x = iconBounds.right - badge_width * 0.5f;
        float y = iconBounds.top - badge_height * 0.5f;
        // Pulls the badge left so that it stays 0.4dp inside the right edge.
        if ((x + badge_width) > getWidth() + getScrollX()) {
            x = getWidth() + getScrollX() - badge_width - Utils.dpToPx(0.4f, displayMetrics);
        }

        // Pushes the badge down so that it starts 0.4dp below the top edge.
        if (y < getScrollY()) {
            y = getScrollY() + Utils.dpToPx(0.4f, displayMetrics);
        }

        // The text rect is reused to keep a copy of the drawable's original bounds.
        newTextBounds.set(nfDrawable.getBounds());
        nfDrawable.setBounds((int) x, (int) y, (int) (x + badge_width), (int) (y + badge_height));
        nfDrawable.draw(canvas);
        // Puts back the bounds saved above so that the cached drawable is left unchanged.
        nfDrawable.setBounds(newTextBounds);

        // The text top lies line_top above the baseline (line_top is negative), so adding ty -
        // line_top puts the top of the text ty below the badge top; the small dp offsets nudge it
        // into place.
        canvas.drawText("New", x + badge_width / 2 - (Utils.dpToPx(0.07f, displayMetrics)), y + ty - line_top - Utils.dpToPx(0.5f, displayMetrics), AppConstants.titlePaint);
    }

    private Bitmap createPressedBitmap(Canvas scratchCavnas, int inColor, int outColor) {
        int padding = shadowHelper.largeRadius;
        // The bitmap is largeRadius bigger than the view in each direction, which leaves room for
        // the outline around the drawing.
        Bitmap src = Bitmap.createBitmap(getWidth() + padding, getHeight() + padding, Bitmap.Config.ARGB_8888);
        scratchCavnas.setBitmap(src);
        drawWithShadowOffset(scratchCavnas, padding);
        // The helper draws the outline from the drawing already in src, then the canvas is
        // detached so it holds no reference to the bitmap.
        shadowHelper.drawShadow(src, scratchCavnas, outColor, inColor);
        scratchCavnas.setBitmap(null);
        return src;
    }

    private void drawWithShadowOffset(Canvas scratchCavnas, int padding) {
        Rect drawingRect = this.drawingRect;

        getDrawingRect(drawingRect);
        float lineTop = getLayout().getLineTop(0);

        final int viewPaddingTop = 3;
        // The bottom of the clip is moved up to just above the first text line (3px higher), so
        // only the icon area ends up in the outline.
        drawingRect.bottom = getExtendedPaddingTop() - viewPaddingTop + (int) lineTop;

        scratchCavnas.save();
        // Applies the view's scale about the bitmap centre, then shifts by half the padding so the
        // drawing sits centred in the larger bitmap.
        scratchCavnas.scale(getScaleX(), getScaleY(), (getWidth() + padding) / 2, (getHeight() + padding) / 2);
        scratchCavnas.translate(-getScrollX() + padding / 2, -getScrollY() + padding / 2);

        // Newer platform versions reject Region.Op.REPLACE, so there the default intersecting clip
        // is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scratchCavnas.clipRect(drawingRect);
        } else {
            scratchCavnas.clipRect(drawingRect, Region.Op.REPLACE);
        }

        draw(scratchCavnas);
        scratchCavnas.restore();
    }

    /**
     * Returns the pressed or focused outline bitmap, if available.
     */
    public Bitmap getPressedOrFocusedBackground() {
        return pressedBitmap;
    }

    public int getPressedOrFocusedBackgroundPadding() {
        // Half the extra size, which matches the offset used when drawing into the bitmap, so
        // callers can line the bitmap up over the view.
        return shadowHelper.largeRadius / 2;
    }

}
