/*
 * Holds one drawer section's apps, ads and extras for DrawerAdapter. The app and ad lists start
 * null and are created on the first add, while extras starts out empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Data bucket of one section.
 */
public class SectionBucket {
	/**
	 * Apps in one section.
	 */
	public List<AppInfo2> apps;
	/**
	 * Ads in one section.
	 */
	public List<ApkAdInfo> ads;

	public List extras = new ArrayList();

	public void addApp(AppInfo2 info) {
		if (apps == null) {
			apps = new ArrayList<AppInfo2>();
		}
		apps.add(info);
	}

	public void addApps(List<AppInfo2> list) {
		if (apps == null) {
			apps = new ArrayList<AppInfo2>();
		}
		apps.addAll(list);
	}

	public void addAd(ApkAdInfo ad) {
		if (ads == null) {
			ads = new ArrayList<ApkAdInfo>();
		}
		ads.add(ad);
	}

	public void addExtra(Object obj) {
		if (extras == null) {
			extras = new ArrayList();
		}
		extras.add(obj);
	}

}
