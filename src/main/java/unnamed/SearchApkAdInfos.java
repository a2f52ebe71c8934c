package unnamed;

import java.util.Arrays;

public class SearchApkAdInfos {
	@dvp(a = "game")
	public ApkAdInfo[] gameAds;
	@dvp(a = "app")
	public ApkAdInfo[] appAds;

	@Override
	public String toString() {
		return "SearchApkAdInfos{" + "appAdInfos=" + Arrays.toString(appAds)
				+ ", gameAdInfos=" + Arrays.toString(gameAds) + '}';
	}
}
