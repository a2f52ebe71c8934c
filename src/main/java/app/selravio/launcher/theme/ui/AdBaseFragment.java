/*
 * Base fragment that runs a data load and an ad load side by side and merges them once both have
 * ended. load clears state, starts loadData unless it is already running, and, unless the prime
 * app is installed, starts the ad request chosen in initData. Each ad request posts an 8-second
 * timeout to MyHandler. A successful ad load cancels the timeout and calls addAdToData, while an
 * ad error or the timeout calls handleError. Subclasses supply the data load, the ad loader, ad
 * placement, and the finish, error and clear callbacks.
 */
package app.selravio.launcher.theme.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdError;
import unnamed.AdData;
import unnamed.SocialAppChecker;
import unnamed.PrimeAppChecker;
import unnamed.AdLoader;
import unnamed.RegionUtils;
import unnamed.LauncherPrefs;
import unnamed.AdConfig;

public abstract class AdBaseFragment extends Fragment {

    private MyHandler mHandler;

    private static final int MSG_REQUEST_TIME_OUT = 1;

    public static final long TIME_OUT			  = 8000;

    protected boolean loadFaceBookAd 			  = false;

    protected boolean isLoadingAd;

    protected boolean isLoadingData;

    protected List<AdData> mFaceBookAds;

    protected boolean mDataLoadError;

    protected boolean mAdLoadError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData creates mHandler and mFaceBookAds, so this must run before load, whose ad
        // requests use both.
        initData();
        return null;
    }
    
    public void load(){
        clear();
        if(!isLoadingData){
            loadData();
        }
        // With the prime app installed the ad side is skipped entirely, after the data load has
        // already been started.
        if (PrimeAppChecker.getInstance().isPrimeInstalled()) {
            return;
        }
        if(!isLoadingAd ){
            if(loadFaceBookAd){
                requestFacebookAd();
            } else if(LauncherPrefs.shouldPromptSetDefault(getContext())){
                requestBatMobiAd();
            }
        }
    }

    private void initData() {
        mHandler = new MyHandler(this);
        mFaceBookAds = new ArrayList<AdData>();
        boolean socialApp = SocialAppChecker.isSocialAppInstalled();
        FragmentActivity context = getActivity();
        // loadFaceBookAd ends true only when none of the region or all-region ad settings apply
        // and a social app is installed; every other branch, including a null activity without a
        // social app, leaves it false.
        if (context != null && RegionUtils.isUsRegion(context)
                && AdConfig.isUsAdEnabled(context)) {
            
            loadFaceBookAd = false;
        } else if(context != null && RegionUtils.isIndiaRegion(context)
                && AdConfig.isInAdEnabled(context)){
            
            loadFaceBookAd = false;
        } else if (context != null && AdConfig.isAllAdEnabled(context)) {
            
            loadFaceBookAd = false;
        } else if (socialApp) {
            
            loadFaceBookAd = true;
        } else {
            loadFaceBookAd = false;
        }
    }


    protected void requestFacebookAd() {
        isLoadingAd = true;
        loadFaceBookAd = true;
        final long requestTime = System.currentTimeMillis();
        // The timeout message fires loadAdTimeOut after 8000 ms unless a callback removes it
        // first.
        mHandler.sendEmptyMessageDelayed(MSG_REQUEST_TIME_OUT, TIME_OUT);
        mFaceBookAds.clear();
        AdLoader.AdLoadListener adLoadListener = new AdLoader.AdLoadListener() {
            @Override
            public void onAdLoadSuccess(List<AdData> ads) {
                // results arriving after the timeout are ignored
                if (System.currentTimeMillis() - requestTime > TIME_OUT) {
                    return;
                }
                mHandler.removeMessages(MSG_REQUEST_TIME_OUT);
                mFaceBookAds = ads;
                isLoadingAd = false;
                mAdLoadError = false;
                addAdToData();
            }

            @Override
            public void onAdLoadError(AdError error) {
                if (System.currentTimeMillis() - requestTime > TIME_OUT) {
                    return;
                }
                mHandler.removeMessages(MSG_REQUEST_TIME_OUT);
                isLoadingAd = false;
                mAdLoadError = true;
                handleError();
            }
        };
        // getActivity must be non-null here, or this line throws before the ad load starts.
        loadFaceBookAd(getActivity().getApplicationContext(), adLoadListener);
    }
    
    protected void requestBatMobiAd(){
        isLoadingAd = true;
        // In this method only the timeout message ends the request: after 8000 ms, loadAdTimeOut
        // marks it as failed.
        loadFaceBookAd = false;
        long requestTime = System.currentTimeMillis();
        mHandler.sendEmptyMessageDelayed(MSG_REQUEST_TIME_OUT, TIME_OUT);
    }

    /**
     * A timeout counts as an ad failure, so if the data loaded, the fragment finishes without ads.
     */
    public void loadAdTimeOut(){
        isLoadingAd = false;
        mAdLoadError = true;
        handleError();
    }

    protected abstract void loadFaceBookAd(Context context, AdLoader.AdLoadListener adLoadListener);

    protected void addAdToData(){
        // Whichever load ends second does the merge; the first to finish returns here.
        if (isLoadingAd || isLoadingData) {
            return;
        }
        if(mFaceBookAds!=null&&mFaceBookAds.size()>0){
            int flag = 0;
            for (AdData ad : mFaceBookAds) {
                // add ad to data
                int location = getAdLocation(flag++);
                addFaceBookAd(location, ad);
            }
            mHandler.removeMessages(MSG_REQUEST_TIME_OUT);
        }
        // Runs even when there are no ads, so a finished data load is still reported.
        allLoadFinish();
    }
    
    protected void handleError(){
        // Both failed: loadError. Data failed and ads done: any ads go to position 0, or loadError
        // if there are none. Ads failed and data done: finish without ads.
        if(this.mDataLoadError && this.mAdLoadError){
            loadError();
        } else if(mDataLoadError && !isLoadingAd){
            if(loadFaceBookAd && mFaceBookAds != null && !mFaceBookAds.isEmpty()){
                for(AdData ad:mFaceBookAds){
                    addFaceBookAd(0,ad);
                }
                allLoadFinish();
            } else {
                loadError();
            }
        } else if(mAdLoadError && !isLoadingData){
            allLoadFinish();
        }
    }
    

    protected abstract void loadData();

    
    protected abstract void loadError();

    protected abstract void allLoadFinish();

    protected abstract void clear();


    /**
     * index is the ad's zero-based position in mFaceBookAds; the returned value is passed to
     * addFaceBookAd as its location.
     */
    protected abstract int getAdLocation(int index);

    protected abstract void addFaceBookAd(int location, AdData ad);


    static class MyHandler extends Handler {
        /**
         * Held weakly so that a pending timeout message does not keep a closed fragment reachable;
         * the message is dropped once the fragment has been collected.
         */
        private WeakReference<AdBaseFragment> mWeakAlbumFragment;

        public MyHandler(AdBaseFragment albumsFragment) {
            mWeakAlbumFragment = new WeakReference<AdBaseFragment>(albumsFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AdBaseFragment adBaseFragment = mWeakAlbumFragment.get();
            if (adBaseFragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REQUEST_TIME_OUT:
                    adBaseFragment.loadAdTimeOut();
                    break;
            }
        }
    }
}
