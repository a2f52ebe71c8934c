/*
 * Theme browser screen with a navigation drawer, a tabbed pager of theme lists, and buttons for
 * the drawer, history and creating a new theme. onCreate loads the tab titles before
 * setContentView, because setContentView calls onContentChanged, which wires the views and hands
 * the pager to the tab strip, and the adapter serves those titles. onClick dispatches by view id:
 * left opens the start drawer, right opens HistoryActivity, and the entrance button logs an
 * analytics screen and then opens PictureActivity.
 */
package app.selravio.launcher.widgetdiy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.view.PagerSlidingTabStrip;

import unnamed.Analytics;
import android.support.v4.app.FragmentManager;
import com.github.ksoichiro.android.observablescrollview.CacheFragmentStatePagerAdapter;
import unnamed.ThemeListFragment;

public class ThemesActivity extends FragmentActivity implements View.OnClickListener {

	private String[] tabTitles;
	private DrawerLayout drawerLayout;
	private ImageButton leftButton, rightButton, entranceButton;
	private ViewPager pager;
	private PagerSlidingTabStrip tabStrip;
	private CacheFragmentStatePagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabTitles = getResources().getStringArray(
				R.array.fragment_themes_tab_titles);
		setContentView(R.layout.activity_themes);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();

		drawerLayout = (DrawerLayout) findViewById(R.id.lyt_drawer);
		// The shadow goes on the start-edge drawer, the same one the left button opens and back
		// closes.
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

		leftButton = (ImageButton) findViewById(R.id.imb_left);
		leftButton.setOnClickListener(this);

		rightButton = (ImageButton) findViewById(R.id.imb_right1);
		rightButton.setOnClickListener(this);

		pager = (ViewPager) findViewById(R.id.vpg_entry);
		pagerAdapter = new ThemesPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_entry);
		tabStrip.setShowTabSpace(true);
		// Tab padding and indicator margins are converted from dp, and text size from sp, to
		// pixels.
		tabStrip.setTabPaddingLeftRight(DimenUtils.dp2px(15));
		int paddingTB = DimenUtils.dp2px(5);
		tabStrip.setIndicatorMargin(paddingTB, paddingTB, 0);
		tabStrip.setTextSize(DimenUtils.sp2px(14));
		tabStrip.setTextColorStateList(R.color.theme_tab_title_text_selector);
		tabStrip.setViewPager(pager);

		entranceButton = (ImageButton) findViewById(R.id.imb_entrance);
		entranceButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// While the start drawer is open, back closes it and the activity stays open.
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		// The activity is the single click listener for all three buttons, so they are told apart
		// by id.
		int id = view.getId();
		switch (id) {
		case R.id.imb_left:
			drawerLayout.openDrawer(Gravity.START);
			break;

		case R.id.imb_right1:
			startActivity(new Intent(ThemesActivity.this, HistoryActivity.class));
			break;

		case R.id.imb_entrance:
			Analytics.sendScreen("diy_theme_create", false);
			startActivity(new Intent(ThemesActivity.this, PictureActivity.class));
			break;

		default:
			break;
		}
	}

	class ThemesPagerAdapter extends CacheFragmentStatePagerAdapter {

		public ThemesPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}

		@Override
		public Fragment createItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = ThemeListFragment.newInstance("featured");
				break;
			case 1:
				fragment = ThemeListFragment.newInstance("hot");
				break;
			case 2:
				fragment = ThemeListFragment.newInstance("new");
				break;
			case 3:
				fragment = ThemeListFragment.newInstance("http://s2.themes.example/launcher_mgr/online_interface/diyAllTheme/allDIyTheme.php");
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}
	}
}
