// Stand-in for the weather library (com.survivingwithandroid weatherlib), which no registry serves:
// the client that asks the weather service over HTTP through Volley. Its requests go through the
// app's URL setting (unnamed.ServerRedirect), which sends them to the stub server on this machine.
package com.survivingwithandroid.weather.lib.client.volley;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.nio.charset.StandardCharsets;

import unnamed.ServerRedirect;

public class WeatherClientDefault extends WeatherClient {

    private RequestQueue mQueue;

    /** Reads one reply of the service; throws on an error reply. */
    private interface Parser<T> {
        T parse(String data) throws WeatherLibException;
    }

    /** Hands a parsed reply to the listener. */
    private interface Delivery<T> {
        void deliver(T result);
    }

    private synchronized RequestQueue queue() {
        if (mQueue == null) {
            // Weather answers are not cached: each call asks the service.
            mQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(new ServerRedirect())));
            mQueue.start();
        }
        return mQueue;
    }

    @Override
    public void getCurrentCondition(WeatherRequest request, final WeatherEventListener listener) {
        send(mProvider.getCurrentWeatherUrl(request.getCityId(), mConfig), listener,
                mProvider::parseCurrentWeather, listener::onWeatherRetrieved);
    }

    @Override
    public void getForecastWeather(WeatherRequest request, final ForecastWeatherEventListener listener) {
        send(mProvider.getForecastUrl(request.getCityId(), mConfig), listener,
                mProvider::parseForecast, listener::onWeatherRetrieved);
    }

    @Override
    public void searchCity(String name, final CityEventListener listener) {
        send(mProvider.getCitySearchUrl(name, mConfig), listener,
                mProvider::parseCityList, listener::onCityListRetrieved);
    }

    @Override
    public void searchCityByLocation(String provider, final CityEventListener listener)
            throws LocationProviderNotFoundException {
        final LocationManager lm = (LocationManager) mContext.getSystemService(android.content.Context.LOCATION_SERVICE);
        if (lm == null || provider == null || !lm.getAllProviders().contains(provider)
                || !lm.isProviderEnabled(provider)) {
            throw new LocationProviderNotFoundException("no location provider " + provider);
        }
        Location last = lm.getLastKnownLocation(provider);
        if (last != null) {
            searchCity(last, listener);
            return;
        }
        // No fix yet: wait for the first one.
        lm.requestLocationUpdates(provider, 0L, 0f, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                lm.removeUpdates(this);
                searchCity(location, listener);
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String p) {
            }

            @Override
            public void onProviderDisabled(String p) {
            }
        }, Looper.getMainLooper());
    }

    private void searchCity(Location location, CityEventListener listener) {
        send(mProvider.getCityByLocationUrl(location.getLatitude(), location.getLongitude(), mConfig),
                listener, mProvider::parseCityList, listener::onCityListRetrieved);
    }

    private <T> void send(String url, final WeatherClientListener listener, final Parser<T> parser,
            final Delivery<T> delivery) {
        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                T result;
                try {
                    result = parser.parse(response);
                } catch (WeatherLibException e) {
                    listener.onWeatherError(e);
                    return;
                }
                delivery.deliver(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse nr = error.networkResponse;
                if (nr != null) {
                    // The service answered, with an error status (e.g. 404 for an unknown city).
                    listener.onWeatherError(mProvider.parseError(
                            nr.data == null ? "" : new String(nr.data, StandardCharsets.UTF_8)));
                } else {
                    listener.onConnectionError(error);
                }
            }
        });
        req.setShouldCache(false);
        queue().add(req);
    }
}
