/*
 * Gson model for the search ad feed, holding separate arrays of game ads and app ads.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.util.Arrays;

public class SearchApkAdInfos {
	@SerializedName("game")
	public ApkAdInfo[] gameAds;
	@SerializedName("app")
	public ApkAdInfo[] appAds;

	@Override
	public String toString() {
		return "SearchApkAdInfos{" + "appAdInfos=" + Arrays.toString(appAds)
				+ ", gameAdInfos=" + Arrays.toString(gameAds) + '}';
	}
}
