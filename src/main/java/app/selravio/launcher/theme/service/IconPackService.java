/*
 * Started service that fetches two icon pack lists, post ids 201 and 202, through Volley and
 * passes each to ThemeHelper.filterApps. The returned counts go onto the RedDot badge singleton,
 * and the feature badge counters are zeroed. mAtomicInteger counts outstanding list requests, and
 * whichever finishes last decides what happens next. If a list response brings it to zero and at
 * least six hours have passed since the stored icon pack update time, a title and description are
 * fetched and broadcast with the badges before the service stops; otherwise the service stops
 * straight away.
 */
package app.selravio.launcher.theme.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.DateUtils;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.theme.ThemeObj;
import app.selravio.launcher.theme.apk.RedDot;
import app.selravio.launcher.theme.apk.ThemeSettings;
import app.selravio.launcher.theme.bean.IThemeAdInfo;
import app.selravio.launcher.theme.request.URLBuilder;
import app.selravio.launcher.theme.ui.ThemeHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger;
import unnamed.UrlBuilder;

public class IconPackService extends Service {
	private static final String NEW_THEME_MESSAGE_URL = "http://mgr.theme-service.example/api/get_iconpack_notification.php";

	private static final String TAG = IconPackService.class.getSimpleName();

	/**
	 * Six hours, 21,600,000 ms, between notification fetches.
	 */
	private static final long ICONPACK_UPDATE_TIME = DateUtils.HOUR_IN_MILLIS * 6;

	/**
	 * Outstanding list requests: 2 after requestIconPack(), and the service may stop when it
	 * reaches 0.
	 */
	private AtomicInteger mAtomicInteger;

	@Override
	public void onCreate() {
		super.onCreate();
		mAtomicInteger = new AtomicInteger();
		Logger.logTagged(TAG, "IconPackService onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent starts no requests.
		if (intent == null) {
			Logger.logTagged(TAG, "onStartCommand: intent==null");
			return super.onStartCommand(intent, flags, startId);
		}
		requestIconPack();
		return super.onStartCommand(intent, flags, startId);
	}

	private void requestIconPack() {
		// Reset, then incremented before each request is queued, so both requests are counted.
		mAtomicInteger.set(0);
		mAtomicInteger.incrementAndGet();
		requestIconPack(201);
		mAtomicInteger.incrementAndGet();
		requestIconPack(202);
	}

	private void requestIconPack(final int postid) {
		final String url = URLBuilder.buildURL(postid);
		GsonRequest<ThemeObj> themeRequest = new GsonRequest<ThemeObj>(url,
				ThemeObj.class, null, new Response.Listener<ThemeObj>() {

					@Override
					public void onResponse(ThemeObj response) {
						ArrayList<IThemeAdInfo> infos = new ArrayList<IThemeAdInfo>();
						// A null response or data array gives filterApps an empty list.
						if (response != null && response.data != null) {
							for (int i = 0; i < response.data.length; i++) {
								infos.add(response.data[i]);
							}
						}
						int remote = ThemeHelper.filterApps(postid, infos);
						onLoadFinished(postid, remote);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.logVerbose(TAG, error.getMessage());
						// Errors count down too, so one failing request does not keep the service
						// alive. An error that brings the count to zero stops the service without
						// the time check.
						if (mAtomicInteger.decrementAndGet() == 0) {
							IconPackService.this.stopSelf();
						}
					}
				});
		// 2500 ms first timeout and 2 retries, so up to three attempts. Volley grows the timeout
		// by the multiplier each retry, giving 2500, 5000 and 10000 ms.
		themeRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1.0F));
		LauncherApp.getInstance();
		LauncherApp.getRequestQueue().add(themeRequest);
	}

	private void onLoadFinished(int postid, int remoteCount) {
		RedDot dot = RedDot.getIns();
		// Post id 201 sets the all-packs badge and 202 the hot badge; any other id changes only
		// the feature counters below.
		if (postid == 201) {
			dot.setIconPackAllDotsNum(remoteCount);
		}else if(postid == 202){
			dot.setIconPackHotDotsNum(remoteCount);
		}
		dot.setFeatureDotsNum(0);
		dot.setFeatureHotDotsNum(0);
		dot.setFeatureNewDotsNum(0);
		long lastUpdateTime = ThemeSettings.getIns().getIconPackUpdateTime();
		long nowTime = System.currentTimeMillis();
		long diffTime = nowTime - lastUpdateTime;
		Logger.logTagged(TAG, "time:" + diffTime + " " + mAtomicInteger.get());
		// With both requests succeeding, the first response takes the count from 2 to 1 and the
		// second from 1 to 0. If the last update was 7 hours ago, 7 h is at least 6 h, so the
		// message is fetched.
		if (mAtomicInteger.decrementAndGet() == 0) {
			if (diffTime >= ICONPACK_UPDATE_TIME) {
				requestNewIconPackMessage(dot);
			} else {
				this.stopSelf();
			}
		}

	}

	private void requestNewIconPackMessage(final RedDot totalDots) {
		String url = NEW_THEME_MESSAGE_URL + UrlBuilder.getCommonQuery(this);
		Logger.logTagged(TAG, url);
		JsonObjectRequest mainRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String title = "";
						String message = "";
						// A response missing "title" or "des" still broadcasts, but with both
						// strings empty, even when "title" was present.
						try {
							title = response.getString("title");
							message = response.getString("des");
							sendNewThemeNotifyMessage(totalDots, title, message);
						} catch (JSONException e) {
							sendNewThemeNotifyMessage(totalDots, "", "");
						}
						IconPackService.this.stopSelf();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure nothing is broadcast and the update time is kept, so the next
						// run tries again.
						IconPackService.this.stopSelf();
					}
				});
		mainRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 2, 1.0F));
		LauncherApp.getInstance();
		LauncherApp.getRequestQueue().add(mainRequest);
	}

	private void sendNewThemeNotifyMessage(RedDot dots, String title,
			String message) {
		Intent intent = new Intent("app.selravio.launcher.action.theme.featured.NEW");
		intent.putExtra("dots", dots);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("requestCode", 2);
		sendBroadcast(intent);
		// Stamped after the broadcast, which starts the next six-hour window.
		ThemeSettings.getIns().setIconPackUpdateTime();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
