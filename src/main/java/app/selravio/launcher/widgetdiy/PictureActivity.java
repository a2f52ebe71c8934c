/*
 * Screen with three tabbed fragments that also starts a gallery pick, crops the chosen image to
 * the screen's size and hands it on. The pick returns as request 1: the uri is resolved to a file,
 * a crop activity is started that writes to a temp file in the external cache, and its result
 * returns as request 2. Request 2 decodes a downscaled copy, takes its palette and opens
 * AssortActivity with the file and the palette's first color. If no crop activity exists, the
 * picked file is copied to the temp file and handled the same way.
 */
package app.selravio.launcher.widgetdiy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.view.PagerSlidingTabStrip;

import com.android.volley.mytoolbox.GsonRequest;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.AssortCategory;
import unnamed.Analytics;
import unnamed.DiyCategoryFragment;
import unnamed.DiyGalleryFragment;
import unnamed.FileUtils;
import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;
import unnamed.Logger;
import unnamed.OnlineWallpaperFragment;
import unnamed.PaletteExtractor;
import unnamed.ScreenUtils;
import unnamed.UrlBuilder;

public class PictureActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Simple name of the runtime class, used as the log tag for errors.
	 */
	private final String logTag = getClass().getSimpleName();

	private String[] tabTitles;
	 private ImageButton backButton;
	 private ImageView rightButton;

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private CacheFragmentStatePagerAdapter pagerAdapter;

	/**
	 * Written when handling request 1 and read when handling request 2; it is kept in the saved
	 * instance state so it survives recreation of this activity.
	 */
	private File cropFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			String cropPath = savedInstanceState.getString("crop_file");
			if (cropPath != null) {
				cropFile = new File(cropPath);
			}
		}
		tabTitles = getResources().getStringArray(R.array.fragment_picture_tab_titles);
		setContentView(R.layout.activity_picture);

		// Queued on the app-wide request queue; nothing in this class reads the response.
		GsonRequest gsonRequest = new GsonRequest<AssortCategory>("http://mgr.themes.example/launcher/diythemeTitle.php" + UrlBuilder.getCommonQuery(this),
				AssortCategory.class, null, null, null);
		LauncherApp.getRequestQueue().add(gsonRequest);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cropFile != null) {
			outState.putString("crop_file", cropFile.getAbsolutePath());
		}
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		 // setContentView in onCreate triggers this callback, so the views are looked up and wired
		 // here, once the layout is inflated.
		 backButton = (ImageButton) findViewById(R.id.imb_back);
		 backButton.setOnClickListener(this);
		 rightButton = (ImageView) findViewById(R.id.imb_right1);
		 rightButton.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.vpg_entry);
		pagerAdapter = new PictureActivity.TabPagerAdapter(this.getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_entry);
		tabStrip.setShowTabSpace(true);
		tabStrip.setTabPaddingLeftRight(DimenUtils.dp2px(15));
		int padding5dp = DimenUtils.dp2px(5);
		tabStrip.setIndicatorMargin(padding5dp, padding5dp, 0);
		tabStrip.setTextSize(DimenUtils.sp2px(14));
		tabStrip.setTextColorStateList(R.color.theme_tab_title_text_selector);
		tabStrip.setViewPager(viewPager);
		// Opens on the third tab, the online wallpaper list.
		viewPager.setCurrentItem(2);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri imageUri = null;
		switch (requestCode) {
			case 1:
				if (data == null || data.getData() == null) {
					return;
				}
				Uri originalUri = data.getData(); // 获得图片的uri
				switch (originalUri.getScheme()) {
					case ContentResolver.SCHEME_CONTENT: {
						// A content uri is turned into a file path through the DATA column. If
						// there is no row or the path is empty, imageUri stays null and the method
						// returns below.
						String[] proj = new String[]{MediaStore.Images.Media.DATA};
						Cursor cursor = this.getContentResolver().query(originalUri, proj, null, null, null);
						if (cursor != null) {
							int columnIndex = cursor.getColumnIndex(proj[0]);
							if (cursor.moveToFirst()) {
								String imagePath = cursor.getString(columnIndex);
								if (!TextUtils.isEmpty(imagePath)) {
									imageUri = Uri.fromFile(new File(imagePath));
								}
							}
							cursor.close();
						}
						break;
					}
					default:
						// Other schemes, such as file, are used as given.
						imageUri = originalUri;
						break;
				}
				if (imageUri == null) {
					return;
				}
				// 裁剪
				Intent picture = new Intent("com.android.camera.action.CROP");
				picture.setDataAndType(imageUri, "image/*");
				// Aspect ratio and output size are both the real screen size, e.g. 1080×1920, so
				// the cropped image fits the screen.
				picture.putExtra("aspectX", ScreenUtils.getRealScreenWidth(this));
				picture.putExtra("aspectY", ScreenUtils.getRealScreenHeight(this));
				picture.putExtra("outputX", ScreenUtils.getRealScreenWidth(this));
				picture.putExtra("outputY", ScreenUtils.getRealScreenHeight(this));
				picture.putExtra("scale", true);
				picture.putExtra("scaleUpIfNeeded", true);
				// The crop result goes to the EXTRA_OUTPUT file and not into the returned intent;
				// request 2 reads it from cropFile.
				picture.putExtra("return-data", false);
				try {
					cropFile = File.createTempFile("crop_", ".jpg", getExternalCacheDir());
					picture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
				} catch (IOException e) {
					Logger.logTaggedError(logTag, "onActivityResult", e);
					return;
				}
				try {
					// The first matching activity is set explicitly, so no chooser is shown.
					List list = getPackageManager().queryIntentActivities(picture, PackageManager.MATCH_DEFAULT_ONLY);
					if (list.size() > 0) {
						ResolveInfo res = (ResolveInfo) list.get(0);
						picture.setClassName(res.activityInfo.packageName, res.activityInfo.name);
					}
					startActivityForResult(picture, 2);
					return;
				} catch (ActivityNotFoundException notFound) {
					Logger.logTaggedError(logTag, "onActivityResult", notFound);
					// No crop activity: use the picked image uncropped
					try {
						// For a file uri the scheme-specific part is the path. After the copy,
						// control falls through to case 2 with the pick's resultCode, so a
						// successful pick goes on to decode the copy.
						FileUtils.copyFile(new File(imageUri.getSchemeSpecificPart()), cropFile);
					} catch (IOException e) {
						Logger.logTaggedError(logTag, "onActivityResult", e);
						break;
					}
				}
			case 2:
				if (resultCode == Activity.RESULT_OK && cropFile != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode only reads the dimensions, without allocating pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(cropFile.getAbsolutePath(), options);
					options.inJustDecodeBounds = false;
					// A 1080×1920 image gives min(10, 19) = 10. Under 200 pixels a side the value
					// is 0 or 1, which BitmapFactory treats as no downscaling.
					options.inSampleSize = Math.min(options.outWidth / 100, options.outHeight / 100);
					Bitmap bitmap = BitmapFactory.decodeFile(cropFile.getAbsolutePath(), options);
					if (bitmap == null) {
						break;
					}
					PaletteExtractor paletteExtractor = PaletteExtractor.extract(bitmap);
					// The palette is taken first, so the small bitmap can be freed before the next
					// screen starts.
					bitmap.recycle();
					Intent intent = new Intent(this, AssortActivity.class);
					intent.setData(Uri.fromFile(cropFile));
					intent.putExtra("major_color", paletteExtractor.getColor(0));
					startActivity(intent);
				}
				break;
		}
	}

	class TabPagerAdapter extends CacheFragmentStatePagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// tabTitles is indexed by page position, so it needs an entry for each of the three
			// pages.
			return tabTitles[position];
		}

		@Override
		public Fragment createItem(int position) {
			switch (position) {
				case 0:
					return DiyCategoryFragment.newInstance();
				case 1:
					return DiyGalleryFragment.newInstance();
				case 2:
					// Positions outside 0 to 2 yield null; getCount limits the pager to these
					// three.
					return OnlineWallpaperFragment.create("http://mgr.themes.example/launcher/getDiyWallpaperList.php");
				default:
					return null;
			}
		}

		@Override
		public int getCount() {
			return 3;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imb_back:
				this.finish();
				break;
			case R.id.imb_right1:
				// Logs a screen event, then starts a gallery pick whose result arrives as request
				// 1.
				Analytics.sendScreen("diy_theme_gallery", false);
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 1);
				break;
		}
	}

}
