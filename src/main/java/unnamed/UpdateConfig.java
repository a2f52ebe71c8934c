/*
 * Holds update details that Gson fills from the JSON keys level, vc, title and txt, as
 * UpdateManager does from its stored string.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * 更新配置
 */
public class UpdateConfig {

	/**
	 * 更新等级
	 */
	@SerializedName("level")
	public int level;

	/**
	 * 最新的版本号
	 */
	@SerializedName("vc")
	public int versionCode;

	/**
	 * 标题
	 */
	@SerializedName("title")
	public String title;

	/**
	 * 描述
	 */
	@SerializedName("txt")
	public String message;

	@Override
	public String toString() {
		return "UpdateConfig{" +
				"level=" + level +
				", versionCode=" + versionCode +
				", title='" + title + '\'' +
				", message='" + message + '\'' +
				'}';
	}
}
