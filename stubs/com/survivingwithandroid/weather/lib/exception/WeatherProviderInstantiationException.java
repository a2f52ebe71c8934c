// Stand-in for the weather library (com.survivingwithandroid weatherlib), which no registry serves:
// the client class or provider given to the builder could not be set up.
package com.survivingwithandroid.weather.lib.exception;

public class WeatherProviderInstantiationException extends Exception {

    public WeatherProviderInstantiationException(String message, Throwable cause) {
        super(message, cause);
    }
}
