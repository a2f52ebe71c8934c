/*
 * Drawer content for the themes screen: a list with one icon-and-title row that opens WebActivity
 * when tapped. onCreateView inflates the layout. onViewCreated attaches this fragment as the item
 * listener and a DrawerAdapter that supplies the row.
 */
package app.selravio.launcher.widgetdiy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.selravio.launcher.R;
import app.selravio.launcher.WebActivity;

public class ThemesDrawerFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_themes_drawer,
				container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ListView listView = (ListView) view.findViewById(R.id.lst_drawer);
		listView.setOnItemClickListener(this);
		listView.setAdapter(new DrawerAdapter());
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		// Only position 0 acts; it passes a fixed page address as the intent data.
		switch (position) {
		case 0:
			Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.setData(Uri.parse("http://op.example/term/term.html"));
			startActivity(intent);

			break;

		default:
			break;
		}
	}

	class DrawerAdapter extends BaseAdapter {

		private int[] icons;
		private String[] titles;

		/**
		 * Icons and titles are parallel by position; the title array from resources must have at
		 * least as many entries as getCount.
		 */
		public DrawerAdapter() {
			icons = new int[] {
					R.drawable.themes_drawer_about_selector };
			titles = getResources().getStringArray(
					R.array.fragment_themes_drawer_titles);
		}

		@Override
		public int getCount() {
			// One row, matching the single icon.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			// No item object or stable id is exposed; the click handler works from position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DrawerItemHolder holder;
			// A row is inflated once and its holder stored as the tag, so recycled rows reuse the
			// holder instead of looking up the views again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.navigation_drawer_item, parent, false);
				holder = new DrawerItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (DrawerItemHolder) convertView.getTag();
			}

			holder.icon.setImageResource(icons[position]);
			holder.title.setText(titles[position]);

			return convertView;
		}
	}

	class DrawerItemHolder {
		public final ImageView icon;
		public final TextView title;

		public DrawerItemHolder(View rootView) {
			icon = (ImageView) rootView.findViewById(R.id.drawer_item_img);
			title = (TextView) rootView.findViewById(R.id.drawer_item_txt);
		}
	}
}
