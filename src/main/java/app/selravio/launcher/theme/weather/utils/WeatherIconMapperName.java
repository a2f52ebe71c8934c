package app.selravio.launcher.theme.weather.utils;

import app.selravio.launcher.R;

/**
 * Uses the same id groups as WeatherIconMapper.getWeatherResource but returns string resources
 * named after the drawables. For example, 803 and 804 both give R.string.w04d. An id in no group
 * gives R.string.na where that class gives weather_na. Keep these groups in step with that class.
 */
public class WeatherIconMapperName {
	public static int getWeatherResource(String pkgName, int id) {
		int res = R.string.na;
		if (id == 800) {
			res = R.string.w01d; // clear sky
		} else if (id == 801) {
			res = R.string.w02d; // few clouds
		} else if (id == 802) {
			res = R.string.w03d; // scattered clouds
		} else if (id == 803) {
			res = R.string.w04d; // broken clouds
		} else if (id == 804) {
			res = R.string.w04d; // overcast clouds
		} else if (id == 300 || id == 301 || id == 302 || id == 310 || id == 311
				|| id == 312 || id == 313 || id == 314 || id == 321) {
			res = R.string.w09d; // Intensity Drizzle, Drizzle, Heavy
									// Intensity Drizzle, Light Intensity
									// Drizzle, Heavy Intensity Drizzle, Light
									// Intensity Drizzle, Drizzle rain,
									// Shower Drizzle
		} else if (id == 500 || id == 501 || id == 502 || id == 503 || id == 504
				|| id == 511 || id == 520 || id == 521 || id == 522 || id == 531) {
			res = R.string.w10d; // Light rain, Moderate rain, Heavy
									// intensity rain, very heavy rain,
									// Extreme rain, Freezing rain, Light
									// intensity shower rain, Heavy
									// intensity shower rain, ragged shower
									// rain
		} else if (id == 200 || id == 201 || id == 202 || id == 210 || id == 211
				|| id == 212 || id == 221 || id == 230 || id == 231 || id == 232) {
			res = R.string.w11d; // Thunderstorm with light rain,
									// thunderstorm with rain, thunderstorm
									// with heavy rain, Light thunderstorm,
									// Heavy thunderstorm, Ragged thunderstorm,
									// thunderstorm with light drizzle,
									// thunderstorm with drizzle,
									// thunderstorm with heavy drizzle
		} else if (id == 600 || id == 601 || id == 602 || id == 611 || id == 612
				|| id == 615 || id == 616 || id == 620 || id == 621 || id == 622) {
			res = R.string.w13d; // light snow, snow, Heavy snow, Sleet
									// Shower rain and snow, Light rain
									// and snow, Shower snow, Heavy shower
									// snow
		} else if (id == 701 || id == 711 || id == 721 || id == 731
				|| id == 741 || id == 751 || id == 761 || id == 771
				|| id == 781) {
			res =  R.string.w50d; // mist, Smoke, Haze, sand/ dust
									// whirls, fog, sand, dust, volcanic ash,
									// squalls, tornado
		}

		return res;
	}
}
