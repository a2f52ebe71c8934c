/*
 * Holds a list of themes and, for each theme, whether it counts as new, worked out from its date t
 * and kept in newFlag.
 */
package app.selravio.launcher.theme.apk;

import unnamed.DateUtils;

public class ApkThemes {
	private int err;
	public ThemeInfo[] data;
	int len;

	public static class ThemeInfo {
		public String id;
		public String d;// 显示名称
		public String n;// 包名
		public String cin;// 封面图片名字
		public String k;
		public String t;// 添加日期, 格式 yyyy-MM-dd
		public String zip;

		int newFlag; // 1:新加; 2:非新加

		public int getNewFlag() {
			if (newFlag > 0) {
				return newFlag;
			}
			int span = (int) DateUtils.getDaysSince(t, "yyyy-MM-dd");
			// Zero or fewer days since t give 1 (shown as new); more days give 2.
			if (span <= 0) {
				newFlag = 1;
			} else {
				newFlag = 2;
			}
			return newFlag;
		}

		public void cancelFlag() {
			newFlag = 2;
		}
	}
}
