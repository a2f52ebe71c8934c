/*
 * Shows a placeholder shortcut as an icon above a label, with a two-pass text shadow, an optional
 * pressed or focused glow bitmap and a numeric badge. bindShortcut picks and scales the top
 * compound drawable, then tags the view with the item. onDraw works out the icon position lazily
 * in updateIconBounds and caches it through a flag in drawFlags until the frame or icon changes;
 * the badge is placed from those cached bounds. Touch and focus changes build the glow with
 * createPressedBackground, which renders the view offscreen and hands the bitmap to the shared
 * ShadowRenderer. A LongPressHandler is started on touch-down and cancelled on up, cancel or
 * cancelLongPress.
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
import android.view.MotionEvent;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.datamode.LauncherModel;
import app.selravio.launcher.screen.CellLayout;
import app.selravio.launcher.screen.ShortcutAndWidgetContainer;

import unnamed.AppConstants;
import unnamed.AppCore;
import unnamed.DeviceProfile;
import unnamed.FakeInfo;
import unnamed.IconPackDrawables;
import unnamed.IconRenderer;
import unnamed.ItemInfo;
import unnamed.LongPressHandler;
import unnamed.Logger;
import unnamed.ShadowRenderer;
import unnamed.Utils;

public class FakeTextView extends TextView {

    /**
     * Started on ACTION_DOWN and cancelled on ACTION_UP, ACTION_CANCEL and cancelLongPress.
     */
    private LongPressHandler touchHelper;
    /**
     * Set by setFrame when any edge moves; draw consumes it to resize the background once, then
     * clears it.
     */
    private boolean boundsChanged;
    /**
     * True when the current touch-down already left the view pressed and notified, so
     * drawableStateChanged doesn't notify again for that press.
     */
    private boolean touchPressed;
    /**
     * While true, drawableStateChanged keeps the existing glow bitmap after the press ends instead
     * of dropping it.
     */
    private boolean stayPressed;

    /**
     * False exactly when the label is drawn in transparentColor, kept in step by setTextColor and
     * setTextVisibility.
     */
    private boolean hasVisibleText;
    /**
     * When false, draw skips the manual background and both shadow passes.
     */
    private boolean shadowsEnabled = true;

    /**
     * -1 is outside the 0..255 alpha range, so the first onSetAlpha call always reaches the
     * superclass.
     */
    private int lastAlpha = -1;

    /**
     * The caller's chosen color, kept even while the label is hidden, so setTextVisibility(true)
     * can restore it.
     */
    private int textColor;
    /**
     * Captured once in init; draw paints it itself, and verifyDrawable and the attach and detach
     * hooks manage it.
     */
    private Drawable background;

    /**
     * Static, so every instance's init rewrites it; compared with text colors to detect a hidden
     * label.
     */
    public static int transparentColor;

    /**
     * init gives all four glow colors the same outline color, so pressed and focused glows look
     * alike.
     */
    private int pressedShadowInner, pressedShadowOuter;
    private int focusedShadowInner, focusedShadowOuter;

    /**
     * Glow bitmap, larger than the view by shadowHelper.largeRadius in each dimension; null when
     * no pressed or focused glow applies.
     */
    private Bitmap pressedBackground;
    private ShadowRenderer shadowHelper;

    /**
     * Reused by every createPressedBackground call; its bitmap is detached after each use.
     */
    private final Canvas scratchCanvas = new Canvas();
    private final Rect drawingRect = new Rect();

    private float lastScale = -1f;

    /**
     * Used for the dp-to-pixel conversions of the badge size and offsets.
     */
    private DisplayMetrics displayMetrics;

    /**
     * Each constructor runs init after the superclass has applied its attributes, so
     * getBackground() there already sees the inflated background.
     */
    public FakeTextView(Context context) {
        super(context);
        init();
    }

    public FakeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FakeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Size and color from the device profile override the inflated values; going through the
        // setTextColor override keeps textColor and hasVisibleText in step.
        DeviceProfile profile = AppCore.getInstance().getDeviceProfile();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, profile.fontSize);
        setTextColor(profile.fontColor);
    }

    private void init() {
        touchHelper = new LongPressHandler(this);
        background = getBackground();
        shadowHelper = ShadowRenderer.getInstance(getContext());

        Resources res = getContext().getResources();
        // Must be set before onFinishInflate calls setTextColor, which compares against it.
        transparentColor = res.getColor(android.R.color.transparent);

        final int focusedOutlineColor = res.getColor(R.color.outline_color);
        pressedShadowInner = pressedShadowOuter = focusedShadowInner = focusedShadowOuter = focusedOutlineColor;

        int focusedShadowColor = -587202560;
        // A base label shadow; draw reapplies these same parameters before its first pass when
        // shadows are enabled.
        setShadowLayer(4, 0.0f, 2, focusedShadowColor);

        displayMetrics = res.getDisplayMetrics();

        // 24dp floor for both badge dimensions.
        minNotificationSize = Utils.dpToPx(24.0f, displayMetrics);


        // Prepares AppConstants.titlePaint, which drawNotificationBadge uses to measure and draw
        // the count.
        AppConstants.initTitlePaint(getContext());
    }

    /**
     * True only for itemType 0, 1 or 2; any other type is refused.
     */
    private boolean isValidDragItem(ItemInfo info) {
        boolean siinfo = info.itemType == 0;
        boolean finfo = info.itemType == 1;
        boolean ainfo = info.itemType == 2;
        return siinfo || finfo || ainfo;
    }

    /**
     * dragInfo must be a non-null ItemInfo: another type throws ClassCastException, and null
     * throws NullPointerException when itemType is read.
     */
    public boolean acceptDrop(Object dragInfo) {
        ItemInfo item = (ItemInfo) dragInfo;
        return isValidDragItem(item);
    }

    public void onDragEnter(Object dragInfo) {
        Logger.logTagged("FakeTextView", "onDragEnter");
    }

    /**
     * Routes to onDragExit so both exit paths log the same way.
     */
    public void onDragLeave(Object dragInfo) {
        onDragExit();
    }

    public void onDragExit() {
        Logger.logTagged("FakeTextView", "onDragExit");
    }

    public void bindShortcut(FakeInfo item) {
        Drawable fakeIcon;
        DeviceProfile profile = AppCore.getInstance().getDeviceProfile();

        // Placeholder items take the theme drawable; other items try the icon pack and fall back
        // to the bundled ic_fake when the pack returns null.
        if (item.placeholder) {
            fakeIcon = IconPackDrawables.getThemeDrawable(getContext());
        } else {
            fakeIcon = IconPackDrawables.getFakeDrawable(getContext());
            if (fakeIcon == null) {
                fakeIcon = getResources().getDrawable(R.drawable.ic_fake);
            }
        }

        // Bounds are set first because setCompoundDrawables uses each drawable's existing bounds
        // rather than its intrinsic size.
        IconRenderer.setScaledIconBounds(fakeIcon, profile.shortcutScale);

        setCompoundDrawables(null, fakeIcon, null, null);
        // Clearing flag 2 makes the next onDraw recompute iconBounds for the new drawable.
        drawFlags &= ~2;
        setCompoundDrawablePadding(profile.fontOffset);

        setTag(item);

        // Runs after setTag, so the item binds to a view that already carries it.
        item.bindView(this);
    }

    /**
     * Only the top drawable is rescaled; with none bound this does nothing. Setting the drawables
     * again makes TextView pick up the new bounds.
     */
    public void setFakeIconScale(float scale) {
        Drawable[] compoundDrawables = getCompoundDrawables();
        if (compoundDrawables[1] != null) {
            IconRenderer.setScaledIconBounds(compoundDrawables[1], scale);
            setCompoundDrawables(null, compoundDrawables[1], null, null);
            drawFlags &= ~2;
        }
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // A layout pass that leaves every edge in place keeps the cached icon bounds and
        // background size.
        if (getLeft() != left || getRight() != right || getTop() != top
                || getBottom() != bottom) {
            boundsChanged = true;
            drawFlags &= ~2;
        }
        return super.setFrame(left, top, right, bottom);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Also accepts the captured background, so its invalidation and animation callbacks are
        // honored even if the view's current background is a different drawable.
        return who == background || super.verifyDrawable(who);
    }

    @Override
    public void setTag(Object tag) {
        if (tag != null) {
            // A non-null tag must be an ItemInfo and is verified before it is stored; null skips
            // the check.
            LauncherModel.verifyItemInfo((ItemInfo) tag);
        }
        super.setTag(tag);
    }

    @Override
    protected void drawableStateChanged() {
        if (isPressed()) {
            // A press from the touch path has already notified in onTouchEvent, so only other
            // presses notify here.
            if (!touchPressed) {
                setCellLayoutPressedOrFocusedIcon();
            }
        } else {
            // Records whether a glow existed, so its loss can be reported below.
            boolean backgroundWasNull = (pressedBackground == null);

            if (!stayPressed) {
                pressedBackground = null;
            }
            if (isFocused()) {
                // drawScaledContent reads getLayout().getLineTop(0), so no glow can be built
                // before the text is laid out.
                if (getLayout() == null) {
                    pressedBackground = null;
                } else {
                    pressedBackground = createPressedBackground(scratchCanvas,
                            focusedShadowInner, focusedShadowOuter);
                }
                // Focus replaces any sticky press glow with the focus glow.
                stayPressed = false;
                setCellLayoutPressedOrFocusedIcon();
            }

            // Notifies once more when this state change removed a glow that had existed.
            if (!backgroundWasNull && pressedBackground == null) {
                setCellLayoutPressedOrFocusedIcon();
            }
        }

        Drawable d = background;
        if (d != null && d.isStateful()) {
            // Keeps a stateful background in step with the view's pressed and focused state.
            d.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }

    /**
     * Renders the view offset by padding/2 on each side, scaled about the padded centre by the
     * view's own scale, and clipped above the first text line. With extended top padding 80 and
     * first line top 0, the clip bottom is 77, so the label stays out of the glow.
     */
    private void drawScaledContent(Canvas canvas, int padding) {
        Rect drawingRect = this.drawingRect;
        getDrawingRect(drawingRect);

        final int layoutTop = getExtendedPaddingTop() - 3;
        int topOffset = layoutTop + getLayout().getLineTop(0);
        drawingRect.bottom = topOffset;

        canvas.save();
        float sX = getScaleX();
        float sY = getScaleY();
        // Integer division: a width of 101 with padding 20 gives a pivot x of 60.
        canvas.scale(sX, sY, (getWidth() + padding) / 2, (getHeight() + padding) / 2);

        int dX = -getScrollX() + padding / 2;
        int dY = -getScrollY() + padding / 2;
        canvas.translate(dX, dY);

        // The intersecting overload is used from O onward; the REPLACE form is kept for older
        // releases only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipRect(drawingRect);
        } else {
            //noinspection deprecation
            canvas.clipRect(drawingRect, Region.Op.REPLACE);
        }
        // This calls this class's own draw, so the background and shadow passes also run, limited
        // to the clip.
        draw(canvas);
        canvas.restore();
    }

    /**
     * With a 100x120 view and largeRadius 20, the bitmap is 120x140 and the content is offset by
     * 10, matching getPressedOrFocusedBackgroundPadding. The second color argument is passed to
     * drawShadow first.
     */
    private Bitmap createPressedBackground(Canvas canvas, int shadowColor, int shadowColor2) {
        int padding = shadowHelper.largeRadius;
        int width = getWidth() + padding;
        int height = getHeight() + padding;

        Bitmap b1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(b1);
        drawScaledContent(canvas, padding);
        shadowHelper.drawShadow(b1, canvas, shadowColor2, shadowColor);
        // Detaching lets scratchCanvas be reused without keeping a reference to the returned
        // bitmap.
        canvas.setBitmap(null);

        return b1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so isPressed() reflects this event; in a scrolling parent, View may
        // delay the pressed state, leaving touchPressed false so drawableStateChanged notifies
        // later.
        boolean result = super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A glow that already exists, for example a sticky one, is reused instead of
                // rebuilt.
                if (pressedBackground == null) {
                    pressedBackground = createPressedBackground(scratchCanvas,
                            pressedShadowInner, pressedShadowOuter);
                }
                if (isPressed()) {
                    touchPressed = true;
                    setCellLayoutPressedOrFocusedIcon();
                } else {
                    touchPressed = false;
                }
                touchHelper.start();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On release the glow survives only while the view still reports pressed.
                if (!isPressed()) {
                    pressedBackground = null;
                }
                touchHelper.cancel();
                break;
        }
        return result;
    }

    /**
     * The badge is drawn only for values above 0.
     */
    private int notificationNum = 0;
    /**
     * Created on first badge draw; holds the text bounds, then briefly the background drawable's
     * previous bounds.
     */
    private Rect notificationTextRect = null;
    private int minNotificationSize = 0;

    public void setNotificationNum(int num) {
        this.notificationNum = num;
        invalidate();
    }

    /**
     * Turning it off drops the glow at once; turning it on keeps the current glow through the end
     * of the press.
     */
    public void setStayPressed(boolean stayPressed) {
        this.stayPressed = stayPressed;
        if (!stayPressed) {
            pressedBackground = null;
        }
        setCellLayoutPressedOrFocusedIcon();
    }

    public void setCellLayoutPressedOrFocusedIcon() {
        if (getParent() instanceof ShortcutAndWidgetContainer) {
            ShortcutAndWidgetContainer parent = (ShortcutAndWidgetContainer) getParent();
            if (parent != null) {
                CellLayout cellLayout = (CellLayout) parent.getParent();
            }
        }
    }

    public Bitmap getPressedOrFocusedBackground() {
        return pressedBackground;
    }

    /**
     * Half the extra bitmap size, which is the offset at which the view's content starts inside
     * the glow bitmap.
     */
    public int getPressedOrFocusedBackgroundPadding() {
        return shadowHelper.largeRadius / 2;
    }

    /**
     * With shadows on, it paints the captured background itself and then the text. A transparent
     * label is drawn once with no shadow. Otherwise one full pass with a drop shadow is followed
     * by a pass clipped below the extended top padding with a tighter shadow, so the label gets
     * both shadows and the icon area only the first.
     */
    @Override
    public void draw(Canvas canvas) {
        if (!shadowsEnabled) {
            super.draw(canvas);
            return;
        }

        Drawable background = this.background;
        if (background != null) {
            final int scrollX = getScrollX();
            final int scrollY = getScrollY();

            if (boundsChanged) {
                background.setBounds(0, 0,  getRight() - getLeft(), getBottom() - getTop());
                boundsChanged = false;
            }

            // The OR is zero only when both offsets are zero, which skips the translate pair.
            if ((scrollX | scrollY) == 0) {
                background.draw(canvas);
            } else {
                canvas.translate(scrollX, scrollY);
                background.draw(canvas);
                canvas.translate(-scrollX, -scrollY);
            }
        }

        if (getCurrentTextColor() == transparentColor) {
            getPaint().clearShadowLayer();
            super.draw(canvas);
        } else {
            getPaint().setShadowLayer(4.0f, 0.0f, 2.0f, -587202560);
            super.draw(canvas);

            canvas.save();
            canvas.clipRect(getScrollX(), getScrollY() + getExtendedPaddingTop(),
                            getScrollX() + getWidth(), getScrollY() + getHeight(), Region.Op.INTERSECT);
            getPaint().setShadowLayer(1.75f, 0.0f, 0.0f, -872415232);
            super.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Must run before super.onDraw and the badge, which is anchored to iconBounds.
        updateIconBounds();
        super.onDraw(canvas);

        if (notificationNum > 0) {
            drawNotificationBadge(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final Drawable background = this.background;
        if (background != null) {
            // Lets the background's invalidations and animations reach this view; detach clears
            // the callback so the drawable no longer refers to the view.
            background.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        final Drawable background = this.background;
        if (background != null) {
            background.setCallback(null);
        }
    }

    @Override
    public void setTextColor(int color) {
        textColor = color;
        // Only the exact transparentColor value counts as hidden.
        if (textColor == transparentColor) {
            hasVisibleText = false;
        } else {
            hasVisibleText = true;
        }
        super.setTextColor(color);
    }

    public void setShadowsEnabled(boolean flag) {
        shadowsEnabled = flag;
        // Clears the paint's shadow immediately; draw reapplies per-pass shadows once they are
        // enabled again.
        getPaint().clearShadowLayer();
        invalidate();
    }

    public void setTextVisibility(boolean visible) {
        // A label whose stored color is transparent can never be shown.
        if (textColor == transparentColor) {
            visible = false;
        }
        if (visible) {
            super.setTextColor(textColor);
        } else {
            // Hides through super so textColor keeps the real color for a later show.
            super.setTextColor(transparentColor);
        }
        hasVisibleText = visible;
    }

    @Override
    protected boolean onSetAlpha(int alpha) {
        // Always reports alpha as handled; the superclass is told only when the value changes.
        if (lastAlpha != alpha) {
            lastAlpha = alpha;
            super.onSetAlpha(alpha);
        }
        return true;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        // Also stops the custom long-press timer.
        touchHelper.cancel();
    }

    /**
     * Only the flag value 2 is used, meaning iconBounds is current.
     */
    protected int drawFlags = 0;
    /**
     * Top icon rectangle in scrolled view coordinates; the badge anchor.
     */
    protected Rect iconBounds = new Rect();
    /**
     * Visible area in scrolled coordinates, the same size as the view.
     */
    protected Rect scrolledBounds = new Rect();

    protected final void updateIconBounds() {
        // Bit 2 marks that the icon bounds have already been computed
        if ((drawFlags & 2) != 0) {
            return;
        }

        Drawable[] drawables = getCompoundDrawables();
        if (drawables[1] != null) {
            final int drawableSizeY = drawables[1].getBounds().height();
            final int drawableSizeX = drawables[1].getBounds().width();

            // With width 200, compound paddings 10, plain paddings 10 and a 60px icon, available
            // is 100 and left is 10+10+50 = 70, so the icon spans 70..130.
            final int availableWidth = this.getWidth()
                    - this.getCompoundPaddingLeft() - this.getCompoundPaddingRight()
                    - drawableSizeX - this.getPaddingLeft() - this.getPaddingRight();
            int locationByLeft = this.getCompoundPaddingLeft() + this.getPaddingLeft()
                    + (availableWidth / 2);

            iconBounds.left = locationByLeft + getScrollX();
            iconBounds.top = getPaddingTop() + getScrollY();
            iconBounds.right = iconBounds.left + drawableSizeX;
            iconBounds.bottom = iconBounds.top + drawableSizeY;

            float scrollOffsetX = getScrollX();
            float scrollOffsetY = getScrollY();

            scrolledBounds.set(
                    (int) scrollOffsetX,
                    (int) scrollOffsetY,
                    (int) (scrollOffsetX + getWidth()),
                    (int) (scrollOffsetY + getHeight()));

            // The flag is set only once the view has a width, so a draw before layout doesn't
            // cache wrong bounds; with no top drawable it stays clear.
            if (getWidth() != 0) {
                drawFlags |= 2;
            }
        }
    }

    /**
     * Height is the larger of the text height and 24dp, with whiteSpace half the leftover; width
     * is the larger of the text width plus twice whiteSpace and 24dp. With text 20x12 and a 48px
     * minimum: height 48, whiteSpace 14, width max(40, 48) = 48. The badge centres on the icon's
     * top-right corner.
     */
    private final void drawNotificationBadge(Canvas canvas) {
        if (notificationTextRect == null) {
            notificationTextRect = new Rect();
        }
        String num = String.valueOf(notificationNum);

        AppConstants.titlePaint.getTextBounds(num, 0, num.length(), notificationTextRect);
        Logger.logTagged("FakeTextView", " mNfTextRect:" + notificationTextRect);

        Drawable d = AppCore.getInstance().getIconCache().getNotificationBg();

        int textTop = notificationTextRect.top;
        int notificationHeight = Math.max(notificationTextRect.bottom - notificationTextRect.top,
                                          minNotificationSize);

        float whiteSpace = (notificationHeight - notificationTextRect.bottom
                + notificationTextRect.top) / 2f;

        int notificationWidth = Math.max((int) (notificationTextRect.right
                - notificationTextRect.left + whiteSpace * 2), minNotificationSize);

        float left = iconBounds.right  - notificationWidth * 0.5f;
        float top = iconBounds.top  - notificationHeight * 0.5f;

        // Pulls the badge back inside the right edge, 0.4dp in.
        if (left + notificationWidth > getWidth() + getScrollX()) {
            left = getWidth() + getScrollX() - notificationWidth - Utils.dpToPx(0.4f, displayMetrics);
        }
        // Keeps the badge below the top edge.
        if (top < getScrollY()) {
            top = getScrollY() + Utils.dpToPx(0.4f, displayMetrics);
        }

        // The drawable's bounds are saved and restored, so this call leaves them as it found them.
        notificationTextRect.set(d.getBounds());

        d.setBounds((int) left, (int) top, (int) (left + notificationWidth),
                    (int) (top + notificationHeight));
        d.draw(canvas);

        d.setBounds(notificationTextRect);


        // Uses the integer half of the badge width, 0.07dp to the left.
        float numLeft = left + notificationWidth / 2 - Utils.dpToPx(0.07f, displayMetrics);
        // textTop is negative for text above the baseline, so subtracting it puts the text's top
        // at top + whiteSpace, then 0.5dp up.
        float numTop = top + whiteSpace - textTop - Utils.dpToPx(0.5f, displayMetrics);

        canvas.drawText(num, numLeft, numTop, AppConstants.titlePaint);
    }
}
