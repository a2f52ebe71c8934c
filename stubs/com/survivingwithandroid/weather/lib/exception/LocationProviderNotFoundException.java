// Stand-in for the weather library (com.survivingwithandroid weatherlib), which no registry serves:
// the location provider asked for is missing or switched off.
package com.survivingwithandroid.weather.lib.exception;

public class LocationProviderNotFoundException extends Exception {

    public LocationProviderNotFoundException(String message) {
        super(message);
    }
}
