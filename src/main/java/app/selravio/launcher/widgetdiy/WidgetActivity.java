/*
 * Picker screen listing widget layouts in two pager tabs, local and online, for one home-screen
 * widget instance. The widget id comes from the launching intent. finishWithWidget, given the
 * chosen layout id, stores it for that widget, asks DiyWidgetService to relayout, and returns
 * RESULT_OK with both ids. The title bar's button 1 closes the screen without setting a result.
 */
package app.selravio.launcher.widgetdiy;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.view.PagerSlidingTabStrip;
import app.selravio.launcher.widgetdiy.layout.TitleLayout;

import android.support.v4.app.FragmentManager;
import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;
import unnamed.LocalWidgetsFragment;
import unnamed.OnlineWidgetsFragment;
import unnamed.WidgetDiyPrefs;

/**
 * 
 * show all widgets
 * 
 */
public class WidgetActivity extends FragmentActivity implements
		TitleLayout.TitleClickListener {
	private TitleLayout titleLayout;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager pager;
	private WidgetPagerAdapter adapter;

	private boolean hasAppWidgetId = false;
	public int appWidgetId = 0;

	private String[] tabTitles = { "本地", "在线" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget);
		// A missing extra defaults to 0, which equals AppWidgetManager.INVALID_APPWIDGET_ID, so
		// hasAppWidgetId is then false.
		appWidgetId = getIntent().getIntExtra("appWidgetId", 0);
		hasAppWidgetId = appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID;
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();

		// Runs inside setContentView, so the title bar, pager and tabs are wired before onCreate
		// reads the intent.
		titleLayout = (TitleLayout) findViewById(R.id.lyt_title);
		titleLayout.setButtonVisibility(1, View.VISIBLE);
		titleLayout.setOnTitleClickListener(1, this);

		pager = (ViewPager) findViewById(R.id.vpg_entry);
		adapter = new WidgetPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_entry);
		tabStrip.setViewPager(pager);
		int paddingTB = DimenUtils.dp2px(25);
		tabStrip.setIndicatorMargin(paddingTB, paddingTB, 0);
		tabStrip.setTextSize(DimenUtils.sp2px(14));
		tabStrip.setTextColorStateList(R.color.theme_tab_title_text_selector);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// Keeps the custom title bar in step with the activity title.
		titleLayout.setTitleText(title);
	}

	@Override
	public boolean onTitleClick(View v, int id) {
		switch (id) {
		case 1: {
			finish();
			return true;
		}
		default:
			return false;
		}
	}

	public void finishWithWidget(String id) {
		// The layout choice is saved before the service is asked to relayout this widget, and only
		// then does the caller get the widget id and layout id back.
		WidgetDiyPrefs.saveWidgetLayout(this, appWidgetId, id);
		Intent intent = new Intent(this, DiyWidgetService.class);
		intent.setAction("app.selravio.launcher.widgetdiy.WIDGET_RELAYOUT");
		intent.putExtra("appWidgetId", appWidgetId);
		startService(intent);

		Intent resultValue = new Intent();
		resultValue.putExtra("appWidgetId", appWidgetId);
		resultValue.putExtra("widget", id);
		setResult(Activity.RESULT_OK, resultValue);
		finish();
	}

	public static class PreviewHolder extends RecyclerView.ViewHolder {
		public final ImageView preview;

		public PreviewHolder(View itemView) {
			super(itemView);
			preview = (ImageView) itemView.findViewById(R.id.iv_test);
		}
	}

	public class WidgetPagerAdapter extends CacheFragmentStatePagerAdapter {

		public WidgetPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public Fragment createItem(int position) {
			// Position 0 builds the local list and 1 the online one; other positions return null,
			// and getCount limits requests to 0 and 1.
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new LocalWidgetsFragment();
				break;
			case 1:
				fragment = new OnlineWidgetsFragment();
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

	}

}
