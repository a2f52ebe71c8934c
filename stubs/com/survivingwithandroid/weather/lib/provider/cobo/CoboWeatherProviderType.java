// Stand-in for the weather library (com.survivingwithandroid weatherlib) and its custom "cobo"
// provider, which no registry serves: builds the weather service URLs and reads its answers
// (OpenWeatherMap-shaped JSON: /weather, /forecast/daily, /find).
package com.survivingwithandroid.weather.lib.provider.cobo;

import android.net.Uri;

import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.DayForecast;
import com.survivingwithandroid.weather.lib.model.Weather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CoboWeatherProviderType {

    /** The service's base; the app's URL setting sends it to the stub server. */
    public static final String BASE_URL = "http://api.openweathermap.org/data/2.5/";

    public String getCurrentWeatherUrl(String cityId, WeatherConfig config) {
        return base("weather", config).appendQueryParameter("id", cityId).build().toString();
    }

    public String getForecastUrl(String cityId, WeatherConfig config) {
        return base("forecast/daily", config).appendQueryParameter("id", cityId)
                .appendQueryParameter("cnt", String.valueOf(config.numDays)).build().toString();
    }

    public String getCitySearchUrl(String name, WeatherConfig config) {
        return base("find", config).appendQueryParameter("q", name).appendQueryParameter("type", "like")
                .appendQueryParameter("cnt", String.valueOf(config.maxResult)).build().toString();
    }

    public String getCityByLocationUrl(double lat, double lon, WeatherConfig config) {
        return base("find", config).appendQueryParameter("lat", String.valueOf(lat))
                .appendQueryParameter("lon", String.valueOf(lon))
                .appendQueryParameter("cnt", String.valueOf(config.maxResult)).build().toString();
    }

    private Uri.Builder base(String path, WeatherConfig config) {
        Uri.Builder b = Uri.parse(BASE_URL + path).buildUpon();
        b.appendQueryParameter("units", config.unitSystem == WeatherConfig.UNIT_SYSTEM.I ? "imperial" : "metric");
        if (config.ApiKey != null) {
            b.appendQueryParameter("APPID", config.ApiKey);
        }
        return b;
    }

    public CurrentWeather parseCurrentWeather(String data) throws WeatherLibException {
        try {
            JSONObject json = checked(data);
            CurrentWeather cw = new CurrentWeather();
            readCondition(json.getJSONArray("weather"), cw.weather);
            cw.weather.temperature.setTemp((float) json.getJSONObject("main").getDouble("temp"));
            return cw;
        } catch (JSONException e) {
            throw new WeatherLibException(e);
        }
    }

    public WeatherForecast parseForecast(String data) throws WeatherLibException {
        try {
            JSONArray list = checked(data).getJSONArray("list");
            WeatherForecast forecast = new WeatherForecast();
            for (int i = 0; i < list.length(); i++) {
                JSONObject day = list.getJSONObject(i);
                JSONObject temp = day.getJSONObject("temp");
                DayForecast df = new DayForecast();
                readCondition(day.getJSONArray("weather"), df.weather);
                df.weather.temperature.setTemp((float) temp.getDouble("day"));
                df.forecastTemp.min = (float) temp.getDouble("min");
                df.forecastTemp.max = (float) temp.getDouble("max");
                forecast.addForecast(df);
            }
            return forecast;
        } catch (JSONException e) {
            throw new WeatherLibException(e);
        }
    }

    public List<City> parseCityList(String data) throws WeatherLibException {
        try {
            JSONArray list = checked(data).getJSONArray("list");
            List<City> cities = new ArrayList<City>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                JSONObject sys = c.optJSONObject("sys");
                cities.add(new City(c.getString("id"), c.getString("name"),
                        sys == null ? "" : sys.optString("country")));
            }
            return cities;
        } catch (JSONException e) {
            throw new WeatherLibException(e);
        }
    }

    /** The service answers errors as {"cod":"404","message":"..."}. */
    public WeatherLibException parseError(String data) {
        try {
            return new WeatherLibException(new JSONObject(data).optString("message", data));
        } catch (JSONException e) {
            return new WeatherLibException(String.valueOf(data));
        }
    }

    private JSONObject checked(String data) throws JSONException, WeatherLibException {
        JSONObject json = new JSONObject(data);
        String cod = json.optString("cod", "200");
        if (!"200".equals(cod)) {
            throw parseError(data);
        }
        return json;
    }

    private static void readCondition(JSONArray weather, Weather w) throws JSONException {
        if (weather.length() > 0) {
            JSONObject first = weather.getJSONObject(0);
            w.currentCondition.setWeatherId(first.getInt("id"));
            w.currentCondition.setCondition(first.optString("main"));
        }
    }
}
