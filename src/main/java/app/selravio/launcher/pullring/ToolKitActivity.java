/*
 * Hosts the toolkit screen: a pull-ring view fed by PullRingPagerAdapter, the shortcut grid
 * fragment, and an app picker fragment that a ViewAnimator swaps in. Each load starts a ten-second
 * timeout on a Handler that holds this activity weakly. Data or error callbacks from PullRingView
 * cancel the timeout and switch between content and error layouts. Most exits play the slide-out
 * animation; its end hides the panel and finishes the activity unless getContainerView has cleared
 * finishOnPause. onClickOk turns the picker's choices into action entries and gives them to the
 * grid fragment, which saves them.
 */
package app.selravio.launcher.pullring;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import app.selravio.launcher.R;
import app.selravio.launcher.WebActivity;
import app.selravio.launcher.ad.facebook.loadingwidget.LoadingView;
import app.selravio.launcher.pullring.ToolKitActionIconFragment.ActionIconListener;
import app.selravio.launcher.pullring.view.PullRingView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionIconInfo;
import unnamed.Analytics;
import unnamed.AppCore;
import unnamed.AppInfo2;
import unnamed.CommonPrefs;
import unnamed.DeviceProfile;
import unnamed.FloatingToolkitButton;
import unnamed.ItemInfo;
import unnamed.IconRenderer;
import unnamed.PullRingActionInfo;
import unnamed.PullRingDataManager;
import unnamed.PullRingDataManager.ItemsListener;
import unnamed.PullRingPagerAdapter;
import unnamed.PullRingPagerAdapter.OnItemClickListener;
import unnamed.RingItem;

public class ToolKitActivity extends FragmentActivity implements
		OnClickListener, AnimationListener, ActionIconListener,
		PullRingView.LoadListener, OnItemClickListener, ItemsListener {
	private static final String TAG = "ToolKitActivity";

	private PullRingView pullRingView;
	private PullRingPagerAdapter pullRingAdapter;
	private RelativeLayout errorLayout;
	private LoadingView loadingView;

	/**
	 * Message code 1 on this handler is the load timeout.
	 */
	private MessageHandler timeoutHandler;
	private LinearLayout toolKitContent;
	private TextView diyPointText;
	private ImageView refreshButton;
	private ViewAnimator contentSwitcher;
	private ToolKitActionIconFragment iconFragment;
	private ToolkitAddAppFragment addAppFragment;
	private FloatingToolkitButton configManager;
	private boolean resumed;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	private Animation shakeAnimation;

	/**
	 * True by default, so leaving the screen finishes the activity. Only getContainerView clears
	 * it, and nothing sets it back.
	 */
	private boolean finishOnPause = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		timeoutHandler = new MessageHandler(this);
		configManager = FloatingToolkitButton.getInstance();
		slideInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.wallpaper_details_toolbar_slide_in_from_bottom);
		slideOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.wallpaper_details_toolbar_slide_out_to_bottom);
		shakeAnimation = AnimationUtils.loadAnimation(this,
				R.anim.activity_toolkit_diy_shake);

		// setContentView triggers onContentChanged, which attaches listeners to these animations,
		// so they must be loaded before this call.
		setContentView(R.layout.activity_tool_kit_content);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();

		pullRingAdapter = new PullRingPagerAdapter(this);
		contentSwitcher = (ViewAnimator) findViewById(R.id.lyt_content);
		toolKitContent = (LinearLayout) findViewById(R.id.lyt_tool_kit_content);
		pullRingView = (PullRingView) findViewById(R.id.pull_ring_view);
		errorLayout = (RelativeLayout) findViewById(R.id.layout_load_error);
		loadingView = (LoadingView) findViewById(R.id.view_pull_ring_loading);
		diyPointText = (TextView) findViewById(R.id.tv_diy_point_image);
		refreshButton = (ImageView) findViewById(R.id.img_refresh);
		// Both fragments are declared in the layout and found by id. The grid fragment's listener
		// below routes its taps to onActionIconClick.
		iconFragment = (ToolKitActionIconFragment) (getSupportFragmentManager()
				.findFragmentById(R.id.fragment_icon));
		addAppFragment = (ToolkitAddAppFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_add);

		PullRingDataManager.getInstance(this).setItemsListener(this);
		pullRingAdapter.setOnItemClickListener(this);
		errorLayout.setOnClickListener(this);
		iconFragment.setListener(this);
		pullRingView.setPullRingViewLoadListener(this);
		diyPointText.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		slideInAnimation.setAnimationListener(this);
		slideOutAnimation.setAnimationListener(this);

		pullRingView.setAdapter(pullRingAdapter);
		// Loading starts as soon as the views are bound, before onResume.
		startLoading();

		// Touches on the ring's parent are passed to the ring view, so gestures that start around
		// the ring still reach it.
		View backView = (View) pullRingView.getParent();
		if (null != backView) {
			backView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return pullRingView.dispatchTouchEvent(event);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		// Posted so the slide-in starts on a later pass of the main loop, after the view has been
		// laid out.
		toolKitContent.post(new Runnable() {
			@Override
			public void run() {
				toolKitContent.startAnimation(slideInAnimation);
			}
		});

		// The shake plays only while the DIY guide flag is set; the first tap on that text clears
		// it.
		if (CommonPrefs.isShowToolKitDiyGuide(this)) {
			diyPointText.post(new Runnable() {
				@Override
				public void run() {
					diyPointText.startAnimation(shakeAnimation);
				}
			});
		}
	}

	@Override
	public void onPause() {
		resumed = false;
		// Example: tapping the DIY text starts DiyPointImageActivity, which pauses this one, so it
		// finishes here unless a theme popup has cleared the flag.
		if (finishOnPause) {
			finish();
		}
		super.onPause();
	}

	private void showContent() {
		errorLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		pullRingView.setVisibility(View.VISIBLE);
	}

	private void showError() {
		errorLayout.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		pullRingView.setVisibility(View.GONE);
	}

	/**
	 * Only code 1, the timeout, shows the error layout.
	 */
	private void handleTimeout(Message message) {
		if (message.what == 1) {
			showError();
		}
	}

	public void startLoading() {
		// Removing the pending timeout before posting a new one restarts the window instead of
		// adding a second one. A refresh 7 s into a load moves the error to 10 s after the
		// refresh.
		timeoutHandler.removeMessages(1);
		timeoutHandler.sendEmptyMessageDelayed(1, 10000);

		pullRingView.reload();
	}

	/**
	 * Has a side effect: the activity will no longer finish on pause or at the end of the
	 * slide-out.
	 */
	public View getContainerView() {
		finishOnPause = false;
		return findViewById(R.id.lyt_container);
	}

	/**
	 * Position 1 and position 2 each log their own event; every other position logs a third. The
	 * slide-out then hides the panel.
	 */
	@Override
	public void onItemClick(int position) {
		if (position == 1) {
			Analytics.sendScreen("act_pull_ring_album_click", false);
		} else if (position == 2) {
			Analytics.sendScreen("act_pull_ring_batmobi_ad_click", false);
		} else {
			Analytics.sendScreen("act_pull_ring_facebook_ad_click", false);
		}
		toolKitContent.startAnimation(slideOutAnimation);
	}

	@Override
	public void onItemsAdded(List<RingItem> items) {
		// Only logs impressions, and only while the screen is in the foreground with an adapter.
		if (!resumed || pullRingAdapter == null)
			return;

		for (RingItem item : items) {
			if (item.type == 1) {
				Analytics.sendScreen("act_pull_ring_album_show", false);
			} else if (item.type == 2) {
				Analytics.sendScreen("act_pull_ring_batmobi_ad_show", false);
			} else {
				Analytics.sendScreen("act_pull_ring_facebook_ad_show", false);
			}
		}
	}

	@Override
	public void onDataLoaded() {
		showContent();
		timeoutHandler.removeMessages(1);
	}

	@Override
	public void onLoadFinished() {
		timeoutHandler.removeMessages(1);
		showError();
	}

	@Override
	public void onClick(View v) {
		// The error layout and the refresh button both restart loading and swap the error view for
		// the spinner.
		if (v == errorLayout) {
			errorLayout.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			startLoading();
		} else if (v == diyPointText) {
			if (CommonPrefs.isShowToolKitDiyGuide(this)) {
				shakeAnimation.cancel();
				CommonPrefs.setShowToolKitDiyGuide(this, false);
			}
			toolKitContent.startAnimation(slideOutAnimation);
			startActivity(new Intent(this, DiyPointImageActivity.class));
			Analytics.sendScreen("act_toolkit_diy_click", false);
		} else if (v == refreshButton) {
			errorLayout.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			startLoading();
			Analytics.sendScreen("act_toolkit_refresh_click", false);
		}
	}

	@Override
	public void onActionIconClick(PullRingActionInfo info) {
		// For app taps the slide-out ends by finishing the activity. RAM boost reaches here only
		// after its popup ended and getContainerView cleared the flag, so the panel hides but the
		// activity stays.
		switch (info.getType()) {
		case 2: // app
		case 1: // ram booster
			toolKitContent.startAnimation(slideOutAnimation);
			break;
		case 3: // add button
			// The list is marked from saved preferences before the picker, child 1, is shown.
			addAppFragment.loadAppList();
			contentSwitcher.setDisplayedChild(1);
			break;
		case 4: // game
			Intent intent = new Intent(ToolKitActivity.this, WebActivity.class);
			intent.setData(Uri.parse("http://games.portals.example/"));
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (animation == slideInAnimation) {
			toolKitContent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the slide-out hides the panel and possibly finishes; the slide-in is handled in
		// onAnimationStart.
		if (animation == slideOutAnimation) {
			toolKitContent.setVisibility(View.GONE);
			if (finishOnPause) {
				finish();
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	public void onClickBack(View v) {
		contentSwitcher.setDisplayedChild(0);
	}

	public void onClickCancel(View view) {
		contentSwitcher.setDisplayedChild(0);
	}

	/**
	 * Builds a new list from the picker. ActionIconInfo becomes type 1. AppInfo2 with an intent
	 * becomes type 2, with its package and intent. An intent-less AppInfo2 titled with the game
	 * label becomes type 4. Other items are dropped. setActionIcons then replaces, decorates and
	 * saves the list.
	 */
	public void onClickOk(View view) {
		List<PullRingActionInfo> actionInfoList = new ArrayList<PullRingActionInfo>();
		for (ItemInfo info : addAppFragment.getSelectedApps()) {
			if (info instanceof ActionIconInfo) {
				PullRingActionInfo actionInfo = new PullRingActionInfo();
				actionInfo.setType(1);
				actionInfoList.add(actionInfo);
			} else if (info instanceof AppInfo2) {
			    AppInfo2 appInfo = (AppInfo2) info;
				Intent intent = appInfo.intent;
				if (intent != null) {
					PullRingActionInfo actionInfo = new PullRingActionInfo();
					actionInfo.setType(2);
					// The app intent must name a component; its package is stored with the entry.
					actionInfo.setPkgName(intent.getComponent()
							.getPackageName());
					actionInfo.setIntent(intent);
					actionInfoList.add(actionInfo);
				}else {
					// The picker's game item has no intent, so its title is the only way to
					// recognise it.
					if (appInfo.title.equals(getString(R.string.game_label))) {
						PullRingActionInfo actionInfo = new PullRingActionInfo();
						actionInfo.setType(4);
						DeviceProfile settings = AppCore.getInstance().getDeviceProfile();
						actionInfo.setIcon(IconRenderer.toScaledDrawable(
								BitmapFactory.decodeResource(getResources(),
										R.drawable.cobo_game),
								settings.shortcutScale));
						actionInfo.setLabel(getString(R.string.game_label));
						actionInfoList.add(actionInfo);
					}

				}
			}
		}
		iconFragment.setActionIcons(actionInfoList);
		contentSwitcher.setDisplayedChild(0);
	}

	@Override
	public void onBackPressed() {
		// Back steps out one level at a time: edit mode first, then the picker, then the panel
		// itself.
		if (iconFragment.exitEditMode()) {
			return;
		}
		if (contentSwitcher.getDisplayedChild() == 1) {
			contentSwitcher.setDisplayedChild(0);
		} else {
			toolKitContent.startAnimation(slideOutAnimation);
		}
	}

	/**
	 * Static and holding the activity weakly, so a pending delayed message does not keep a
	 * finished activity alive. If the activity is gone, the message is dropped.
	 */
	static class MessageHandler extends Handler {
		private WeakReference<ToolKitActivity> activityRef;

		public MessageHandler(ToolKitActivity activity) {
			activityRef = new WeakReference<ToolKitActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ToolKitActivity activity = activityRef.get();
			if (activity != null) {
				activity.handleTimeout(msg);
			}
		}
	}
}
