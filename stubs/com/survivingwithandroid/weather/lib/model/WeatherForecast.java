// Stand-in for the weather library (com.survivingwithandroid weatherlib), which no registry serves:
// the days of a forecast, today first.
package com.survivingwithandroid.weather.lib.model;

import java.util.ArrayList;
import java.util.List;

public class WeatherForecast {

    private final List<DayForecast> mDays = new ArrayList<DayForecast>();

    public void addForecast(DayForecast day) {
        mDays.add(day);
    }

    public List<DayForecast> getForecast() {
        return mDays;
    }

    public DayForecast getForecast(int day) {
        return mDays.get(day);
    }
}
