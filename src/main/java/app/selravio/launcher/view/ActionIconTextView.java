/*
 * A launcher icon view that binds action icons; for type 1 it shows the ram boost label and icon
 * and draws a memory usage gauge over the icon. While attached it is registered with
 * ThemeAdController as a memory listener. onMemoryChanged turns each report into a percentage,
 * setProgress stores it and requests a redraw, and onDraw paints the arc and percentage on top of
 * the normal icon. Gauge sizes come from scale, which depends on whether the current icon theme is
 * this launcher's own package. Two animation sets, exit and enter, forward their start and end to
 * separately settable BoosterListeners.
 */
package app.selravio.launcher.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.actionicon.view.RamBoosterAnimationView;
import app.selravio.launcher.utils.DialogUtils;

import unnamed.ActionIconInfo;
import unnamed.AppCore;
import unnamed.DeviceProfile;
import unnamed.IconRenderer;
import unnamed.LauncherPrefs;
import unnamed.ThemeAdController;
import unnamed.Utils;

public class ActionIconTextView extends BubbleTextView implements ThemeAdController.MemoryListener {
    private static final String TAG = "ActionIconTextView";
    /**
     * Points at the DialogUtils activity in this app; its activity icon serves as the boost icon
     * when another icon theme is active.
     */
    private static final ComponentName ramboostComponent = new ComponentName("app.selravio.launcher", DialogUtils.class.getName());
    private Paint textPaint;
    private Paint strokePaint;
    private DisplayMetrics displayMetrics;
    /**
     * -1 means no memory reading has arrived, and onDraw skips the gauge until a value of 0 or
     * more is set.
     */
    private int progress = -1;
    /**
     * 0 means not yet computed; drawProgress fills it on the first draw and keeps it after that,
     * while centerY is recomputed on every draw.
     */
    private int centerX = 0;
    private int centerY = 0;
    /**
     * Gauge radius in pixels, 16.8dp times scale, set in initPaints.
     */
    private int arcRadius;
    private DeviceProfile config;
    private Animation scaleUpAnimation;
    private Animation fadeOutAnimation;
    private Animation scaleDownAnimation;
    private AnimationSet exitAnimationSet;
    private AnimationSet enterAnimationSet;
    private Animation fadeInAnimation;
    private Animation scaleInAnimation;
    private RamBoosterAnimationView.BoosterListener animationListener;
    private RamBoosterAnimationView.BoosterListener endingAnimationListener;
    private long lastRemindTime;
    /**
     * Multiplier for gauge sizes set by updateScale: shortcutScale with the launcher's own icon
     * theme, 0.75 of it with any other.
     */
    private float scale;
    /**
     * Top drawable size times shortcutScale, updated in setCompoundDrawables; drawProgress uses it
     * to find the icon's center.
     */
    private int iconWidth;
    private int iconHeight;

    public ActionIconTextView(Context context) {
        this(context, null);
    }

    public ActionIconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionIconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
        initAnimations();
    }

    /**
     * Exit set: fade out over 0–666 ms, scale up 1 to 1.1 over 0–333 ms, then scale down 1.1 to
     * 0.5 over 333–666 ms. Enter set: scale from 0 and fade in together over 250 ms. Every scale
     * pivots on the view center. The sets pass false, so each child keeps its own interpolator.
     */
    private void initAnimations() {
        exitAnimationSet = new AnimationSet(false);
        enterAnimationSet = new AnimationSet(false);
        scaleUpAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleUpAnimation.setDuration(333);
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(666);
        scaleDownAnimation = new ScaleAnimation(1.1f, 0.5f, 1.1f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleDownAnimation.setStartOffset(333);
        scaleDownAnimation.setDuration(333);
        exitAnimationSet.addAnimation(fadeOutAnimation);
        exitAnimationSet.addAnimation(scaleUpAnimation);
        exitAnimationSet.addAnimation(scaleDownAnimation);
        scaleInAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleInAnimation.setDuration(250);
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(250);
        enterAnimationSet.addAnimation(scaleInAnimation);
        enterAnimationSet.addAnimation(fadeInAnimation);
        // Start and end of the exit set go to animationListener; a null listener simply ignores
        // them.
        exitAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (animationListener != null) {
                    animationListener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animationListener != null) {
                    animationListener.onEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The enter set reports to the separate endingAnimationListener, so callers can react to
        // each phase.
        enterAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (endingAnimationListener != null) {
                    endingAnimationListener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (endingAnimationListener != null) {
                    endingAnimationListener.onEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void setOnAnimationListener(RamBoosterAnimationView.BoosterListener listener) {
        this.animationListener = listener;
    }

    public void setOnEndingAnimationListener(RamBoosterAnimationView.BoosterListener listener) {
        this.endingAnimationListener = listener;
    }

    /**
     * startAnimation restarts the set from the beginning even if it is already running.
     */
    public void playExitAnimation() {
        this.startAnimation(exitAnimationSet);
    }

    public void playEnterAnimation() {
        this.startAnimation(enterAnimationSet);
    }

    /**
     * config must be assigned before any icon is set, because the overridden setCompoundDrawables
     * reads config.shortcutScale.
     */
    public void bind(ActionIconInfo data) {
        config = AppCore.getInstance().getDeviceProfile();
        setTextColor(config.fontColor);
        setText(buildLabel(data));
        if (data.linkedInfo != null) applyFromAppInfo(data.linkedInfo, AppCore.getInstance().getIconCache());
        // Type 1 swaps the linked icon for the ram boost background. With no bitmap, the icon set
        // from data.linkedInfo stays.
        if (data.getType() == 1) {
            Bitmap bg = getRamboostIconBg();
            if (bg != null) {
                Drawable icon = IconRenderer.toScaledDrawable(bg, config.shortcutScale);
                this.setCompoundDrawablePadding(config.fontOffset);
                this.setCompoundDrawables(null, icon, null, null);
            }
        }
        // The tag holds the bound info, and bindView gets the view only after its label and icon
        // are in place.
        setTag(data);
        data.bindView(this);
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Only the top drawable is measured; when it is null, the previous iconWidth and
        // iconHeight stay.
        super.setCompoundDrawables(left, top, right, bottom);
        Drawable[] draws = getCompoundDrawables();
        if (draws[1] != null) {
            iconHeight = (int) (draws[1].getIntrinsicHeight() * config.shortcutScale);
            iconWidth = (int) (draws[1].getIntrinsicWidth() * config.shortcutScale);
        }
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Only type 1 gets a label; every other type gets null text.
     */
    private String buildLabel(ActionIconInfo data) {
        if (data.getType() == 1) {
            return getContext().getString(R.string.ram_boost);
        }
        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super.onDraw so the gauge sits over the icon and label.
        if (progress > -1) {
            drawProgress(canvas);
        }
    }

    /**
     * An unchanged value causes no redraw; postInvalidate may be called off the UI thread.
     */
    public void setProgress(int progress) {
        if (this.progress != progress) {
            this.progress = progress;
            this.postInvalidate();
        }
    }

    private void updateScale() {
        // If the device profile is null, scale keeps its previous value, which is 0 before any
        // successful call.
        config = AppCore.getInstance().getDeviceProfile();
        if (config == null)
            return;
        if (isLauncherPackage()) {
            scale = config.shortcutScale * 1.0f;
        } else {
            scale = config.shortcutScale * 0.75f;
        }
    }

    /**
     * equals is called on the constant, so a null theme preference gives false instead of
     * throwing.
     */
    private boolean isLauncherPackage() {
        config = AppCore.getInstance().getDeviceProfile();
        final String theme = LauncherPrefs.getCurrentIconRes(getContext());
        final String defaultTheme = "app.selravio.launcher";
        return defaultTheme.equals(theme);
    }

    /**
     * Every size is multiplied by scale, so updateScale runs first. With scale 1 at density 3:
     * stroke 15px, radius 16.8 × 3 = 50.4, truncated to 50px.
     */
    private void initPaints() {
        updateScale();
        displayMetrics = getResources().getDisplayMetrics();
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(Utils.dpToPx(5.0f, displayMetrics) * scale);
        strokePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setTextSize(Utils.spToPx(9.0f, displayMetrics) * scale);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.rgb(101, 127, 141));
        Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        textPaint.setTypeface(tf);
        textPaint.setAntiAlias(true);
        arcRadius = (int) (Utils.dpToPx(16.8f, displayMetrics) * scale);
    }

    /**
     * The listener is added on attach and removed on detach, so memory updates only reach the view
     * while it is in a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeAdController controller = ThemeAdController.getInstance(this.getContext().getApplicationContext());
        controller.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        ThemeAdController controller = ThemeAdController.getInstance(this.getContext().getApplicationContext());
        controller.removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean onSetAlpha(int alpha) {
        return false;
    }

    private void drawProgress(Canvas canvas) {
        if (centerX == 0) {
            // (getWidth() - iconWidth) / 2 + iconWidth / 2 is about half the width: the icon's
            // horizontal center, offset by scrolledBounds.left.
            centerX = scrolledBounds.left + (getWidth() - iconWidth) / 2 + iconWidth / 2;
        }
        // Compound padding top minus drawable padding is the icon's bottom edge; subtracting
        // iconHeight and adding half of it gives the center. Padding 100, drawable padding 8, icon
        // 60: 100 - 8 - 60 + 30 = 62, plus scrolledBounds.top.
        centerY = getCompoundPaddingTop() - getCompoundDrawablePadding() - iconHeight + scrolledBounds.top + iconHeight / 2;
        RectF rectF = new RectF(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
        // background track, then the usage arc over the same 267 degree sweep
        strokePaint.setColor(0xffa2b3bb);
        // Angles run clockwise from 3 o'clock: the arc starts at 138° and ends at 405° (45°),
        // leaving the gap at the bottom.
        canvas.drawArc(rectF, 138.0f, 267.0f, false, strokePaint);
        // Color bands: below 70, 70 to 79, and 80 or more.
        if (this.progress < 70) {
            strokePaint.setColor(0xff18deca);
        } else if (this.progress >= 70 && this.progress < 80) {
            strokePaint.setColor(0xfffb9151);
        } else {
            strokePaint.setColor(0xfffa8077);
        }
        // Integer arithmetic: progress 55 gives 55 × 267 / 100 = 146 degrees; 100 fills the whole
        // track.
        canvas.drawArc(rectF, 138.0f, this.progress * 267 / 100, false, strokePaint);
        String str = String.valueOf(this.progress) + "%";
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Adding half the ascent-to-descent height to centerY and lifting by 2dp places the text
        // roughly in the middle of the ring.
        canvas.drawText(str, this.centerX, centerY + (fontMetrics.descent - fontMetrics.ascent) / 2 - Utils.dpToPx(2.0f, displayMetrics), textPaint);
    }

    public void setLastRemindTime() {
        lastRemindTime = System.currentTimeMillis();
    }

    /**
     * The launcher theme uses the boost_bg resource drawn to a bitmap; any other theme uses the
     * activity icon of ramboostComponent. If that activity is not found it returns null and
     * callers keep the current icon.
     */
    private Bitmap getRamboostIconBg() {
        if (isLauncherPackage()) {
            Drawable icon = getResources().getDrawable(R.drawable.boost_bg);
            IconRenderer.setIconBounds(icon);
            return IconRenderer.asBitmap(icon);
        }
        try {
            Drawable icon = LauncherApp.getCachedPackageManager().getActivityIcon(ramboostComponent);
            return IconRenderer.renderIconAt(icon, getContext(), false, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public void onMemoryChanged(long inuse, long max, long available) {
        // used share of memory as a percentage
        int usage = (int) ((1 - (float) available / (float) max) * 100);
        // Example: max 4000, available 1000 gives (1 - 0.25) × 100 = 75, drawn in the middle band.
        // The cast truncates fractions.
        setProgress(usage);
    }

    /**
     * Recomputes paints first, since the icon theme may have changed scale, then reloads the boost
     * icon. Unlike bind it neither checks the type nor sets the drawable padding.
     */
    public void refresh() {
        initPaints();
        Bitmap bg = getRamboostIconBg();
        if (bg != null) {
            Drawable icon = IconRenderer.toScaledDrawable(bg, config.shortcutScale);
            this.setCompoundDrawables(null, icon, null, null);
        }
    }
}
