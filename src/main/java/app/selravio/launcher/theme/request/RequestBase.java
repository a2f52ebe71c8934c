/*
 * Base for requests that fetch JSON with Volley and keep a local copy. request queues a
 * GsonRequest only while the network is up; success writes the parsed response back out as JSON to
 * getJsonPath(url), hands it to handleResponse and notifies listeners, while an error falls back
 * to loadJsonFromLocal and reports the failure. waitingNetworkRequest postpones a request until
 * NetChangedReceiver reports a connection. The URL bases are static and shared by all subclasses.
 */
package app.selravio.launcher.theme.request;

import android.content.Context;

import app.selravio.launcher.LauncherApp;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.mytoolbox.GsonRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import unnamed.Analytics;
import unnamed.FileUtils;
import unnamed.NetworkUtils;
import unnamed.RegionUtils;
import com.google.gson.Gson;

public abstract class RequestBase<T> {
	private static final String TAG = "RequestBase";
	private static final boolean DEG = false;
	/**
	 * Static and rewritten by the constructor: once any instance sees the China region, the CN
	 * base stays for the rest of the process.
	 */
	public static String REQ_URL_BASE = "http://www.theme-server.example/";

	public static String ICON_URL_BASE = REQ_URL_BASE + "lc/icon/";
	public static String CATE_ICON_BASE = REQ_URL_BASE + "lc/cover/";
	public static String PACK_ICON_BASE = CATE_ICON_BASE;
	

	public static final String EN_REQ_URL_BASE = "http://www.theme-server.example/";
	public static final String CN_REQ_URL_BASE = "http://203.0.113.5/";

	public interface RequestListener {
		public void onRequestDone();
	}

	private ArrayList<RequestListener> mRequestListenerList = new ArrayList<RequestListener>();
	private HashSet<String> mWaitingUrls = new HashSet<String>();

	RequestBase(Context context) {
		if (RegionUtils.isChinaRegion(context)) {
			REQ_URL_BASE = CN_REQ_URL_BASE;
		}
		// The derived bases must be rebuilt because their static initialisers captured
		// REQ_URL_BASE before the constructor could change it.
		ICON_URL_BASE = REQ_URL_BASE + "lc/icon/";
		CATE_ICON_BASE = REQ_URL_BASE + "lc/cover/";
		PACK_ICON_BASE = CATE_ICON_BASE;
	}

	public void addRequestListener(RequestListener listener) {
		if (mRequestListenerList.contains(listener))
			return;
		mRequestListenerList.add(listener);
	}

	public void removeRequestListener(RequestListener listener) {
		mRequestListenerList.remove(listener);
	}

	/**
	 * Called only from the success path, after handleResponse; the error path does not notify.
	 */
	public void notifyListener() {
		for (RequestListener listener : mRequestListenerList) {
			listener.onRequestDone();
		}
	}

	/**
	 * Defers the request until the network returns. A URL already waiting is not added again, and
	 * the listener removes itself on the first reconnect, so the request is sent once.
	 */
	public void waitingNetworkRequest(final String url, final Class<T> t) {
		// HashSet.add returns false for a URL already waiting, so it registers only one listener.
		if (!mWaitingUrls.add(url)) {
			return;
		}
		NetChangedReceiver.getIns(LauncherApp.getInstance()).addNetChangedListener(
				new NetChangedReceiver.NetChangedListener() {
					@Override
					public void onConnected() {
						// The URL is cleared before requesting, so if this attempt finds no
						// network it can be queued to wait again.
						mWaitingUrls.remove(url);
						NetChangedReceiver.getIns(LauncherApp.getInstance()).removeNetChangedListener(this);
						request(url, t);
					}
				});
	}

	protected boolean request(final String url, final Class<T> clazz) {
		// Offline, nothing is queued and no local fallback is loaded; only the false result
		// signals it.
		if (!NetworkUtils.isNetworkAvailable(
				LauncherApp.getInstance())) {
			return false;
		}
		GsonRequest<T> gsonRequest = new GsonRequest<T>(url, clazz, null,
				new Response.Listener<T>() {
					@Override
					public void onResponse(T response) {
						saveToJson(response, url);
						handleResponse(response, url);
						notifyListener();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadJsonFromLocal(url);
						Analytics.reportNetworkError(error);
					}
				});
		// Volley's HTTP cache is skipped; the JSON file written by saveToJson is the offline
		// fallback instead.
		gsonRequest.setShouldCache(false);
		// Up to 2 retries, and multiplier 1 adds the current timeout to itself each time, so with
		// Volley's 2500 ms default the attempts wait 2500, 5000 and 10000 ms.
		gsonRequest.setRetryPolicy(new DefaultRetryPolicy(
		        DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 2, 1f));
		LauncherApp.getRequestQueue().add(gsonRequest);
		return true;
	}
	
	/**
	 * A write failure is only printed; handleResponse and listeners still run.
	 */
	private void saveToJson(T response,String url){
		final String toJsonStr = new Gson().toJson(response);
		final String jsonPath = getJsonPath(url);
		try {
			FileUtils.writeString(new File(jsonPath), toJsonStr);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * getJsonPath picks the file saveToJson writes; loadJsonFromLocal runs on errors and its
	 * boolean result is ignored here.
	 */
	abstract protected void handleResponse(T response,String url);
	abstract protected boolean loadJsonFromLocal(String url);
	abstract protected String getJsonPath(String url);
}
