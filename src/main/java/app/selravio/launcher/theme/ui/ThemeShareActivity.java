/*
 * Provides a bottom share sheet listing apps that can share a theme link, paged in a ViewPager
 * with a dot indicator. Callers start it through the static method with a share type, a link and
 * an optional preview image URI; a missing or NONE type closes it at once. The app list from
 * ThemeShareUtils is split into pages of up to nine entries. Picking Facebook goes through
 * ThemeShareUtils with a callback manager that gets results from onActivityResult; other apps get
 * a SEND intent with the title, the link and the preview image. Tapping outside plays the
 * slide-out animation, whose end finishes the activity.
 */
package app.selravio.launcher.theme.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.bean.ShareInfo;
import app.selravio.launcher.theme.common.utils.ThemeShareUtils;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.BasePagerAdapter;
import unnamed.ResultCallbackManager;
import unnamed.SdkInitializer;

public class ThemeShareActivity extends Activity implements View.OnClickListener, Animation.AnimationListener, SharePager.OnSharePagerItemClickListener {
	private static final String TAG = "ThemeShareActivity";
	private final static boolean DEG = false;
	private RelativeLayout mLytThemeShare;
	private LinearLayout mLytShare;
	private ViewPager mVpgShare;
	private Animation mAnimBottomIn;
	private Animation mAnimBottomOut;
	public static final String EXTRA_SHARE_TYPE = "share_type";
	public static final String EXTRA_SHARE_THEME_LINK = "share_theme_link";
	public static final String EXTRA_SHARE_THEME_PREVIEW_PATH = "share_theme_preview";
	public static final int SHARE_TYPE_NONE_THEME = 0;
	public static final int SHARE_TYPE_APK_THEME = 1;
	public static final int SHARE_TYPE_DIY_THEME = 2;
	public static final int SHARE_TYPE_DIY_THEME_USER = 3;
	private List<ShareInfo> mList;
	private List<SharePager> mSharePagerList;
	public static final int PAGER_ITEM_NUM = 9;
	private CirclePageIndicator mIndicator;
	private Uri mThemePreviewUri;
	private String mShareLink;
	private ResultCallbackManager mCallbackManager;
	private int mShareType = SHARE_TYPE_APK_THEME;

	public static void startThemeShareActivity(Activity activity, int shareType, String shareLink, Uri themePreviewUri) {
		Intent intent = new Intent(activity, ThemeShareActivity.class);
		intent.putExtra(EXTRA_SHARE_TYPE, shareType);
		intent.putExtra(EXTRA_SHARE_THEME_LINK, shareLink);
		intent.putExtra(EXTRA_SHARE_THEME_PREVIEW_PATH, themePreviewUri);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Calling finish() inside onCreate skips onStart and onResume, so the views that are never
		// set up here are never touched.
		if (validIntent(intent)) {
			mShareType = intent.getIntExtra(EXTRA_SHARE_TYPE, SHARE_TYPE_NONE_THEME);
			mShareLink = intent.getStringExtra(EXTRA_SHARE_THEME_LINK);
			mThemePreviewUri = (Uri) intent.getParcelableExtra(EXTRA_SHARE_THEME_PREVIEW_PATH);
			SdkInitializer.initialize(getApplicationContext());
			setContentView(R.layout.activity_theme_share);
			// The manager is created after setContentView, so onContentChanged, which runs inside
			// setContentView, must not use it.
			mCallbackManager = ResultCallbackManager.Factory.create();
		} else {
			finish();
		}
	}

	private boolean validIntent(Intent intent) {
		return intent.getIntExtra(EXTRA_SHARE_TYPE, SHARE_TYPE_NONE_THEME) != SHARE_TYPE_NONE_THEME;
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mList = ThemeShareUtils.getShareApp(this);
		mSharePagerList = new ArrayList<SharePager>();
		// Rounds up: 20 apps give 20 / 9 = 2 plus 1 for the remainder, so 3 pages with entries
		// 0–8, 9–17 and 18–19. An empty list gives no pages.
		int pageNum = mList.size() / PAGER_ITEM_NUM;
		if (mList.size() % PAGER_ITEM_NUM != 0) {
			pageNum += 1;
		}
		for (int i = 0; i < pageNum; i++) {
			// onItemClick indexes the full mList, so the positions each pager reports must be
			// list-wide.
			SharePager sharePager = new SharePager(this, i, mList.subList(i * PAGER_ITEM_NUM, Math.min((i + 1) * PAGER_ITEM_NUM, mList.size())));
			sharePager.setOnSharePagerItemClickListener(this);
			mSharePagerList.add(sharePager);
		}
		mLytShare = (LinearLayout) findViewById(R.id.lyt_share);
		mLytThemeShare = (RelativeLayout) findViewById(R.id.lyt_theme_share);
		mVpgShare = (ViewPager) findViewById(R.id.vpg_share);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator_share);
		SharePagerAdapter pagerAdapter = new SharePagerAdapter();
		mVpgShare.setAdapter(pagerAdapter);
		mIndicator.setViewPager(mVpgShare);
		mAnimBottomIn = AnimationUtils.loadAnimation(this, R.anim.wallpaper_details_toolbar_slide_in_from_bottom);
		mAnimBottomOut = AnimationUtils.loadAnimation(this, R.anim.wallpaper_details_toolbar_slide_out_to_bottom);
		mAnimBottomIn.setAnimationListener(this);
		mAnimBottomOut.setAnimationListener(this);
		mLytThemeShare.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posting delays the slide-in until the layout is ready.
		mLytShare.post(new Runnable() {

			@Override
			public void run() {
				mLytShare.startAnimation(mAnimBottomIn);
			}
		});
	}

	@Override
	public void onItemClick(int position) {
		ShareInfo shareInfo = mList.get(position);
		// Only the APK, DIY and DIY-user types pick a title; any other type sends nothing for
		// Facebook and leaves EXTRA_TEXT unset for other apps.
		if (shareInfo.getPkgName().equals("com.facebook.katana")) {
			switch (mShareType) {
			case SHARE_TYPE_APK_THEME:
			case SHARE_TYPE_DIY_THEME:
				ThemeShareUtils.shareThemeToFacebook(this, getResources().getString(R.string.theme_share_content_title), mShareLink, mCallbackManager);
				break;
			case SHARE_TYPE_DIY_THEME_USER:
				ThemeShareUtils.shareThemeToFacebook(this, getResources().getString(R.string.diy_theme_share_content_title), mShareLink, mCallbackManager);
				break;
			}
		} else {
			Intent intent = shareInfo.getIntent();
			intent.setAction(Intent.ACTION_SEND);
			intent.setType("image/*");
			if (mThemePreviewUri!=null) {
				intent.putExtra(Intent.EXTRA_STREAM, mThemePreviewUri);
			}
			switch (mShareType) {
			case SHARE_TYPE_APK_THEME:
			case SHARE_TYPE_DIY_THEME:
				intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.theme_share_content_title) + "\n\n" + mShareLink);
				break;
			case SHARE_TYPE_DIY_THEME_USER:
				intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.diy_theme_share_content_title) + "\n\n" + mShareLink);
				break;
			}
			startActivity(intent);
		}
		mLytShare.startAnimation(mAnimBottomOut);
		finish();
		// Every type other than APK is logged as "diy".
		Analytics.sendEvent("diy_theme_share", mShareType==SHARE_TYPE_APK_THEME ? "apk" : "diy", false);
	}

	@Override
	public void onClick(View v) {
		// Any tap on the outer layout only starts the slide-out; onAnimationEnd does the
		// finishing.
		mLytShare.startAnimation(mAnimBottomOut);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results so the Facebook share flow receives its outcome.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Pages are matched by identity in isViewFromObject, so each SharePager's createView must
	 * return the same View instance on every call for add, remove and lookup to line up.
	 */
	class SharePagerAdapter extends BasePagerAdapter {

		@Override
		public int getCount() {
			return mSharePagerList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mSharePagerList.get(position).createView(container));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mSharePagerList.get(position).createView(container));
			return mSharePagerList.get(position).createView(container);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// The sheet becomes visible as the slide-in starts and is hidden, with the activity
		// finished, when the slide-out ends.
		if (animation == mAnimBottomIn) {
			mLytShare.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == mAnimBottomOut) {
			mLytShare.setVisibility(View.GONE);
			finish();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

}
