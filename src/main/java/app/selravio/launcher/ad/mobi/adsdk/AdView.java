/*
 * A FrameLayout that shows one ad content view at a time and holds the ad loader, listener,
 * current ad and refresh settings. setAppSlotId creates and initialises the loader and installs
 * the click listener, so it must run before the loader is used. Static accessors expose private
 * state to other classes.
 */
package app.selravio.launcher.ad.mobi.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import app.selravio.launcher.ad.mobi.view.AdContent;

import unnamed.AdCallback;
import unnamed.AdClickListener;
import unnamed.AdListener;
import unnamed.AdLoader;
import unnamed.AdObject;
import unnamed.AdPlatform;
import unnamed.Logger;

public class AdView extends FrameLayout {

	private Context context;

	private AdLoader adLoader;

	private AdListener adListener;

	private boolean autoPlay = true;

	// 自动刷新的间隔时间, 默认60
	private int timeInterval = 60;

	/**
	 * Shared by every AdView and bound to the main looper, so posted work runs on the UI thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public static Handler getMainHandler() {
		return mainHandler;
	};

	// 当前的一条广告
	private AdObject currentAd;

	public static AdObject setCurrentAd(AdView view, AdObject ad) {
		view.currentAd = ad;
		return view.currentAd;
	}

	public static AdObject getCurrentAd(AdView view) {
		return view.currentAd;
	}

	public void setAdContent(AdContent content) {
		// Clears earlier content so only the given view remains.
		removeAllViews();
		addView(content);
	}

	/**
	 * Field initialisers run before the constructor body, so context is still null here.
	 */
	private final AdCallback adCallback = new AdCallback(this);
	
	public static AdLoader getAdLoader(AdView view) {
		return view.adLoader;
	}

	public static AdListener getAdListener2(AdView view) {
		return view.adListener;
	}

	public AdListener getAdListener() {
		return adListener;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public static Context getOwnerContext(AdView view) {
		return view.context;
	}

	public AdView(Context context) {
		super(context);
		this.context = context;
	}

	public void setAppSlotId(String appId, String slotId) {
		// Each call replaces any earlier loader.
		adLoader = new AdLoader();
		adLoader.init(context,AdPlatform.PBNATIVE, appId, slotId);
		setOnClickListener(new AdClickListener(AdView.this));
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public int getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(int timeInterval) {
		// Values under 30 only log a warning; 10 is still stored.
		if (timeInterval < 30) {
			Logger.logWarning("AdView", "Time Interval must larger than 30");
		}
		this.timeInterval = timeInterval;
	}

}
