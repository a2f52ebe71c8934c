// Stand-in for the weather library (com.survivingwithandroid weatherlib), which no registry serves:
// one day of a forecast.
package com.survivingwithandroid.weather.lib.model;

public class DayForecast {

    public Weather weather = new Weather();
    public ForecastTemp forecastTemp = new ForecastTemp();

    public static class ForecastTemp {
        public float min;
        public float max;
    }
}
