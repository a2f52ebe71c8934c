// Stand-in for the weather library (com.survivingwithandroid weatherlib), which no registry serves:
// an error answer of the weather service (unknown city, bad reply).
package com.survivingwithandroid.weather.lib.exception;

public class WeatherLibException extends Exception {

    public WeatherLibException(String message) {
        super(message);
    }

    public WeatherLibException(Throwable cause) {
        super(cause);
    }
}
