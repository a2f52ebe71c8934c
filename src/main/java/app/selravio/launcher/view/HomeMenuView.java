/*
 * Shows and hides a popup menu and passes taps on its items to one MenuItemClickListener. An item
 * tap first hides the menu at once, then calls the matching listener method; a tap on the menu's
 * own view hides it with animation. Showing hides the shared FloatingToolkitButton, and hiding
 * brings it back only when the toolkit preference is on. Three items can carry a marker dot driven
 * by LauncherPrefs flags, and a tap on the item clears that dot for good.
 */
package app.selravio.launcher.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import app.selravio.launcher.R;

import unnamed.CommonPrefs;
import unnamed.FloatingToolkitButton;
import unnamed.LauncherPrefs;

public class HomeMenuView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "HomeMenuView";

    /**
     * Only one listener is held and a later set replaces it; while it is null, item taps still
     * hide the menu but call nothing.
     */
    private MenuItemClickListener menuItemClickListener;
    private Context context;
    /**
     * Each dot is looked up only when its flag is set at inflation, so a null field means no dot
     * is shown and onClick skips clearing it.
     */
    private View effectsDot, coboSettingsDot, wallpapersDot;

    public interface MenuItemClickListener {
        void onAddClicked();

        void onLayoutClicked();

        void onScreenClicked();

        void onWallpapersClicked();

        void onThemesClicked();

        void onIconPacksClicked();

        void onEffectsClicked();

        void onCoboSettingsClicked();

        void onSystemSettingsClicked();
    }

    public HomeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every id looked up here must exist in the inflated layout, since findViewById returns
        // null for a missing id and the setOnClickListener call would then throw.
        final View addView = findViewById(R.id.menu_add_tv);
        addView.setOnClickListener(this);

        final View layoutView = findViewById(R.id.menu_layout_tv);
        layoutView.setOnClickListener(this);

        final View screenView = findViewById(R.id.menu_screen_tv);
        screenView.setOnClickListener(this);

        final View wallpaperView = findViewById(R.id.menu_wallpapers_tv);
        wallpaperView.setOnClickListener(this);

        final View themesView = findViewById(R.id.menu_themes_tv);
        themesView.setOnClickListener(this);

        final View iconPacksView = findViewById(R.id.menu_icon_packs_tv);
        iconPacksView.setOnClickListener(this);

        final View coboSettingsView = findViewById(R.id.menu_cobo_settings_tv);
        coboSettingsView.setOnClickListener(this);

        final View systemSettingsView = findViewById(R.id.menu_system_settings_tv);
        systemSettingsView.setOnClickListener(this);

        final View effectsView = findViewById(R.id.menu_effects_tv);
        effectsView.setOnClickListener(this);

        if (LauncherPrefs.getEffectsBtnDot(getContext())) {
            effectsDot = findViewById(R.id.menu_effects_dot);
            effectsDot.setVisibility(VISIBLE);
        }

        if (LauncherPrefs.getCoboSettingsBtnDot(getContext())) {
            coboSettingsDot = findViewById(R.id.menu_cobo_settings_dot);
            coboSettingsDot.setVisibility(VISIBLE);
        }

        if (LauncherPrefs.getWallpaperBtnDot(getContext())) {
            wallpapersDot = findViewById(R.id.menu_wallpapers_dot);
            wallpapersDot.setVisibility(VISIBLE);
        }

        // Registers the menu itself too, so a tap outside the items reaches onClick, which hides
        // the menu when this view's id is home_menu_view and otherwise ignores it.
        setOnClickListener(this);
    }

    /**
     * Stays true during an animated hide, because visibility turns GONE only when that animation
     * ends.
     */
    public boolean isMenuVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public void toggleMenu(boolean animated) {
        if (getVisibility() == VISIBLE) {
            hideMenu(animated);
        } else {
            showMenu(animated);
        }
    }

    public void showMenu(boolean animate) {
        // Returns early while a hide animation is still running too, since the view stays VISIBLE
        // until it ends.
        if (getVisibility() == VISIBLE) {
            return;
        }

        FloatingToolkitButton.getInstance().setVisibility(GONE);

        if (animate) {
            ViewPropertyAnimator animator = this.animate();
            animator.scaleX(1f).scaleY(1f).alpha(1f).setDuration(250);
            // The start values are set in onAnimationStart, so the view appears shrunk to 0.6 and
            // transparent, then grows to full size over 250 ms; this listener replaces the one
            // hideMenu set, so its GONE step cannot fire after a show.
            animator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setScaleX(0.6f);
                    setScaleY(0.6f);
                    setAlpha(0f);
                    setVisibility(VISIBLE);
                }
            });

            animator.start();
        } else {
            setVisibility(VISIBLE);
            // Alpha and scale are restored because an animated hide leaves them at 0 and 0.6.
            setAlpha(1f);
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    public void hideMenu(boolean animate) {
        // Only GONE returns early, so an INVISIBLE menu or one already fading out goes through the
        // hide again.
        if (getVisibility() == GONE) {
            return;
        }

        // The toolkit button comes back before any animation starts; with the preference off it
        // stays hidden as showMenu left it.
        if (CommonPrefs.isShowToolKit(context)) {
            FloatingToolkitButton.getInstance().setVisibility(VISIBLE);
        }

        if (animate) {
            ViewPropertyAnimator animator = this.animate();
            animator.scaleX(0.6f).scaleY(0.6f).alpha(0f).setDuration(250);
            // Visibility becomes GONE only after the view has shrunk to 0.6 and faded to 0, and
            // those values are left for showMenu to reset.
            animator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(GONE);
                }
            });

            animator.start();
        } else {
            setVisibility(GONE);
        }
    }

    public void setOnMenuItemClickListener(MenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Ids not registered in onFinishInflate fall to the default case and do nothing.
        switch (v.getId()) {
            case R.id.home_menu_view:
                hideMenu(true);
                break;

            // Each item tap hides the menu without animation first, so the menu is already GONE
            // and the toolkit button restored when the listener runs.
            case R.id.menu_add_tv:
                hideMenu(false);
                if (menuItemClickListener != null) {
                    menuItemClickListener.onAddClicked();
                }
                break;

            case R.id.menu_layout_tv:
                hideMenu(false);
                if (menuItemClickListener != null) {
                    menuItemClickListener.onLayoutClicked();
                }
                break;

            case R.id.menu_screen_tv:
                hideMenu(false);
                if (menuItemClickListener != null) {
                    menuItemClickListener.onScreenClicked();
                }
                break;

            case R.id.menu_wallpapers_tv:
                hideMenu(false);
                // The dot is hidden and its flag saved as false before the listener runs; a null
                // dot means the flag was already false at inflation, so nothing is written.
                if (wallpapersDot != null) {
                    wallpapersDot.setVisibility(GONE);
                    LauncherPrefs.setWallpaperBtnDot(getContext(), false);
                }
                if (menuItemClickListener != null) {
                    menuItemClickListener.onWallpapersClicked();
                }
                break;

            case R.id.menu_themes_tv:
                hideMenu(false);
                if (menuItemClickListener != null) {
                    menuItemClickListener.onThemesClicked();
                }
                break;

            case R.id.menu_icon_packs_tv:
                hideMenu(false);
                if (menuItemClickListener != null) {
                    menuItemClickListener.onIconPacksClicked();
                }
                break;

            case R.id.menu_effects_tv:
                hideMenu(false);
                if (effectsDot != null) {
                    effectsDot.setVisibility(GONE);
                    LauncherPrefs.setEffectsBtnDot(getContext(), false);
                }
                if (menuItemClickListener != null) {
                    menuItemClickListener.onEffectsClicked();
                }
                break;

            case R.id.menu_cobo_settings_tv:
                hideMenu(false);
                if (coboSettingsDot != null) {
                    coboSettingsDot.setVisibility(GONE);
                    LauncherPrefs.setCoboSettingsBtnDot(getContext(), false);
                }
                if (menuItemClickListener != null) {
                    menuItemClickListener.onCoboSettingsClicked();
                }
                break;

            case R.id.menu_system_settings_tv:
                hideMenu(false);
                if (menuItemClickListener != null) {
                    menuItemClickListener.onSystemSettingsClicked();
                }
                break;

            default:
                break;
        }
    }
}
