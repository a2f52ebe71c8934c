package app.selravio.launcher.utils;

import com.survivingwithandroid.weather.lib.model.DayForecast;

import java.util.List;

/**
 * Expands a weather pattern for DIY widget texts: T is the temperature, H the high, L the low and
 * C the condition; quoted text is copied literally and two adjacent quotes give one quote, as in
 * the other widget templates.
 */
public class WeatherFormat {

	/**
	 * The weather a DIY widget shows: the current reading and the forecast days (today first).
	 */
	public static class WeatherInfo {
		public String temp;
		public String maxTemp;
		public String minTemp;
		public String condition;
		public int weatherId;
		public List<DayForecast> forecasts;
	}

	public static String format(WeatherInfo info, String pattern) {
		StringBuilder result = new StringBuilder();
		if (pattern == null) {
			return "";
		}
		int lastEscape = -1;
		int repeat = 0;
		boolean inQuote = false;

		for (int i = 0; i < pattern.length(); ++i) {
			int cur = pattern.charAt(i);
			if (cur == '\'') {
				if (repeat > 0) {
					appendField(info, result, (char) lastEscape);
					repeat = 0;
				}
				if (lastEscape == cur) {
					result.append('\'');
					lastEscape = -1;
				} else {
					lastEscape = cur;
				}
				inQuote = !inQuote;
				continue;
			}
			if (inQuote || lastEscape != cur && !(cur >= 'a' && cur <= 'z') && !(cur >= 'A' && cur <= 'Z')) {
				if (repeat > 0) {
					appendField(info, result, (char) lastEscape);
					repeat = 0;
				}
				result.append((char) cur);
				lastEscape = -1;
				continue;
			}
			if (lastEscape == cur) {
				++repeat;
			} else {
				if (repeat > 0) {
					appendField(info, result, (char) lastEscape);
				}
				lastEscape = cur;
				repeat = 1;
			}
		}
		if (repeat > 0) {
			appendField(info, result, (char) lastEscape);
		}
		return result.toString();
	}

	/**
	 * A run of one letter gives its field once; a missing value and other letters give nothing.
	 */
	private static void appendField(WeatherInfo info, StringBuilder result, char ch) {
		if (info == null) {
			return;
		}
		String value = null;
		switch (ch) {
		case 'T':
			value = info.temp;
			break;
		case 'H':
			value = info.maxTemp;
			break;
		case 'L':
			value = info.minTemp;
			break;
		case 'C':
			value = info.condition;
			break;
		default:
			break;
		}
		if (value != null) {
			result.append(value);
		}
	}
}
