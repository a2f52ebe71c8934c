// Stand-in for the weather library (com.survivingwithandroid weatherlib), which no registry serves:
// a weather request for one city id.
package com.survivingwithandroid.weather.lib.request;

public class WeatherRequest {

    private final String mCityId;

    public WeatherRequest(String cityId) {
        mCityId = cityId;
    }

    public String getCityId() {
        return mCityId;
    }
}
