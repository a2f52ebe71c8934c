/*
 * Hosts a two-tab pager of template picker fragments, one featured and one for the user's own.
 * setContentView triggers onContentChanged, which finds the pager and tab strip and attaches the
 * adapter. onCreate styles the tab strip only after that call, since the field is null before it.
 */
package app.selravio.launcher.widgetdiy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;

import app.selravio.launcher.R;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import unnamed.PictureTemplateFragment;

public class SelectTemplateActivity extends FragmentActivity {
	private ViewPager pager;
	private SelectTemplateActivity.TemplatePagerAdapter adapter;
	private PagerTabStrip tabStrip;
	String[] tabTitles = new String[] { "Feature", "Mine"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_template);

		tabStrip.setTabIndicatorColor(0xffff0000);
		tabStrip.setTextColor(0xFF000000);
		tabStrip.setTextSpacing(200);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		pager = (ViewPager) findViewById(R.id.pager_template);
		tabStrip = (PagerTabStrip) findViewById(R.id.tabstrip_template);
		adapter = new SelectTemplateActivity.TemplatePagerAdapter(
				getSupportFragmentManager());
		pager.setAdapter(adapter);
	}

	class TemplatePagerAdapter extends FragmentPagerAdapter {

		public TemplatePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			// Position 1 requests type 1; position 0 and any other position request type 0.
			int type;
			switch (pos){
			case 0:
			default:
				type = 0;
				break;
			case 1:
				type = 1;
			}
			return PictureTemplateFragment.newInstance(type);
		}

		@Override
		public CharSequence getPageTitle(int pos) {
			// Titles come from tabTitles, whose two entries match getCount.
			return tabTitles[pos];
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
