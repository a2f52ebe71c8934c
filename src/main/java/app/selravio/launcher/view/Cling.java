/*
 * Draws a dimming overlay over the launcher that points at one target, chosen by the identifier
 * string read from the view's styled attributes: the theme icon, the all-apps button, or a
 * long-press spot on the workspace. setUp must run before the custom scrim, hole and arrow are
 * drawn; until then, or after reset, dispatchDraw only draws the children. show fades the overlay
 * or its content child in, hide fades it out, and both carry the optional anchor view along.
 * Target bounds worked out during each draw are later matched against the last touch-down point to
 * route clicks and long clicks to the launcher, while flings go to a SwipeListener.
 */
package app.selravio.launcher.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.FocusFinder;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.R;
import app.selravio.launcher.screen.CellLayout;
import app.selravio.launcher.screen.Workspace;
import app.selravio.launcher.theme.ThemeManager;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.widgetdiy.ThemesActivity;

import java.util.ArrayList;

import unnamed.AppCore;
import unnamed.DeviceProfile;
import unnamed.InfoListHelper;
import unnamed.ItemInfo;
import unnamed.Logger;
import unnamed.Utils;
import unnamed.WindowInsetsListener;

/**
 * The view serves as its own click, long-click and touch listener once setUp registers them, so
 * one recorded touch-down point serves both click paths.
 */
public class Cling extends FrameLayout
        implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, WindowInsetsListener {

    /**
     * Values compared against drawIdentifier; the three theme and workspace values always take the
     * same branch in show, hover, click, long click and draw.
     */
    private static String themePortraitId = "theme_portrait";
    private static String workspaceLandscapeId = "workspace_landscape";
    private static String workspaceLargeId = "workspace_large";
    private static String swipeId = "swipe_identifier";

    private Launcher launcher;
    /**
     * Uses MULTIPLY, where the result alpha is source alpha times destination alpha, so drawing
     * with alpha 0 clears the scrim and alpha 128 roughly halves it.
     */
    private Paint maskPaint;
    private Paint circlePaint;
    private Paint highlightPaint;
    private Drawable background;

    private final Rect insetsRect = new Rect();
    /**
     * Taken from the first attribute of the Cling styleable; it must be present in the layout,
     * because show, the touch handlers and dispatchDraw call equals on it directly.
     */
    private String drawIdentifier;

    /**
     * Set in setUp to black with alpha 0xDD, about 87 percent opaque.
     */
    private int scrimColor;

    private GestureDetector gestureDetector;

    /**
     * Makes repeat setUp calls do nothing and makes dispatchDraw skip the overlay drawing; reset
     * clears it.
     */
    private boolean initialized;

    /**
     * Holds the last ACTION_DOWN position in this view's coordinates; onClick and onLongClick test
     * it directly against targetBounds, which holds drag-layer coordinates.
     */
    private int[] touchLocation = new int[2];
    /**
     * Filled only during dispatchDraw, so it stays empty until the first draw and contains no
     * point before then.
     */
    private Rect targetBounds = new Rect();
    /**
     * When present, it gets the scrim as its background in place of a drawn scrim, and it is faded
     * in and out together with this view.
     */
    private View anchorView;
    /**
     * The theme icon found by the last draw; onClick passes it to the launcher as if the icon
     * itself had been tapped.
     */
    private BubbleTextView tipView;

    public static boolean themeClingShown;
    public static boolean workspaceClingShown;
    public static boolean longPressClingShown;
    public static boolean layoutClingShown;
    /**
     * May be null; the gesture listener checks it before each callback.
     */
    private SwipeListener flingListener;

    public Cling(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Cling(Context context) {
        this(context, null, 0);
    }

    /**
     * The typed array is recycled right after the identifier is read. Making the view clickable
     * lets the click and long-click listeners fire even over empty areas.
     */
    public Cling(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.Cling, defStyle, 0);
        drawIdentifier = typedArray.getString(0);
        typedArray.recycle();

        setClickable(true);
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    /**
     * The assignments happen only on the first call after construction or reset; later calls keep
     * the first launcher and anchor.
     */
    public void setUp(Launcher launcher, View view) {
        if (!initialized) {
            this.launcher = launcher;
            this.anchorView = view;
            // An alpha of 0xDD is 221 of 255, so the dimmed screen still shows through faintly.
            scrimColor = 0xDD000000;

            setOnLongClickListener(this);
            setOnClickListener(this);
            setOnTouchListener(this);

            maskPaint = new Paint();
            // The mask starts with alpha 0, and drawTipHighlight sets it to 128 and then back to 0
            // around each circle it draws.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            maskPaint.setColor(0xFFFFFF);
            maskPaint.setAlpha(0);
            // anti alias
            maskPaint.setAntiAlias(true);

            int circleBgColor = getResources().getColor(R.color.first_run_cling_circle_background_color);
            circlePaint = new Paint();
            circlePaint.setColor(circleBgColor);
            // anti alias
            circlePaint.setAntiAlias(true);

            // Set the highlight paint
            highlightPaint = new Paint();
            highlightPaint.setColor(0x72BBED);
            // anti alias
            highlightPaint.setAntiAlias(true);

            initialized = true;
        }
    }

    /**
     * The delay argument is used as the fade duration. The hardware layer lets alpha animations
     * composite the whole overlay at once.
     */
    public void show(boolean animate, int delay) {
        setVisibility(View.VISIBLE);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        Logger.logTagged("Cling", "mDrawIdentifier:" + drawIdentifier);
        // These identifiers fade only the content child while the view itself stays fully opaque,
        // so the scrim appears at once and the animate flag is ignored. The layout must contain a
        // content child, or getContent returns null here.
        if (drawIdentifier.equals(themePortraitId) ||
                drawIdentifier.equals(workspaceLandscapeId) ||
                drawIdentifier.equals(workspaceLargeId) ||
                drawIdentifier.equals("long_press_portrait")) {
            View content = getContent();
            content.setAlpha(0f);
            content.animate().alpha(1f)
                    .setDuration(delay)
                    .setListener(null)
                    .start();
            setAlpha(1f);
        } else {
            // Other identifiers fade the whole view, scrim included, when animating; buildLayer
            // renders the layer before the first animated frame.
            if (animate) {
                buildLayer();
                setAlpha(0f);
                animate()
                        .alpha(1f)
                        .setInterpolator(new AccelerateInterpolator())
                        .setDuration(delay)
                        .setListener(null)
                        .start();
            } else {
                setAlpha(1f);
            }
        }

        if (anchorView != null) {
            anchorView.setVisibility(View.VISIBLE);
            anchorView.setAlpha(0f);
            anchorView.animate().alpha(1f)
                    .setDuration(delay)
                    .setListener(null)
                    .start();
        }

        // Focus is requested in a posted runnable, so it runs after the current message and the
        // new visibility.
        setFocusableInTouchMode(true);
        post(new Runnable() {
            @Override
            public void run() {
                setFocusable(true);
                requestFocus();
            }
        });

    }

    /**
     * endAction is run with no null check once the fade ends, so callers must pass one; the view
     * is set to GONE before it runs.
     */
    public void hide(int duration, final Runnable endAction) {
        ViewPropertyAnimator animator = animate().alpha(0f)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setVisibility(View.GONE);
                        endAction.run();
                    }
                });
        animator.start();

        // The anchor fades over the same duration but hides itself in its own listener, which has
        // no link to endAction.
        if (anchorView != null) {
            anchorView.animate()
                    .alpha(0f)
                    .setDuration(duration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            anchorView.setVisibility(View.GONE);
                        }
                    })
                    .start();
        }
    }

    /**
     * Clearing initialized makes dispatchDraw draw only the children until setUp runs again, and
     * setUp then rebuilds the paints and listeners.
     */
    public void reset() {
        background = null;
        initialized = false;
    }

    /**
     * The insets are kept and applied as padding, so the children lay out inside the inset area
     * while the scrim still covers the full view.
     */
    @Override
    public void setInsets(Rect insets) {
        insetsRect.set(insets);
        setPadding(insets.left, insets.top, insets.right, insets.bottom);
    }

    public View getContent() {
        return findViewById(R.id.content);
    }

    public String getDrawIdentifier() {
        return drawIdentifier;
    }

    /**
     * Both overloads pass this view as the root to FocusFinder, so key navigation only moves among
     * the overlay's own descendants.
     */
    @Override
    public View focusSearch(int direction) {
        return this.focusSearch(this, direction);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        return FocusFinder.getInstance().findNextFocus(this, focused, direction);
    }

    /**
     * Returning true for these five identifiers consumes hover events; any other identifier lets
     * them pass.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return drawIdentifier.equals(themePortraitId)
                || drawIdentifier.equals(workspaceLandscapeId)
                || drawIdentifier.equals(workspaceLargeId)
                || drawIdentifier.equals("long_press_portrait")
                || drawIdentifier.equals("layout_long_press_portrait");
    }

    /**
     * Each event goes to the gesture detector for fling detection, but its result is ignored, so
     * the view's normal click and long-click handling still runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * Returning false lets the event reach onTouchEvent, so recording the down point here costs
     * the click handling nothing.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touchLocation[0] = (int) motionEvent.getX();
            touchLocation[1] = (int) motionEvent.getY();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // A tap outside the last drawn target bounds does nothing, and identifiers other than the
        // two branches below ignore taps entirely.
        if (targetBounds.contains(touchLocation[0], touchLocation[1])) {
            if (drawIdentifier.equals(themePortraitId)
                    || drawIdentifier.equals(workspaceLandscapeId)
                    || drawIdentifier.equals(workspaceLargeId)) {
                launcher.dismissThemeCling();
                launcher.onClick(tipView);
            } else if (drawIdentifier.equals("long_press_portrait")) {
                launcher.dismissLongPressClingWithNoCb(null);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true for the theme identifiers consumes the press, so no click follows on
        // release; the other branches return false, so a click can still follow after the long
        // press.
        if (drawIdentifier.equals(themePortraitId)
                || drawIdentifier.equals(workspaceLandscapeId)
                || drawIdentifier.equals(workspaceLargeId)) {
            return true;
        } else if (drawIdentifier.equals("long_press_portrait")) {
            launcher.dismissLongPressClingWithNoCb(null);
            // The cling is dismissed on any long press, but all apps opens only when the press
            // began inside the all-apps button bounds.
            if (targetBounds.contains(touchLocation[0], touchLocation[1])) {
                launcher.showAllApps(true);
            }
        } else if (drawIdentifier.equals("layout_long_press_portrait")) {
            launcher.dismissLayoutLongPressCling();
            launcher.enterEditMode(true, true);
        }
        return false;
    }

    /**
     * The identifier decides how the scrim is applied: the anchor view's background, a stretched
     * background drawable, an offscreen bitmap for identifiers that need a hole or a later
     * composite, or a plain fill on the canvas.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!initialized) {
            super.dispatchDraw(canvas);
            return;
        }

        canvas.save();
        Canvas preDrawCanvas = null;
        Bitmap preDrawBitmap = null;

        if (anchorView != null) {
            anchorView.setBackgroundColor(scrimColor);
        } else {
            if (background != null) {
                background.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
                background.draw(canvas);
            } else if (drawIdentifier.equals(themePortraitId)
                    || drawIdentifier.equals(workspaceLandscapeId)
                    || drawIdentifier.equals(workspaceLargeId)
                    || drawIdentifier.equals("long_press_portrait")) {
                // The offscreen bitmap lets a hole be cut into the scrim before it is copied onto
                // the real canvas; it is only made when there is no anchor and no background, so
                // the highlight helpers receive null otherwise.
                preDrawBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                preDrawCanvas = new Canvas(preDrawBitmap);

                // Draw a background scrim
                preDrawCanvas.drawColor(scrimColor);
            } else {
                // Draw a background scrim
                canvas.drawColor(scrimColor);
            }
        }


        // The screen size read here decides the hole radius in pixels and which screen third and
        // half the arrow is placed in.
        DisplayMetrics metrics = new DisplayMetrics();
        launcher.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);

        final float alpha = getAlpha();
        final View content = getContent();
        final float contentAlpha = (content != null) ? content.getAlpha() : 1f;
        int clingCenterX;
        int clingCenterY;

        if (drawIdentifier.equals(themePortraitId)
                || drawIdentifier.equals(workspaceLandscapeId)
                || drawIdentifier.equals(workspaceLargeId)) {
            // This branch finds the theme icon's view, stores its bounds for click testing, cuts
            // the hole and then draws the arrow on top.
            ItemInfo themeInfo = getThemeInfo();
            if (themeInfo != null) {
                int[] coordinates = new int[2];
                BubbleTextView bubbleTextView = (BubbleTextView) themeInfo.getView();
                if (bubbleTextView != null) {
                    tipView = bubbleTextView;
                    launcher.getDragLayer().getLocationInDragLayer(bubbleTextView, coordinates);
                    targetBounds.set(coordinates[0],
                            coordinates[1],
                            coordinates[0] + bubbleTextView.getWidth(),
                            coordinates[1] + bubbleTextView.getHeight());
                    int icon_width = bubbleTextView.getWidth();
                    clingCenterX = coordinates[0] + icon_width / 2;

                    DeviceProfile deviceProfile = AppCore.getInstance().getDeviceProfile();

                    // The center sits half an icon below the icon's top, plus the font offset, the
                    // view's top padding and dp2px(6). For example, a top of 300, iconSize 144,
                    // fontOffset 0, padding 12 and dp2px(6) of 18 give 300 + 72 + 12 + 18 = 402.
                    clingCenterY = coordinates[1] + (deviceProfile.iconSize / 2)
                            + deviceProfile.fontOffset + bubbleTextView.getPaddingTop() + DimenUtils
                            .dp2px(6);
                    // The scrim and its hole are put onto the canvas first, so the arrow drawn
                    // afterwards lands on top of the scrim.
                    drawTipHighlight(preDrawCanvas,
                            canvas,
                            preDrawBitmap,
                            clingCenterX,
                            clingCenterY,
                            metrics);

                    Bitmap bitmap = null;
                    int arrowHeadX = 0;
                    int arrowHeadY = 0;
                    int tipTranslationY;
                    float phaseAngle = 0;
                    // A target centered in the top third gets an arrow level with the center and
                    // the tip 55dp below it; a lower target gets the arrow raised by its own
                    // height and the tip 60dp above the arrow. On a 1080 by 1920 screen, a center
                    // at (200, 400) is under 640 and left of 540, so the rotated right arrow
                    // starts at x = 200 + cling_width + dp2px(5).
                    int vertical_space = metrics.heightPixels / 3;
                    int cling_width = DimenUtils.dp2px(48);
                    if (clingCenterY < vertical_space) {
                        // Top screen
                        if (clingCenterX < metrics.widthPixels / 2) {
                            bitmap = BitmapFactory.decodeResource(getContext().getResources(),
                                    R.drawable.guide_right_arrow);
                            arrowHeadX = clingCenterX + cling_width + DimenUtils.dp2px(5);
                            phaseAngle = 180;
                        } else {
                            bitmap = BitmapFactory.decodeResource(getContext().getResources(),
                                    R.drawable.guide_left_arrow);
                            arrowHeadX = clingCenterX - cling_width - bitmap.getWidth() - DimenUtils
                                    .dp2px(5);
                            phaseAngle = 180;
                        }
                        arrowHeadY = clingCenterY;
                        tipTranslationY = clingCenterY + DimenUtils.dp2px(55);
                    } else {
                        // Bottom screen
                        if (clingCenterX < metrics.widthPixels / 2) {
                            bitmap = BitmapFactory.decodeResource(getContext().getResources(),
                                    R.drawable.guide_left_arrow);
                            arrowHeadX = clingCenterX + cling_width + DimenUtils.dp2px(5);
                            if (bitmap != null) {
                                arrowHeadY = clingCenterY - bitmap.getHeight();
                            }
                        } else {
                            bitmap = BitmapFactory.decodeResource(getContext().getResources(),
                                    R.drawable.guide_right_arrow);
                            if (bitmap != null) {
                                arrowHeadX = clingCenterX - cling_width - bitmap.getWidth() -
                                        DimenUtils.dp2px(5);
                                arrowHeadY = clingCenterY - bitmap.getHeight();
                            }
                        }
                        tipTranslationY = arrowHeadY - DimenUtils.dp2px(60);
                    }

                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        // The rotation turns the bitmap about its own center before it is
                        // translated, and it is nonzero only in the top-third cases.
                        matrix.postRotate(phaseAngle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                        matrix.postTranslate(arrowHeadX, arrowHeadY);
                        canvas.drawBitmap(bitmap, matrix, null);

                        // The tip text moves by translation relative to its laid-out position, so
                        // the computed value is an offset, not an absolute y.
                        View tips_tv = findViewById(R.id.theme_cling_tip_tv);
                        tips_tv.setTranslationY(tipTranslationY);
                    }
                }

            }
            // Without a theme icon view no hole is cut, but the offscreen scrim is still
            // composited so the screen stays dimmed.
            if ((themeInfo == null || themeInfo.getView() == null) && preDrawBitmap != null) {
                canvas.drawBitmap(preDrawBitmap, 0, 0, null);
            }
        } else if (drawIdentifier.equals("long_press_portrait")) {
            // The target is the hotseat's all-apps button. Its bounds are stored for the
            // long-click test, and the helper only composites the scrim.
            View destView = launcher.getHotseat().getAllAppsButton();
            int[] coordinates = new int[2];
            launcher.getDragLayer().getLocationInDragLayer(destView, coordinates);
            clingCenterX = coordinates[0] + destView.getWidth() / 2;
            clingCenterY = coordinates[1] + destView.getHeight() / 2;
            targetBounds.set(coordinates[0], coordinates[1],
                    coordinates[0] + destView.getWidth(), coordinates[1] + destView.getHeight());
            drawAllAppsHighlight(preDrawCanvas, canvas, preDrawBitmap,
                    clingCenterX, clingCenterY, metrics);
        } else if (drawIdentifier.equals("layout_long_press_portrait")) {
            // Here the scrim was filled straight onto the canvas earlier, so the hand bitmap draws
            // over it.
            Bitmap bitmap = null;
            bitmap = BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.cling_long_pressed);
            ItemInfo themeInfo = getThemeInfo();
            // Only the default theme with a theme icon on the workspace positions the bitmap from
            // cell sizes; any other case centers it on the display.
            if (ThemeManager.getIns(getContext()).isDefaultTheme()
                    && themeInfo != null) {
                Workspace workspace = launcher.getWorkspace();
                CellLayout cellLayout = workspace.getCellLayout(
                        themeInfo.screenId);
                if (cellLayout != null) {
                    int iMarginLeft = workspace.getPaddingLeft();
                    int iMarginTop = workspace.getPaddingTop();
                    int iCellWidth = cellLayout.getCellWidth();
                    int iCellHeight = cellLayout.getCellHeight();

                    int iThemeCellWidth;
                    int iThemeCellHeight;

                    String strThemeID = ThemeManager.getIns(getContext()).getCurrentThemeID();
                    if ("app.selravio.launcher".equals(strThemeID)) {
                        iThemeCellWidth = 5;
                        iThemeCellHeight = 7;

                    }else if("asset_theme_1".equals(strThemeID)){
                        iThemeCellWidth = 5;
                        iThemeCellHeight = 7;
                    } else if ("asset_theme_2".equals(strThemeID)) {
                        iThemeCellWidth = 12;
                        iThemeCellHeight = 11;

                    } else {
                        iThemeCellWidth = 5;
                        iThemeCellHeight = 7;
                    }

                    // Integer division runs before the multiply, so a cell width of 215 with
                    // multiplier 5 gives 107 * 5 = 535, plus the left padding.
                    clingCenterX = iMarginLeft + (iCellWidth / 2 * iThemeCellWidth);
                    clingCenterY = iMarginTop + (iCellHeight / 2 * iThemeCellHeight);

                    // The fractions move the bitmap so that the point 33.4 percent across and 27
                    // percent down its image lands on the computed center.
                    int left = (int) (clingCenterX - bitmap.getWidth() * 0.3342318F);
                    int top = (int) (clingCenterY - bitmap.getHeight() * 0.26954177F);

                    canvas.drawBitmap(bitmap, left, top, null);

                    View tipsTV = findViewById(R.id.tips_tv);
                    // The tip text is placed 120dp above the bitmap's top edge.
                    tipsTV.setTranslationY(top - DimenUtils.dp2px(120));
                }

            } else {
                AppCore core = AppCore.getInstance();
                DeviceProfile profile = core.getDeviceProfile();
                clingCenterX = profile.displayWidth / 2;
                clingCenterY = profile.displayHeight / 2;
                // Drawing is skipped while the profile reports a zero width or height, because the
                // center would then sit on a screen edge.
                if (clingCenterX != 0 && clingCenterY != 0) {
                    canvas.drawBitmap(bitmap,
                            clingCenterX - bitmap.getWidth() * 0.3342318F,
                            clingCenterY - bitmap.getHeight() * 0.26954177F, null);
                }
            }
        }

        // The children are drawn after the restore, so the tip text and content sit above the
        // scrim and arrow.
        canvas.restore();
        super.dispatchDraw(canvas);
    }

    /**
     * Draws nothing without the offscreen canvas and bitmap that dispatchDraw makes only when there
     * is no anchor view and no background. The scrim is composited without any hole.
     */
    private void drawAllAppsHighlight(Canvas preDrawCanvas, Canvas canvas, Bitmap preDrawBitmap,
                                      int clingCenterX, int clingCenterY, DisplayMetrics metrics) {
        if (preDrawCanvas == null) {
            return;
        }
        canvas.drawBitmap(preDrawBitmap, 0, 0, null);

        // Detaching the bitmap leaves the offscreen canvas with nothing to draw into after the one
        // composite.
        preDrawCanvas.setBitmap(null);
    }

    // Draws the hole for the specified target
    private void drawTipHighlight(Canvas preDrawCanvas, Canvas canvas, Bitmap preDrawBitmap,
                                  int clingCenterX, int clingCenterY, DisplayMetrics metrics) {
        if (preDrawCanvas == null) {
            return;
        }
        // The outer 48dp circle halves the scrim alpha, and the inner 44dp circle at alpha 0
        // clears it fully, leaving a clear hole with a 4dp half-dimmed ring. For example, 221
        // times 128/255 gives an alpha of about 111 on the ring.
        maskPaint.setAlpha(128);
        preDrawCanvas.drawCircle(clingCenterX, clingCenterY,
                Utils.dpToPx(48, metrics), maskPaint);

        // The alpha is reset to 0 here, so the paint is left as setUp made it for the next draw.
        maskPaint.setAlpha(0);
        preDrawCanvas.drawCircle(clingCenterX, clingCenterY,
                Utils.dpToPx(44, metrics), maskPaint);

        canvas.drawBitmap(preDrawBitmap, 0, 0, null);

        preDrawCanvas.setBitmap(null);
    }

    /**
     * Scans the workspace items in order on each draw that calls it and returns the first whose
     * component is ThemesActivity in the named package; items of type 2 are skipped, and null is
     * returned when none match.
     */
    private ItemInfo getThemeInfo() {
        ComponentName themeActComp = new ComponentName("app.selravio.launcher",
                ThemesActivity.class.getName());
        ArrayList<? extends ItemInfo> items = InfoListHelper.getWorkspaceItems();
        for (int j = 0; j < items.size(); j++) {
            ItemInfo info = items.get(j);
            if (info.itemType == 2) {
                continue;
            }
            if ((info.componentName != null) && (info.componentName.equals(themeActComp))) {
                return info;
            }
        }
        return null;
    }

    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        private SwipeGestureListener() {}

        // Fling视为滑动动作
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A positive velocityY means a downward fling; zero or negative counts as up.
            // Returning false leaves the event unconsumed.
            if (velocityY > 0) {
                if (flingListener != null) {
                    flingListener.onSwipeDown();
                }
            } else {
                if (flingListener != null) {
                    flingListener.onSwipeUp();
                }
            }
            return false;
        }
    }

    /**
     * Callbacks for vertical flings on the overlay; each fling calls exactly one of them.
     */
    public interface SwipeListener {
        void onSwipeDown();

        void onSwipeUp();
    }

    /**
     * Replaces any earlier listener; passing null makes flings do nothing.
     */
    public void setOnFlingListener(SwipeListener listener) {
        this.flingListener = listener;
    }
}
