package app.selravio.launcher.theme.weather.utils;

import app.selravio.launcher.R;

/**
 * Maps weather condition ids to drawables. The same id groups appear in all three methods and in
 * WeatherIconMapperName, so a new id must be added to each one or it falls back to the "not
 * available" result.
 */
public class WeatherIconMapper {
	public static int getWeatherResource(String pkgName, int id) {
		// Groups: 800 to 804 are sky and clouds, 3xx drizzle, 5xx rain, 2xx thunderstorm, 6xx
		// snow, and 7xx haze and similar. Only the listed codes match. For example, 303 or 906
		// gives weather_na.
		int res = R.drawable.weather_na;
		if (id == 800) {
			res = R.drawable.w01d; // clear sky
		} else if (id == 801) {
			res = R.drawable.w02d; // few clouds
		} else if (id == 802) {
			res = R.drawable.w03d; // scattered clouds
		} else if (id == 803) {
			res = R.drawable.w04d; // broken clouds
		} else if (id == 804) {
			// Uses the same icon as 803, but getWeatherLevel still tells them apart (40 versus
			// 50).
			res = R.drawable.w04d; // overcast clouds
		} else if (id == 300 || id == 301 || id == 302 || id == 310 || id == 311
				|| id == 312 || id == 313 || id == 314 || id == 321) {
			res = R.drawable.w09d; // Intensity Drizzle, Drizzle, Heavy
									// Intensity Drizzle, Light Intensity
									// Drizzle, Heavy Intensity Drizzle, Light
									// Intensity Drizzle, Drizzle rain,
									// Shower Drizzle
		} else if (id == 500 || id == 501 || id == 502 || id == 503 || id == 504
				|| id == 511 || id == 520 || id == 521 || id == 522 || id == 531) {
			res = R.drawable.w10d; // Light rain, Moderate rain, Heavy
									// intensity rain, very heavy rain,
									// Extreme rain, Freezing rain, Light
									// intensity shower rain, Heavy
									// intensity shower rain, ragged shower
									// rain
		} else if (id == 200 || id == 201 || id == 202 || id == 210 || id == 211
				|| id == 212 || id == 221 || id == 230 || id == 231 || id == 232) {
			res = R.drawable.w11d; // Thunderstorm with light rain,
									// thunderstorm with rain, thunderstorm
									// with heavy rain, Light thunderstorm,
									// Heavy thunderstorm, Ragged thunderstorm,
									// thunderstorm with light drizzle,
									// thunderstorm with drizzle,
									// thunderstorm with heavy drizzle
		} else if (id == 600 || id == 601 || id == 602 || id == 611 || id == 612
				|| id == 615 || id == 616 || id == 620 || id == 621 || id == 622) {
			res = R.drawable.w13d; // light snow, snow, Heavy snow, Sleet
									// Shower rain and snow, Light rain
									// and snow, Shower snow, Heavy shower
									// snow
		} else if (id == 701 || id == 711 || id == 721 || id == 731
				|| id == 741 || id == 751 || id == 761 || id == 771
				|| id == 781) {
			res =  R.drawable.w50d; // mist, Smoke, Haze, sand/ dust
									// whirls, fog, sand, dust, volcanic ash,
									// squalls, tornado
		}

		return res;
	}
	
	/**
	 * Returns a level from 10 to 100 in steps of ten, one per group, in this order: clear, few,
	 * scattered, broken, overcast, drizzle, rain, thunderstorm, snow, atmosphere. For example, 802
	 * gives 30 and 521 gives 70. Unlisted ids return -1, which callers must handle.
	 */
	public static int getWeatherLevel(String pkgName, int id) {
		int backgroundId = -1;
		if (id == 800) {
			backgroundId = 10; // clear sky
		} else if (id == 801) {
			backgroundId = 20; // few clouds
		} else if (id == 802) {
			backgroundId = 30; // scattered clouds
		} else if (id == 803) {
			backgroundId = 40; // broken clouds
		} else if (id == 804) {
			backgroundId = 50; // overcast clouds
		} else if (id == 300 || id == 301 || id == 302 || id == 310 || id == 311
				|| id == 312 || id == 313 || id == 314 || id == 321) {
			backgroundId = 60; // Intensity Drizzle, Drizzle, Heavy Intensity
								// Drizzle, Light Intensity Drizzle, Heavy
								// Intensity Drizzle, Light Intensity Drizzle,
								// Drizzle rain, Shower Drizzle
		} else if (id == 500 || id == 501 || id == 502 || id == 503 || id == 504
				|| id == 511 || id == 520 || id == 521 || id == 522 || id == 531) {
			backgroundId = 70; // Light rain, Moderate rain, Heavy intensity
								// rain, very heavy rain, Extreme rain, Freezing
								// rain, Light intensity shower rain, Heavy
								// intensity shower rain, ragged shower rain
		} else if (id == 200 || id == 201 || id == 202 || id == 210 || id == 211
				|| id == 212 || id == 221 || id == 230 || id == 231 || id == 232) {
			backgroundId = 80; // Thunderstorm with light rain, thunderstorm
								// with rain, thunderstorm with heavy rain, Light
								// thunderstorm, Heavy thunderstorm, Ragged
								// thunderstorm, thunderstorm with light
								// drizzle, thunderstorm with drizzle,
								// thunderstorm with heavy drizzle
		} else if (id == 600 || id == 601 || id == 602 || id == 611 || id == 612
				|| id == 615 || id == 616 || id == 620 || id == 621 || id == 622) {
			backgroundId = 90; // light snow, snow, Heavy snow, Sleet Shower rain
								// and snow, Light rain and snow, Shower snow,
								// Heavy shower snow
		} else if (id == 701 || id == 711 || id == 721 || id == 731
				|| id == 741 || id == 751 || id == 761 || id == 771
				|| id == 781) {
			backgroundId = 100; // mist, Smoke, Haze, sand/ dust whirls, fog,
									// sand, dust, volcanic ash, squalls, tornado
		}

		return backgroundId;
	}
	
	/**
	 * Uses the same groups as getWeatherResource, with pull_ring drawables. Unlisted ids, such as
	 * 906, return pull_ring_weather_na.
	 */
	public static int getPullRingWeatherResource(int id){
		if (id == 800) {
			return R.drawable.pull_ring_w01d; // clear sky
		} else if (id == 801) {
			return R.drawable.pull_ring_w02d; // few clouds
		} else if (id == 802) {
			return R.drawable.pull_ring_w03d; // scattered clouds
		} else if (id == 803) {
			return R.drawable.pull_ring_w04d; // broken clouds
		} else if (id == 804) {
			return R.drawable.pull_ring_w04d; // overcast clouds
		} else if (id == 300 || id == 301 || id == 302 || id == 310 || id == 311
				|| id == 312 || id == 313 || id == 314 || id == 321) {
			return R.drawable.pull_ring_w09d; // Intensity Drizzle, Drizzle, Heavy
									// Intensity Drizzle, Light Intensity
									// Drizzle, Heavy Intensity Drizzle, Light
									// Intensity Drizzle, Drizzle rain,
									// Shower Drizzle
		} else if (id == 500 || id == 501 || id == 502 || id == 503 || id == 504
				|| id == 511 || id == 520 || id == 521 || id == 522 || id == 531) {
			return R.drawable.pull_ring_w10d; // Light rain, Moderate rain, Heavy
									// intensity rain, very heavy rain,
									// Extreme rain, Freezing rain, Light
									// intensity shower rain, Heavy
									// intensity shower rain, ragged shower
									// rain
		} else if (id == 200 || id == 201 || id == 202 || id == 210 || id == 211
				|| id == 212 || id == 221 || id == 230 || id == 231 || id == 232) {
			return R.drawable.pull_ring_w11d; // Thunderstorm with light rain,
									// thunderstorm with rain, thunderstorm
									// with heavy rain, Light thunderstorm,
									// Heavy thunderstorm, Ragged thunderstorm,
									// thunderstorm with light drizzle,
									// thunderstorm with drizzle,
									// thunderstorm with heavy drizzle
		} else if (id == 600 || id == 601 || id == 602 || id == 611 || id == 612
				|| id == 615 || id == 616 || id == 620 || id == 621 || id == 622) {
			return R.drawable.pull_ring_w13d; // light snow, snow, Heavy snow, Sleet
									// Shower rain and snow, Light rain
									// and snow, Shower snow, Heavy shower
									// snow
		} else if (id == 701 || id == 711 || id == 721 || id == 731
				|| id == 741 || id == 751 || id == 761 || id == 771
				|| id == 781) {
			return  R.drawable.pull_ring_w50d; // mist, Smoke, Haze, sand/ dust
									// whirls, fog, sand, dust, volcanic ash,
									// squalls, tornado
		}

		return R.drawable.pull_ring_weather_na;
	}
}
