/*
 * Collects shared string constants in nested classes: API keys, broadcast actions for the three
 * weather widget styles, and preference key names.
 */
package app.selravio.launcher.theme.weather.utils;

public class Const {
	public static final String APP_NAME = "GridWidget";
	
	/**
	 * A non-static inner class may declare these fields because each one is a compile-time
	 * constant, so they are read as Const.ApiKeys.X without an instance.
	 */
	public class ApiKeys {
		public static final String API_KEY_YAHOO_WEATHER = "YOUR_YAHOO_WEATHER_API_KEY";
		/**
		 * AppWeatherClient's constructor and WeatherHelper's per-request setup both copy this into
		 * WeatherConfig.ApiKey.
		 */
		public static final String API_KEY_OPEN_WEATHER_MAP = "YOUR_OPEN_WEATHER_MAP_API_KEY";		
	}
	
	public class Urls {
	}
	
	public class Intents {
		public static final String ACTION_UPDATE_WEATHER_WIDGET_SIMPLE = "com.gridapp.gridwidget.action.ACTION_UPDATE_WEATHER_WIDGET_SIMPLE";
		public static final String ACTION_UPDATE_WEATHER_WIDGET_DIAMOND = "com.gridapp.gridwidget.action.ACTION_UPDATE_WEATHER_WIDGET_DIAMOND";
		public static final String ACTION_UPDATE_WEATHER_WIDGET_CIRCLE = "com.gridapp.gridwidget.action.ACTION_UPDATE_WEATHER_WIDGET_CIRCLe";		
	}
	
	public class Preferences {
		public static final String PREFERENCE = "preference";
		
		public static final String USE_WEATHER_LOCATION = "weather_location";
		public static final String USE_CUSTOM_LOCATION = "use_custom_location";
		public static final String SYNC_FREQUENCY = "sync_frequency";
		public static final String TEMP_UNIT = "temp_unit";
		public static final String SYNC_FORCE = "sync_force";
	}
	
	
}
