/*
 * Holds one process-wide weather client, built on first use with the API_KEY_OPEN_WEATHER_MAP key
 * and the CoboWeatherProviderType provider, along with its shared config and a cached current
 * weather and forecast.
 */
package app.selravio.launcher.theme.weather.utils;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.client.volley.WeatherClientDefault;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.cobo.CoboWeatherProviderType;

public class AppWeatherClient {
	private static AppWeatherClient me;
	private WeatherClient mClient;
	private WeatherConfig mConfig;
	/**
	 * Synchronized so only one instance is ever built; the client is attached to the first
	 * caller's context, and later ctx arguments are ignored.
	 */
	public synchronized static AppWeatherClient getInstance(Context ctx) {
		if(me==null) {
			me = new AppWeatherClient(ctx);
		}
		return me;
	}
	
	private AppWeatherClient(Context ctx) {
		if(mConfig==null)
			mConfig = new WeatherConfig();
		mConfig.ApiKey = Const.ApiKeys.API_KEY_OPEN_WEATHER_MAP;
		WeatherClient.ClientBuilder builder = new WeatherClient.ClientBuilder();
		// If the provider cannot be created, the exception is swallowed and mClient stays null, so
		// getClient can return null.
		try {
			mClient = builder.attach(ctx)
				.httpClient(WeatherClientDefault.class)
				.provider(new CoboWeatherProviderType())
				.config(mConfig)
				.build();
		} catch (WeatherProviderInstantiationException e) {
		}
	}
	
	public WeatherClient getClient() {
		return mClient;
	}
	
	/**
	 * Returns the same config object the client was built with; WeatherHelper changes its fields
	 * and then passes it to updateWeatherConfig.
	 */
	public WeatherConfig getConfig() {
		if(mConfig==null)
			mConfig = new WeatherConfig();
		return mConfig;
	}
	
	private CurrentWeather mWeather;
	
	/**
	 * WeatherHelper.initWeatherData reads this cache to decide whether to fetch; it is separate
	 * from WeatherHelper's own mCurrentWeather.
	 */
	public CurrentWeather getCurrentWeather() {
	    return mWeather;
	}
	
	public void setCurrentWeather(CurrentWeather weather) {
	    mWeather = weather;
	}
	
	private WeatherForecast mForecast;	
	public WeatherForecast getForecast() {
	    return mForecast;
	}
	
	public void setForecast(WeatherForecast forecat) {
	    mForecast = forecat;
	}
}
