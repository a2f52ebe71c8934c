// Stand-in for the weather library (com.survivingwithandroid weatherlib), which no registry serves:
// the client the app builds once and asks for current weather, forecasts and cities. Answers
// arrive on the main thread through the listeners.
package com.survivingwithandroid.weather.lib;

import android.content.Context;

import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.model.City;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.provider.cobo.CoboWeatherProviderType;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.util.List;

public abstract class WeatherClient {

    protected Context mContext;
    protected CoboWeatherProviderType mProvider;
    protected WeatherConfig mConfig;

    protected void init(Context context, CoboWeatherProviderType provider, WeatherConfig config) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mProvider = provider;
        mConfig = config;
    }

    public void updateWeatherConfig(WeatherConfig config) {
        mConfig = config;
    }

    public abstract void getCurrentCondition(WeatherRequest request, WeatherEventListener listener);

    public abstract void getForecastWeather(WeatherRequest request, ForecastWeatherEventListener listener);

    public abstract void searchCity(String name, CityEventListener listener);

    /**
     * Finds the cities at the device's position from the given location provider.
     */
    public abstract void searchCityByLocation(String provider, CityEventListener listener)
            throws LocationProviderNotFoundException;

    public interface WeatherClientListener {
        /** The service answered with an error (e.g. unknown city) or a reply that can't be read. */
        void onWeatherError(WeatherLibException wle);

        /** The service could not be reached. */
        void onConnectionError(Throwable t);
    }

    public interface WeatherEventListener extends WeatherClientListener {
        void onWeatherRetrieved(CurrentWeather weather);
    }

    public interface ForecastWeatherEventListener extends WeatherClientListener {
        void onWeatherRetrieved(WeatherForecast forecast);
    }

    public interface CityEventListener extends WeatherClientListener {
        void onCityListRetrieved(List<City> cityList);
    }

    public static class ClientBuilder {
        private Context mContext;
        private Class<? extends WeatherClient> mClientClass;
        private CoboWeatherProviderType mProvider;
        private WeatherConfig mConfig;

        public ClientBuilder attach(Context context) {
            mContext = context;
            return this;
        }

        public ClientBuilder httpClient(Class<? extends WeatherClient> clientClass) {
            mClientClass = clientClass;
            return this;
        }

        public ClientBuilder provider(CoboWeatherProviderType provider) {
            mProvider = provider;
            return this;
        }

        public ClientBuilder config(WeatherConfig config) {
            mConfig = config;
            return this;
        }

        public WeatherClient build() throws WeatherProviderInstantiationException {
            if (mContext == null || mClientClass == null || mProvider == null) {
                throw new WeatherProviderInstantiationException("context, client class and provider are needed", null);
            }
            WeatherClient client;
            try {
                client = mClientClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new WeatherProviderInstantiationException("can't create " + mClientClass.getName(), e);
            }
            client.init(mContext, mProvider, mConfig != null ? mConfig : new WeatherConfig());
            return client;
        }
    }
}
