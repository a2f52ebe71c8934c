/*
 * Button at the top of the drag layer that removes dragged launcher items or uninstalls their
 * apps. onDragStart decides whether the button shows, using isDeletable and the drag source, and
 * picks the uninstall or remove icon. A plain drop animates the drag view into the button's icon;
 * a fling moves it along the fling velocity. Both paths call prepareSource before animating and
 * completeDelete when the animation ends. The two share pendingRefresh, which tells completeDelete
 * whether the source was asked to hold its drop and must later be released.
 */
package app.selravio.launcher.view;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import app.selravio.launcher.R;
import app.selravio.launcher.datamode.LauncherModel;
import app.selravio.launcher.drag.DragView;
import app.selravio.launcher.drawer.AppsCustomizePagedView;
import app.selravio.launcher.drawer.DrawerAppsView;
import app.selravio.launcher.screen.DragLayer;
import app.selravio.launcher.screen.DrawerWorkspace;
import app.selravio.launcher.screen.Folder;
import app.selravio.launcher.screen.Workspace;
import app.selravio.launcher.theme.ui.ThemeActivity;

import java.util.Set;

import unnamed.AppCore;
import unnamed.AppListManager;
import unnamed.AppWidgetHelper;
import unnamed.ActionIconInfo;
import unnamed.AppInfo2;
import unnamed.AppWidgetInfo;
import unnamed.ComponentItemInfo;
import unnamed.CommonPrefs;
import unnamed.DiyWidgetInfo;
import unnamed.DragSource;
import unnamed.DropTargetListener.DragObject;
import unnamed.FakeInfo;
import unnamed.FolderInfo;
import unnamed.ItemInfo;
import unnamed.Analytics;

public class DeleteDropTarget extends ButtonDropTarget {
	/**
	 * Durations are in milliseconds: ANIMATION_DURATION for a plain drop into the icon,
	 * FLING_DURATION for a fling.
	 */
	private static int ANIMATION_DURATION = 285;
	private static int FLING_DURATION = 350;
	private static float SCALE_DECREMENT = .035f;
	private static int MODE_FADE = 0;
	private static int MODE_FLING = 1;

	/**
	 * Moves the drag view along the fling velocity, slowing it down, and fades
	 * it out.
	 */
	static class VelocityUpdateListener implements AnimatorUpdateListener {
		private final TimeInterpolator fadeInterpolator = new DecelerateInterpolator(
				.75f);

		private DragLayer dragLayer;
		private PointF velocity;
		private Rect bounds;
		private long lastTimeMillis;
		private boolean started;

		private float velocityDecay;

		public VelocityUpdateListener(DragLayer dragLayer, PointF velocity,
				Rect bounds, long startTimeMillis, float velocityDecay) {
			this.dragLayer = dragLayer;
			this.velocity = velocity;
			this.bounds = bounds;
			this.lastTimeMillis = startTimeMillis;

			DisplayMetrics metrics = dragLayer.getResources()
					.getDisplayMetrics();
			// The decay factor is applied once per frame and scales with screen density. With
			// density 2 and 0.035, velocity is multiplied by 0.93 each frame.
			this.velocityDecay = 1f - metrics.density * velocityDecay;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			DragView dragView = (DragView) dragLayer.getAnimatedView();
			float animationProgress = (Float) animation.getAnimatedValue();

			final long newTimeMillis = AnimationUtils.currentAnimationTimeMillis();
			// On the first frame the bounds are shifted by half the size change caused by the
			// view's scale. For scaleX 1.2 and width 100, left moves by +10, so the fling starts
			// from the visible scaled position.
			if (!started) {
				started = true;
				float deltaSx = dragView.getScaleX() - 1f;
				float deltaX = deltaSx * dragView.getMeasuredWidth() / 2;
				float deltaY = deltaSx * dragView.getMeasuredHeight() / 2;
				bounds.left += deltaX;
				bounds.top += deltaY;
			}

			// velocity is in pixels per second and the frame gap is in milliseconds, hence the
			// division by 1000. For example, 2000 px/s over 16 ms moves the view 32 px.
			bounds.left += (velocity.x * (newTimeMillis - lastTimeMillis) / 1000);
			bounds.top += (velocity.y * (newTimeMillis - lastTimeMillis) / 1000);

			dragView.setTranslationX(bounds.left);
			dragView.setTranslationY(bounds.top);

			dragView.setAlpha(1f - fadeInterpolator.getInterpolation(animationProgress));
			// The PointF passed in is decayed in place, so the caller's vector changes while the
			// animation runs.
			velocity.x *= velocityDecay;
			velocity.y *= velocityDecay;
			lastTimeMillis = newTimeMillis;
		}
	}

	/**
	 * mode is fixed to MODE_FLING, so onFlingToDelete always moves the view with
	 * VelocityUpdateListener and never defers the drag end itself.
	 */
	private final int mode = MODE_FLING;
	private ColorStateList normalTextColors;
	/**
	 * Set by prepareSource when the drag source was asked to hold the dropped item for an
	 * uninstall. completeDelete also sets it while an uninstall result is awaited, and the resume
	 * callback clears it.
	 */
	private boolean pendingRefresh = false;

	private TransitionDrawable uninstallDrawable;

	private TransitionDrawable removeDrawable;

	private TransitionDrawable currentDrawable;

	public DeleteDropTarget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DeleteDropTarget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		normalTextColors = getTextColors();
		Resources r = getResources();
		hoverColor = r.getColor(R.color.delete_target_hover_tint);
		uninstallDrawable = (TransitionDrawable) r.getDrawable(R.drawable.uninstall_target_selector);

		removeDrawable = (TransitionDrawable) r
			.getDrawable(R.drawable.remove_target_selector);
		removeDrawable.setCrossFadeEnabled(true);

		uninstallDrawable.setCrossFadeEnabled(true);
		
		// Hover transitions act on currentDrawable; onDragStart re-reads it after swapping the
		// compound drawable.
		currentDrawable = (TransitionDrawable) getCurrentDrawable();

		// In landscape on screens that are not large, the label is cleared. onDragStart only
		// replaces non-empty text, so the button stays icon-only there.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (!AppCore.getInstance().isLargeScreen()) {
				setText("");
			}
		}
	}

	private boolean isDrawerAppDrag(DragSource source, Object info) {
		return source instanceof DrawerAppsView
				&& info instanceof AppInfo2;
	}

	/**
	 * True for a customize-panel item whose itemType is 1 or 4; onDragStart never offers removal
	 * for these.
	 */
	private boolean isShortcutFromCustomize(DragSource source, Object info) {
		if (source instanceof AppsCustomizePagedView
				&& info instanceof ComponentItemInfo) {
			int type = ((ComponentItemInfo) info).itemType;
			if (type == 1 || type == 4) {
				return true;
			}
		}
		return false;
	}

	private boolean isWorkspaceDrop(DragObject d) {
		return d.source instanceof Workspace || d.source instanceof Folder;
	}

	private boolean isWorkspaceApp(DragObject d) {
		return isWorkspaceDrop(d) && d.dragInfo instanceof AppInfo2;
	}

    private boolean isDrawerWorkspaceApp(DragObject d) {
        return d.source instanceof DrawerWorkspace && d.dragInfo instanceof AppInfo2;
    }

	private boolean isWorkspaceAppDrag(DragSource source, Object info) {
		return source instanceof DrawerWorkspace
				&& info instanceof AppInfo2;
	}

	private boolean isWorkspaceWidget(DragObject d) {
		return isWorkspaceDrop(d) && d.dragInfo instanceof AppWidgetInfo;
	}

	private boolean isWorkspaceFolder(DragObject d) {
		return d.source instanceof Workspace && d.dragInfo instanceof FolderInfo;
	}

	private boolean isWorkspaceCustomItem(DragObject d) {
		return d.source instanceof Workspace && d.dragInfo instanceof FakeInfo;
	}

	private boolean isWorkspaceBoostItem(DragObject d) {
        return d.source instanceof Workspace && d.dragInfo instanceof ActionIconInfo;
    }

	private boolean isWorkspaceShortcutItem(DragObject d) {
	    return d.source instanceof Workspace && d.dragInfo instanceof DiyWidgetInfo;
	}

	/**
	 * True only when the source is a Folder whose isDeleteLocked() returns true; onDragStart then
	 * hides the button.
	 */
	private boolean isFolderDroppable(DragSource source) {
		if (source instanceof Folder) {
			return ((Folder) source).isDeleteLocked();
		}
		return false;
	}

	private void showHoverState() {
		currentDrawable.startTransition(transitionDuration);
		setTextColor(hoverColor);
	}

	private void clearHoverState() {
		currentDrawable.resetTransition();
		setTextColor(normalTextColors);
	}

	@Override
	public boolean willAcceptDrop(DragObject d) {
		return isDeletable(d.dragInfo);
	}

	/**
	 * Non-ItemInfo objects are never deletable. Item types 1, 4, 7 and 8 always are. Other types
	 * go through the checks below, and every path inside the block returns, so the final true is
	 * reached only by those four types.
	 */
	public static boolean isDeletable(Object info) {
		if (info instanceof ItemInfo) {
			ItemInfo item = (ItemInfo) info;
			if (item.itemType != 4
					&& item.itemType != 1
					&& item.itemType != 7
					&& item.itemType != 8) {
				// When apps are not all kept on the workspace, a visible item of type 0 or 2 is
				// deletable. A hidden type-0 AppInfo2 is deletable only if it carries
				// DOWNLOADED_FLAG.
				if (!AppsCustomizePagedView.allAppsOnWorkspace
						&& item.itemType == 2
						&& !item.hidden) {
					return true;
				}

				if (!AppsCustomizePagedView.allAppsOnWorkspace
						&& item.itemType == 0
						&& !item.hidden) {
					return true;
				}
				if (!AppsCustomizePagedView.allAppsOnWorkspace &&
						item.itemType == 0
						&& info instanceof AppInfo2) {
					return (((AppInfo2) info).flags & AppInfo2.DOWNLOADED_FLAG) != 0;
				}
				// Any remaining case other than a type-0 AppInfo2 is refused; for example, a
				// hidden type-2 item, or any type-2 item when allAppsOnWorkspace is set, returns
				// false.
				if (item.itemType != 0
						|| !(info instanceof AppInfo2)) {
					return false;
				}
				if (AppsCustomizePagedView.allAppsOnWorkspace) {
					return (((AppInfo2) info).flags & AppInfo2.DOWNLOADED_FLAG) != 0;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void onDragStart(DragSource source, Object info, int dragAction) {
		boolean isUninstallOrRemove;
		// The uninstall icon is used only for AppInfo2 drags from DrawerAppsView or
		// DrawerWorkspace, and only when apps are not all kept on the workspace.
		if (AppsCustomizePagedView.allAppsOnWorkspace) {
		    isUninstallOrRemove = false;
		} else {
		    isUninstallOrRemove = isDrawerAppDrag(source, info) || isWorkspaceAppDrag(source, info);
		}
		// The button is offered only when the item is deletable, is not a type 1 or 4
		// customize-panel item, and does not come from a delete-locked folder.
		boolean isRemovable = isDeletable(info)
				&& !isShortcutFromCustomize(source, info) && !isFolderDroppable(source);

		if (isUninstallOrRemove) {
			setCompoundDrawablesRelativeWithIntrinsicBounds(uninstallDrawable,
					null, null, null);
		} else {
			setCompoundDrawablesRelativeWithIntrinsicBounds(removeDrawable,
					null, null, null);
		}

		currentDrawable = (TransitionDrawable) getCurrentDrawable();

		// acceptsDrop and the parent's visibility follow the same flag: when the item cannot be
		// removed, the whole bar is hidden rather than shown disabled.
		acceptsDrop = isRemovable;
		clearHoverState();
		((ViewGroup) getParent()).setVisibility(isRemovable ? View.VISIBLE
				: View.GONE);
		// Empty text is left empty so the icon-only landscape layout set in onFinishInflate is
		// kept.
		if (getText().length() > 0) {
			setText(isUninstallOrRemove ? R.string.delete_target_uninstall_label
					: R.string.delete_target_label);
		}
	}

	@Override
	public void onDragEnd() {
		super.onDragEnd();
		acceptsDrop = false;
	}

	@Override
	public void onDragEnter(DragObject d) {
		super.onDragEnter(d);
		showHoverState();
	}

	@Override
	public void onDragExit(DragObject d) {
		super.onDragExit(d);
		// On a completed drop the hover tint is moved onto the drag view instead of being reset,
		// so the item keeps the tint while it animates into the icon.
		if (!d.dragComplete) {
			clearHoverState();
		} else {
			d.dragView.setColor(hoverColor);
		}
	}

	/**
	 * Creates an animation from the current drag view to the delete trash icon.
	 */
	private void startDeleteAnimation(final DragObject dragObject) {
		DragLayer dragLayer = launcher.getDragLayer();

		Rect from = new Rect();
		dragLayer.getViewRect(dragObject.dragView, from);

		final Rect to = getIconRect(dragObject.dragView.getMeasuredWidth(),
				dragObject.dragView.getMeasuredHeight(),
				currentDrawable.getIntrinsicWidth(),
				currentDrawable.getIntrinsicHeight());
		// The drag view shrinks to the icon's width: a 96 px wide drag view flying into a 48 px
		// icon rect uses scale 0.5.
		float scale = (float) to.width() / from.width();

		// The drag end is deferred so the drag controller does not finish the drag until the
		// animation end runnable calls completeDragEnd.
		dragController.deferDragEnd();

        // prepareSource runs before the animation so the source holds the dragged item in place
        // while it flies to the icon.
        prepareSource(dragObject);

		// completeDelete runs before completeDragEnd and exitDragMode, so the item is removed or
		// the uninstall is started before drag mode ends.
		Runnable onAnimationEndRunnable = new Runnable() {
			@Override
			public void run() {
				completeDelete(dragObject);
				dragController.completeDragEnd();
				launcher.exitDragMode();
			}
		};
		dragLayer.animateViewIntoRect(dragObject.dragView, from, to, scale, 1f, 1f, 0.1f, 0.1f,
				ANIMATION_DURATION, new DecelerateInterpolator(2),
				new LinearInterpolator(), onAnimationEndRunnable, 0,
				null);
	}

	/**
	 * Resets pendingRefresh, then tells a Folder or Workspace source to hold the drop when the
	 * dragged item is an app with a launcher category. The flag is then set even if the source is
	 * of neither type.
	 */
	private void prepareSource(final DragObject dragObject) {
        pendingRefresh = false;
        if (isLauncherAppFromDrawer(dragObject) || isLauncherAppFromWorkspace(dragObject)) {
            if (dragObject.source instanceof Folder) {
                Folder folder = (Folder) dragObject.source;
                folder.deferUninstallDrop();
            } else if (dragObject.source instanceof Workspace) {
                Workspace workspace = (Workspace) dragObject.source;
                workspace.holdDropForUninstall();
            }
            pendingRefresh = true;
        }
	}

	/**
	 * True only when allAppsOnWorkspace is set and an AppInfo2 comes from a Workspace or Folder
	 * whose intent names a component and lists Intent.CATEGORY_LAUNCHER. A missing intent,
	 * component or category set gives false.
	 */
	private boolean isLauncherAppFromDrawer(final DragObject dragObject) {
	    boolean isLauncherApp = false;
	    if (AppsCustomizePagedView.allAppsOnWorkspace && isWorkspaceApp(dragObject)) {
            AppInfo2 app = (AppInfo2) dragObject.dragInfo;
            if (app.intent == null || app.intent.getComponent() == null) {
                return false;
            }
            Set<String> categories = app.intent.getCategories();
            if (categories == null) {
                return false;
            }
            for (String category : categories) {
                if (category.equals(Intent.CATEGORY_LAUNCHER)) {
                    isLauncherApp = true;
                    break;
                }
            }
        }
	    return isLauncherApp;
}

    /**
     * Same check as isLauncherAppFromDrawer, but for an AppInfo2 dragged from DrawerWorkspace, and
     * regardless of allAppsOnWorkspace.
     */
    private boolean isLauncherAppFromWorkspace(final DragObject dragObject) {
        boolean isLauncherApp = false;
        if (isDrawerWorkspaceApp(dragObject)) {
            AppInfo2 app = (AppInfo2) dragObject.dragInfo;
            if (app.intent == null || app.intent.getComponent() == null) {
                return false;
            }
            Set<String> categories = app.intent.getCategories();
            if (categories == null) {
                return false;
            }
            for (String category : categories) {
                if (category.equals(Intent.CATEGORY_LAUNCHER)) {
                    isLauncherApp = true;
                    break;
                }
            }
        }
        return isLauncherApp;
    }

    private void completeDelete(final DragObject dragObject) {
	    final ItemInfo info = (ItemInfo) dragObject.dragInfo;
	    // The flag from prepareSource is copied and cleared first, so the block at the end can
	    // tell whether the source was held and whether an uninstall branch below set the flag
	    // again.
	    boolean refreshing = pendingRefresh;
	    pendingRefresh = false;

	    // Branch order matters: the launcher-app check for Workspace or Folder sources comes
	    // before isWorkspaceApp. When allAppsOnWorkspace is set, such apps are uninstalled rather
	    // than only deleted from the database.
	    if (isDrawerWorkspaceApp(dragObject)) {
	        AppInfo2 app = (AppInfo2) info;
	        if (app.intent != null && app.intent.getComponent() != null) {
                final ComponentName component = app.intent.getComponent();
                final DragSource source = dragObject.source;
                final int flags = AppInfo2.getPackageFlags(AppInfo2.findPackageInfo(getContext(),
                        component.getPackageName()));
                // The boolean result of uninstallApp becomes pendingRefresh. When it is true,
                // releasing the held source is left to a callback run on the launcher's next
                // resume.
                pendingRefresh = launcher.uninstallApp(component, flags);
                if (pendingRefresh) {
                    Runnable onAnimationEndRunnable = new Runnable() {
                        @Override
                        public void run() {
                            pendingRefresh = false;

                            String pkg = component.getPackageName();
                            // After the uninstall screen closes, the icon is removed only if the
                            // package no longer has any launcher activities; a cancelled uninstall
                            // keeps it.
                            boolean removeIcon = AppListManager.queryLauncherActivities(getContext(), pkg).size() == 0;
                            if (source instanceof Folder) {
                                Folder folder = (Folder) source;
                                folder.onUninstallFinished(removeIcon);
                            } else if (source instanceof DrawerWorkspace) {
                                DrawerWorkspace workspace = (DrawerWorkspace) source;
                                workspace.onUninstallDone(removeIcon);
                            }
                        }
                    };
                    launcher.addOnResumeCallback(onAnimationEndRunnable);
                }
            }
        } else if (isDrawerAppDrag(dragObject.source, info)) {
            AppInfo2 app = (AppInfo2) info;
            // Drawer items carry their own component and flags, so no package lookup or resume
            // callback is needed here.
            launcher.uninstallApp(app.componentName, app.flags);
        } else if (isLauncherAppFromDrawer(dragObject)) {
            AppInfo2 app = (AppInfo2) info;
            if (app.intent != null && app.intent.getComponent() != null) {
                final ComponentName component = app.intent.getComponent();
                final DragSource source = dragObject.source;
                final int flags = AppInfo2.getPackageFlags(AppInfo2.findPackageInfo(getContext(),
                        component.getPackageName()));
                pendingRefresh = launcher.uninstallApp(component, flags);
                if (pendingRefresh) {
                    Runnable onAnimationEndRunnable = new Runnable() {
                        @Override
                        public void run() {
                            pendingRefresh = false;

                            String pkg = component.getPackageName();
                            boolean removeIcon = AppListManager.queryLauncherActivities(getContext(), pkg).size() == 0;
                            if (source instanceof Folder) {
                                Folder folder = (Folder) source;
                                folder.onUninstallFinished(removeIcon);
                            } else if (source instanceof Workspace) {
                                Workspace workspace = (Workspace) source;
                                workspace.onUninstallDone(removeIcon);
                            }
                        }
                    };
                    launcher.addOnResumeCallback(onAnimationEndRunnable);
                }
            }
        } else if (isWorkspaceApp(dragObject)) {
            LauncherModel.deleteItemFromDatabase(launcher, info);
            if (info.componentName != null) {
                if (info.componentName.getClassName().equals(ThemeActivity.class.getName())) {
                    Analytics.sendLabel("act_lmt_delete_theme_icon");
                } else {
                    Analytics.sendEventDefault2("act_delete_icon", info.componentName.getPackageName());
                    Analytics.sendLabel("act_lmt_delete_icon");
                }
            }
        } else if (isWorkspaceFolder(dragObject)) {
            FolderInfo item = (FolderInfo) info;
            launcher.removeFolder(item);
            LauncherModel.deleteFolderFromDatabase(launcher, item);
            if (item.title != null) {
                Analytics.sendEventDefault2("act_delete_folder", item.title.toString());
            }
        } else if (isWorkspaceWidget(dragObject)) {
            final AppWidgetInfo widget = (AppWidgetInfo) info;
            launcher.removeAppWidget(widget);
            LauncherModel.deleteItemFromDatabase(launcher, info);

            final AppWidgetHelper helper = launcher.getAppWidgetHost();
            if (helper != null) {
                // The widget id is released on a separate thread, after the widget view and
                // database row are already removed.
                new Thread("deleteAppWidgetId") {
                    @Override
                    public void run() {
                        helper.deleteAppWidgetId(widget.appWidgetId);
                    }
                }.start();
            }
            Analytics.sendLabel("act_lmt_delete_widget");
        } else if (isWorkspaceCustomItem(dragObject)) {
            LauncherModel.deleteItemFromDatabase(launcher, info);
        } else if (isWorkspaceBoostItem(dragObject)) {
            LauncherModel.deleteItemFromDatabase(launcher, info);
            showBoostTip((ActionIconInfo) info);
        } else if (isWorkspaceShortcutItem(dragObject)) {
            DiyWidgetInfo shortcutInfo = (DiyWidgetInfo) info;
            launcher.removeDiyWidget(shortcutInfo);
            LauncherModel.deleteItemFromDatabase(launcher, info);
        }

        // If the source was held but no uninstall is pending, it is released at once with false,
        // so the held item is not removed from the source.
        if (refreshing && !pendingRefresh) {
            if (dragObject.source instanceof Folder) {
                Folder folder = (Folder) dragObject.source;
                folder.onUninstallFinished(false);
            } else if (dragObject.source instanceof Workspace) {
                Workspace workspace = (Workspace) dragObject.source;
                workspace.onUninstallDone(false);
            }
        }
	}

    private void showBoostTip(ActionIconInfo item) {
        // The tip toast is shown only for action items of type 1, and only when
        // CommonPrefs.consumeRamBoostAddTip returns true.
        if (item.getType() == 1 && CommonPrefs.consumeRamBoostAddTip(getContext())) {
            Toast.makeText(getContext(), R.string.ram_boost_add_tip, Toast.LENGTH_LONG).show();
        }
    }

	@Override
	public void onDrop(DragObject dragObject) {
		startDeleteAnimation(dragObject);
	}

	@Override
	public void onFlingToDelete(final DragObject dragObject, int x, int y,
			final PointF vec) {
		// Flings from the customize panel only clear the hover state; their end runnable neither
		// exits drag mode nor calls completeDelete.
		final boolean isAllAppsFlingToDelete = dragObject.source instanceof AppsCustomizePagedView;
		// The hover tint is cleared and the drag view's scale reset so the fling starts from the
		// view's own look and size.
		dragObject.dragView.setColor(0);
		dragObject.dragView.resetInitialScale();

		if (isAllAppsFlingToDelete) {
			clearHoverState();
		}

		if (mode == MODE_FADE) {
			dragController.deferDragEnd();
			dragController.finishAnimations();
		}

		ViewConfiguration config = ViewConfiguration.get(launcher);
		final DragLayer dragLayer = launcher.getDragLayer();
		final int duration = FLING_DURATION;
		final long startTime = AnimationUtils.currentAnimationTimeMillis();

		// On the second frame, skips ahead by the time already passed since the
		// fling started, at most half of the duration.
		final TimeInterpolator flingUpInterpolator = new TimeInterpolator() {
			private int frameCount = -1;
			private float offset = 0f;

			@Override
			public float getInterpolation(float input) {
				if (frameCount < 0) {
					frameCount++;
				} else if (frameCount == 0) {
					offset = Math.min(
							.5f,
							(float) (AnimationUtils.currentAnimationTimeMillis() - startTime)
									/ duration);
					frameCount++;
				}
				return Math.min(1f, offset + input);
			}
		};

		// With mode fixed to MODE_FLING, updates come from createFadeUpdateListener, which builds
		// a VelocityUpdateListener with SCALE_DECREMENT as its decay.
		AnimatorUpdateListener updateCb = null;
		if (mode == MODE_FADE) {
			updateCb = createFlingUpdateListener(dragLayer, dragObject, vec,
					config);
		} else if (mode == MODE_FLING) {
			updateCb = createFadeUpdateListener(dragLayer, dragObject, vec,
					startTime, duration, config);
		}
        // As with a plain drop, the source is held before the animation starts so completeDelete
        // can release it afterwards.
        prepareSource(dragObject);

		Runnable onAnimationEndRunnable = new Runnable() {
			@Override
			public void run() {
				// exitDragMode runs before completeDelete here, the reverse of the plain drop.
				// finishDeferredFling runs for every source, including the customize panel.
				if (!isAllAppsFlingToDelete) {
					launcher.exitDragMode();
                    completeDelete(dragObject);
				}

				launcher.getDragController().finishDeferredFling(dragObject);
			}
		};
		dragLayer.animateView(dragObject.dragView, updateCb, duration,
				flingUpInterpolator, onAnimationEndRunnable,
				0, null);
	}

	private AnimatorUpdateListener createFadeUpdateListener(
			DragLayer dragLayer, DragObject dragObject, final PointF vec,
			final long startTime, final int duration, ViewConfiguration config) {
		Rect from = new Rect();
		dragLayer.getViewRect(dragObject.dragView, from);
		return new VelocityUpdateListener(dragLayer, vec, from, startTime, SCALE_DECREMENT);
	}

	private AnimatorUpdateListener createFlingUpdateListener(
			final DragLayer dragLayer, DragObject dragObject,
			final PointF vec, ViewConfiguration config) {
		final Rect to = getIconRect(dragObject.dragView.getMeasuredWidth(),
				dragObject.dragView.getMeasuredHeight(),
				currentDrawable.getIntrinsicWidth(),
				currentDrawable.getIntrinsicHeight());
		final Rect from = new Rect();
		dragLayer.getViewRect(dragObject.dragView, from);

		// The control point moves the view upward by a share of its top offset that grows with
		// fling speed, capped at the full offset. For example, at half the maximum fling velocity
		// with top 400, dy is -200. With vec (100, -200), dx is -200 / -2 = 100.
		float velocityRatio = Math.min(1f, Math.abs(vec.length())
				/ (config.getScaledMaximumFlingVelocity() / 2f));
		final int dy = (int) (-from.top * velocityRatio);
		final int dx = (int) (dy / (vec.y / vec.x));
		final float y0 = from.top + dy;
		final float x0 = from.left + dx;
		final float x1 = (float) from.left;
		final float y1 = (float) from.top;
		final float x2 = (float) to.left;
		final float y2 = (float) to.top;
		 
		final TimeInterpolator bezierInterpolator = new TimeInterpolator() {

			@Override
			public float getInterpolation(float input) {
				// t to the eighth power keeps the scale near its start for most of the animation
				// and shrinks it sharply at the end: at t 0.5 it is about 0.004.
				return input * input * input * input * input * input * input * input;
			}
		};

		AnimatorUpdateListener updateCb = new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(
					ValueAnimator animation) {
				DragView dragView = (DragView) dragLayer.getAnimatedView();
				float t = (Float) animation.getAnimatedValue();
				float tp = bezierInterpolator.getInterpolation(t);
				float initialScale = dragView.getInitialScale();
				float deltaScale = 1f - dragView.getScaleX();
				float deltaX = dragView.getMeasuredWidth() * deltaScale / 2f;
				float deltaY = deltaScale * dragView.getMeasuredHeight() / 2f;
				float u = 1f - t;
				float uu = u * u;
				float ut2 = u * 2f * t;
				float tt = t * t;
				// Quadratic Bezier from the view's start, through the velocity-based control
				// point, to the icon rect's corner. The start and control points are offset by
				// half the size change from scaling, so the shrinking view stays centred on the
				// path.
				float x = (x1 - deltaX) * uu + (x0 - deltaX) * ut2 + x2 * tt;
				float y = uu * (y1 - deltaY) + ut2 * (y0 - deltaX) + tt * y2;

				dragView.setTranslationX(x);
				dragView.setTranslationY(y);

				// Alpha falls only to half: when tp reaches 1 the view has scale 0 and alpha 0.5.
				float remaining = 1f - tp;
				float scale = initialScale * remaining;
				dragView.setScaleX(scale);
				dragView.setScaleY(scale);

				dragView.setAlpha(remaining * 0.5f + 0.5f);
			}
		};
		
		return updateCb;
	}
}
