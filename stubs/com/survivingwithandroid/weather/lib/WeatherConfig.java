// Stand-in for the weather library (com.survivingwithandroid weatherlib), which no registry serves:
// the request settings the app fills in before each call.
package com.survivingwithandroid.weather.lib;

public class WeatherConfig {

    /** M: metric (Celsius), I: imperial (Fahrenheit). */
    public enum UNIT_SYSTEM {
        M, I
    }

    public String ApiKey;
    /** Most cities a search returns. */
    public int maxResult = 5;
    /** Days a forecast covers. */
    public int numDays = 3;
    public UNIT_SYSTEM unitSystem = UNIT_SYSTEM.M;
}
