package unnamed;

/**
 * 更新配置
 */
public class UpdateConfig {

	/**
	 * 更新等级
	 */
	@dvp(a = "level")
	public int level;

	/**
	 * 最新的版本号
	 */
	@dvp(a = "vc")
	public int versionCode;

	/**
	 * 标题
	 */
	@dvp(a = "title")
	public String title;

	/**
	 * 描述
	 */
	@dvp(a = "txt")
	public String message;

	/**
	 * Includes every field, with title and message quoted, for logging.
	 */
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
