/*
 * Shows an icon theme's preview images and lets the user apply it. onCreate reads the "iconpkg"
 * extra, loads the theme through ThemeImpl, turns each preview path into an ImageView page and
 * feeds them to a ViewPager with a circle indicator. The apply button binds ServiceConnector and,
 * once bound, asks the remote launcher to switch entries and then brings the launcher home screen
 * forward. The back button and the title both finish the activity and send the same "back"
 * analytics event.
 */
package app.selravio.launcher.theme.icon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.ThemeImpl;
import app.selravio.launcher.theme.service.ServiceConnector;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import unnamed.Analytics;
import unnamed.BasePagerAdapter;
import unnamed.BitmapUtils;
import unnamed.LifecycleTracker;
import unnamed.Logger;
import unnamed.RemoteLauncher;

public class IconPreviewActivity extends Activity implements OnClickListener {
	private static final String TAG = "IconPreviewActivity";
	private static boolean DEG = false;
	private static final int MSG_FINISH = 1;
	private ThemeImpl mIconTheme;
	private String mIconThemePkg;

	private Button mSetBtn;

	private ProgressDialog mDialog;

	private ViewPager mPager;
	private ArrayList<ImageView> mImgPreviews;
	private String mThemeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icon_pkg_preview_theme);

		Intent intent = getIntent();
		mIconThemePkg = intent.getStringExtra("iconpkg");
		if (DEG)
			Logger.logTagged(TAG, ",mIconThemePkg: " + mIconThemePkg);
		mIconTheme = new ThemeImpl(this,mIconThemePkg);
		if (mIconTheme == null) {
			Analytics.sendEventDefault("IconTheme null", "mIconThemePkg is" + mIconThemePkg + ", mThemeName:" + mThemeName);
			finish();
			return;
		}

		mThemeName = mIconTheme.getThemeName();

		mImgPreviews = new ArrayList<>();
		
		List<String> previewList = mIconTheme.getPreviewPaths();
		// A null bitmap drops that preview, but a non-null bitmap that fails isBitmapValid still
		// adds an ImageView with no image, so the pager can contain empty pages.
		for(String preview : previewList){
			Bitmap bitmap = mIconTheme.getPreviewBitmap(preview,-1,-1);
			if (bitmap != null) {
				ImageView image = new ImageView(this);
				if(BitmapUtils.isBitmapValid(bitmap)){
					image.setImageBitmap(bitmap);
				}
				mImgPreviews.add(image);
			}
		}
		MyPagerAdapter adapter = new MyPagerAdapter(mImgPreviews);

		mPager = (ViewPager) findViewById(R.id.viewpager);
		mPager.setAdapter(adapter);
		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		
		// With zero or one preview there is nothing to page between, so the indicator is hidden;
		// INVISIBLE keeps its layout space, so the button row does not shift.
		if(mImgPreviews.size() <= 1){
			mIndicator.setVisibility(View.INVISIBLE);
		}
		mSetBtn = (Button) findViewById(R.id.apply);
		mSetBtn.setText(R.string.setter_theme);
		mSetBtn.setOnClickListener(this);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		TextView title = (TextView)findViewById(R.id.top_title);
		title.setText(mThemeName);
		title.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Pages are the prebuilt ImageViews themselves, so instantiateItem returns the view as its
	 * key, isViewFromObject is a plain identity check, and scrolling only attaches and detaches
	 * the same views, never recreating them.
	 */
	class MyPagerAdapter extends BasePagerAdapter {
		private List<ImageView> mImgPreviews;

		public MyPagerAdapter(List<ImageView> imgPreviews) {
			mImgPreviews = imgPreviews;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mImgPreviews.get(position), 0);
			return mImgPreviews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mImgPreviews.get(position));
		}

		@Override
		public int getCount() {
			return mImgPreviews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LifecycleTracker.onActivityResumed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LifecycleTracker.onActivityPaused(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Targets the launcher package explicitly with NEW_TASK; any exception from startActivity is
	 * swallowed, so a failed launch just leaves the user on this screen.
	 */
	public void safeStartHome() {
		Intent mStartUseIt = new Intent("app.selravio.launcher.action.MAIN");
		mStartUseIt.setPackage("app.selravio.launcher");
		mStartUseIt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(mStartUseIt);
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	RemoteLauncher mServiceProxy = null;

	/**
	 * All work happens in onBindSuccess, after the service is bound; on a RemoteException the
	 * trace is printed and home is not started, so the preview stays open.
	 */
	public void applyTheme() {
		final ServiceConnector connector = ServiceConnector.getIns(getApplicationContext());
		connector.bind(new ServiceConnector.BindCallback() {
			@Override
			public void onBindSuccess() {
				RemoteLauncher remo = connector.getService();
				try {
					// The theme package is passed as both arguments.
					remo.updateEntry(mIconThemePkg, mIconThemePkg);
					safeStartHome();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The apply button is matched by reference, the others by view id; the title tap behaves
		// exactly like back.
		if (v == mSetBtn) {
			applyTheme();
		} else if(id == R.id.btn_back){
			Analytics.sendEventDefault2("back",mThemeName);
			finish();
		} else if(id == R.id.top_title){
			Analytics.sendEventDefault2("back",mThemeName);
			finish();
		} 
	}

}
