/*
 * One row of the drawer list: a header flag, the section key as title, a header drawable or -1,
 * its apps, and the ad row's ads or extras.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class DrawerSection {

	public boolean header = false;
	public String title = null;
	public int iconRes = -1;
	public List<AppInfo2> apps;

	public List extras;

	public List<ApkAdInfo> ads;

	public DrawerSection(boolean header, String title, int iconRes) {
		this.header = header;
		this.title = title;
		this.iconRes = iconRes;
	}

	/**
	 * Copies into the row's own list, so a subList view passed in is not kept.
	 */
	public void setApps(List<AppInfo2> apps) {
		if (this.apps == null) {
			this.apps = new ArrayList<AppInfo2>();
		} else {
			this.apps.clear();
		}
		this.apps.addAll(apps);
	}

}
