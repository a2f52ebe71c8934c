/*
 * Fetches the current weather and forecast through the shared AppWeatherClient and reports each
 * step to WeatherObserver listeners, with progress tracked in the static mResult. Construction
 * starts a first fetch when nothing is cached and arms a one-shot alarm through AlarmHelper. The
 * instance registers itself as a receiver only while it has observers, and onReceive fetches again
 * and re-arms the alarm. The location comes from the stored woeid setting or, when that is empty,
 * from a city search at the best location provider.
 */
package app.selravio.launcher.theme.weather.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.selravio.launcher.R;
import app.selravio.launcher.theme.weather.location.WeatherLocationPreference;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;
import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;
import com.survivingwithandroid.weather.lib.request.WeatherRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the current weather and forecast, fetches them from the weather
 * service when needed and notifies registered observers.
 */
public class WeatherHelper extends BroadcastReceiver{
	private static WeatherHelper sSelf;
	private static String TAG = WeatherHelper.class.getSimpleName();
	private static final boolean DEG = false;
	
	public final static String ACTION_ALARM_UPDATE_WEATHER = "app.selravio.launcher.action.ACTION_ALARM_UPDATE_WEATHER";
	public final static String RESULT_VALUE = "Status";
	/**
	 * Shared fetch status: UNKOWN until the first attempt, LOADDING while a request is
	 * outstanding, then whatever the latest callback wrote.
	 */
	private static RESULT mResult = RESULT.UNKOWN;
	
	/**
	 * Status sent to observers with each update; every status other than SUCESSED comes with null
	 * data.
	 */
	public static enum RESULT {
	    UNKOWN,
	    LOADDING,
		RETRY,
	    FAILED_PERMISSION,
	    FAILED_WEATHER_ERR,
	    FAILED_CONN,
	    FAILED_NO_CITY,
	    FAILED_NO_PROVIDER,
	    SUCESSED,
	};
	
	public static interface WeatherObserver {
		void onCurrentWeatherUpdated(RESULT result,CurrentWeather weather);
		void onForecastWeatherUpdated(RESULT result, WeatherForecast forecast);
	}
	
	private Context mCt;	
	private CurrentWeather mCurrentWeather;
	private WeatherForecast mWeatherForecast;
	private List<WeatherObserver> mWeatherObserverList;
	
	/**
	 * Registration is tracked so a second register or unregister call does nothing; unregistering
	 * a receiver that is not registered would throw.
	 */
	private boolean mRegistered = false;
	private IntentFilter mFilter;
	
	public static WeatherHelper getInstance(Context ctx) {
		if(sSelf==null) {
			sSelf = new WeatherHelper(ctx);
		}
		return sSelf;
	}
	
	private WeatherHelper(Context ctx) {
		// Keeping the application context means the singleton holds no activity, and registration
		// always uses the same context.
		mCt = ctx.getApplicationContext();
		mFilter = new IntentFilter();
		mFilter.addAction(ACTION_ALARM_UPDATE_WEATHER);
		mWeatherObserverList = new ArrayList<WeatherHelper.WeatherObserver>();
		// This runs last because it may call updateWeather, which iterates the observer list
		// created just above.
		initWeatherData();
	}
	
	private void register() {
		if(mCt!=null && !mRegistered) {
			mCt.registerReceiver(this, mFilter);
			mRegistered = true;
		}
	}
	
	private void unRegister() {
		if(mCt!=null && mRegistered) {
			mCt.unregisterReceiver(this);
			mRegistered = false;
		}
	}
	
	/**
	 * The first observer registers the receiver so alarm broadcasts reach onReceive; adding the
	 * same observer twice makes it notified twice.
	 */
	public void addWeatherObserver(WeatherObserver ob) {
		mWeatherObserverList.add(ob);
		if(mWeatherObserverList.size()==1)
			register();
	}
	
	public void removeWeatherObserver(WeatherObserver ob) {
		// List.remove drops one occurrence; once the list is empty the receiver is unregistered,
		// so later alarms start no fetch and are not re-armed.
		mWeatherObserverList.remove(ob);
		if(mWeatherObserverList.size()==0)
			unRegister();
	}
	

	/**
	 * Starts an update if no weather is cached and none has been attempted,
	 * then schedules the periodic update alarm.
	 */
	private void initWeatherData() {
		// Checks AppWeatherClient's cache, not this class's fields, and fetches only while mResult
		// is still UNKOWN.
		if(AppWeatherClient.getInstance(mCt).getCurrentWeather()==null) {//not cache
			if(mResult == RESULT.UNKOWN)//status still unknown
				updateWeather();
		} 
		AlarmHelper.rescheduleAlarm(mCt, ACTION_ALARM_UPDATE_WEATHER);
	}
	
	private static boolean hasWeatherData(Context ctx) {
		CurrentWeather currentWeather = AppWeatherClient.getInstance(ctx).getCurrentWeather();
		WeatherForecast weatherForecast = AppWeatherClient.getInstance(ctx).getForecast();
		if(currentWeather == null || weatherForecast ==null) {
			return false;
		} 
		return true;
	}

	/**
	 * Replays the last successful data to one observer, each part reported as SUCESSED, and makes
	 * no callback when nothing is cached. These fields change only on success, so failures leave
	 * older data in place.
	 */
	public void loadCacheWeather(WeatherObserver ob) {
		if(mCurrentWeather!=null) {
			ob.onCurrentWeatherUpdated(RESULT.SUCESSED, mCurrentWeather);
		}
		if(mWeatherForecast!=null) {
			ob.onForecastWeatherUpdated(RESULT.SUCESSED, mWeatherForecast);
		}
	}
	
	public boolean hasCacheCurrentWeather() {
		return mCurrentWeather != null;
	}
	
	public boolean hasCacheForecastWeather() {
		return mWeatherForecast!=null;
	}
	
	
	/**
	 * Queries the weather service for the configured location, or for the
	 * city found at the current position, and notifies the observers.
	 */
	public void updateWeather() {
	    // A call made while a request is outstanding returns here, so overlapping calls do not
	    // start duplicate requests.
	    if(mResult != RESULT.LOADDING) {
	        mResult = RESULT.LOADDING;
	    } else {
	        return;
	    }
	    
		// LOADDING goes only through the current-weather callback; forecast listeners get no
		// loading notice.
		for(WeatherObserver ob : mWeatherObserverList) {
			ob.onCurrentWeatherUpdated(mResult, null);
		}
		Context context = mCt;
		// An empty woeid means no location is configured, so the city is looked up from the device
		// position instead.
		String woeid = WeatherLocationPreference.getWoeidFromValue(WeatherUtil.getWeatherLocationSetting(context.getContentResolver()));
		if(TextUtils.isEmpty(woeid)) {
			String provider = WeatherUtil.getBestProvider(context);
			if(provider==null) {
			    // A null provider here is reported as FAILED_NO_CITY, while
			    // LocationProviderNotFoundException from the search is reported as
			    // FAILED_NO_PROVIDER.
			    mResult = RESULT.FAILED_NO_CITY;
	            for(WeatherObserver ob : mWeatherObserverList) {
	                ob.onCurrentWeatherUpdated(mResult, null);//failed
	            }
	            return;
			}
			WeatherClient client = AppWeatherClient.getInstance(context).getClient();
			if(client!=null) {
			    try {
                    client.searchCityByLocation(provider, new WeatherClient.CityEventListener(){

                        @Override
                        public void onCityListRetrieved(List<City> cityList) {
                            if(cityList!=null && cityList.size()>0) {
                                // Only the first city in the list is used, and its id is passed on
                                // as the woeid.
                                updateWeather(mCt,cityList.get(0).getId());
                            } else {
                                mResult = RESULT.FAILED_NO_CITY;
                                for(WeatherObserver ob : mWeatherObserverList) {
                                    ob.onCurrentWeatherUpdated(mResult, null);
                                }
                            }
                            
                        }

                        @Override
                        public void onWeatherError(WeatherLibException wle) {
                            mResult = RESULT.FAILED_WEATHER_ERR;
                            for(WeatherObserver ob : mWeatherObserverList) {
                                ob.onCurrentWeatherUpdated(mResult, null);
                            }
                        }

                        @Override
                        public void onConnectionError(Throwable t) {
                            mResult = RESULT.FAILED_CONN;
                            for(WeatherObserver ob : mWeatherObserverList) {
                                ob.onCurrentWeatherUpdated(mResult, null);
                            }
                            
                        }});
                } catch (LocationProviderNotFoundException e) {
                    mResult = RESULT.FAILED_NO_PROVIDER;
                    for(WeatherObserver ob : mWeatherObserverList) {
                        ob.onCurrentWeatherUpdated(mResult, null);
                    }
                } catch (SecurityException e) {
                    // SecurityException from the location search is reported as FAILED_PERMISSION;
                    // neither catch starts another attempt.
                    mResult = RESULT.FAILED_PERMISSION;
                    for(WeatherObserver ob : mWeatherObserverList) {
                        ob.onCurrentWeatherUpdated(mResult, null);
                    }                    
                }
			} else {
			    mResult = RESULT.FAILED_WEATHER_ERR;
			    for(WeatherObserver ob : mWeatherObserverList) {
                    ob.onCurrentWeatherUpdated(mResult, null);
                }
			}
			
		} else {
			updateWeather(mCt,woeid);
		}
	}
	
	/**
	 * Fetches the current conditions and the forecast for one woeid as two independent requests
	 * that share one WeatherRequest.
	 */
	private void updateWeather(Context context,String woeid) {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        WeatherClient client = AppWeatherClient.getInstance(context).getClient();
        WeatherConfig config = AppWeatherClient.getInstance(context).getConfig();
        // Changes the shared config and pushes it to the client before either request is sent, so
        // both requests use these settings.
        config.ApiKey = Const.ApiKeys.API_KEY_OPEN_WEATHER_MAP;
        pref.getString(context.getString(R.string.pref_key_temp_unit),"F");
        config.maxResult = 3;
        config.numDays = 7;
        config.unitSystem = WeatherConfig.UNIT_SYSTEM.I;
        client.updateWeatherConfig(config);
        WeatherRequest req = new WeatherRequest(woeid);
        // Both listeners write mResult, so whichever finishes later decides it: the current
        // weather succeeding and the forecast then failing on the connection leaves FAILED_CONN.
        client.getCurrentCondition(req,new WeatherClient.WeatherEventListener() {
            @Override
            public void onWeatherRetrieved(CurrentWeather cw) {
                mResult = RESULT.SUCESSED;
                mCurrentWeather = cw;
                for(WeatherObserver ob : mWeatherObserverList) {
                    ob.onCurrentWeatherUpdated(mResult, cw);
                }
            }
            @Override
            public void onWeatherError(WeatherLibException wle) {
                mResult = RESULT.FAILED_WEATHER_ERR;
                for(WeatherObserver ob : mWeatherObserverList) {
                    ob.onCurrentWeatherUpdated(mResult, null);
                }
            }
            @Override
            public void onConnectionError(Throwable t) {
                mResult = RESULT.FAILED_CONN;
                for(WeatherObserver ob : mWeatherObserverList) {
                    ob.onCurrentWeatherUpdated(mResult, null);
                }
            }
        });
        
        client.getForecastWeather(req,new WeatherClient.ForecastWeatherEventListener() {
            @Override
            public void onWeatherRetrieved(WeatherForecast f) {
                mResult = RESULT.SUCESSED;
                mWeatherForecast = f;
                for(WeatherObserver ob : mWeatherObserverList) {
                    ob.onForecastWeatherUpdated(mResult, f);
                }
            }
            @Override
            public void onWeatherError(WeatherLibException wle) {
                mResult = RESULT.FAILED_WEATHER_ERR;
                for(WeatherObserver ob : mWeatherObserverList) {
                    ob.onForecastWeatherUpdated(mResult, null);
                }
            }
            @Override
            public void onConnectionError(Throwable t) {
                mResult = RESULT.FAILED_CONN;
                for(WeatherObserver ob : mWeatherObserverList) {
                    ob.onForecastWeatherUpdated(mResult, null);
                }
            }
        });
    }
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		final String action = intent.getAction();
		if(ACTION_ALARM_UPDATE_WEATHER.equals(action)) {
			// The alarm intent from AlarmHelper carries no RESULT_VALUE extra, so this sets
			// mResult to null; null is not LOADDING, so updateWeather goes ahead even if an
			// earlier request never reported back.
			mResult = (RESULT) intent.getSerializableExtra(RESULT_VALUE);
			updateWeather();
			// Re-arms the one-shot alarm, which keeps the periodic cycle going while the receiver
			// stays registered.
			AlarmHelper.rescheduleAlarm(mCt, ACTION_ALARM_UPDATE_WEATHER);
		}
	}
}
