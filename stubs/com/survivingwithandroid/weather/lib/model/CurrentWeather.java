// Stand-in for the weather library (com.survivingwithandroid weatherlib), which no registry serves:
// the current weather of a city.
package com.survivingwithandroid.weather.lib.model;

public class CurrentWeather {

    public Weather weather = new Weather();
}
