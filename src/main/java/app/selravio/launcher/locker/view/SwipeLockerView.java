package app.selravio.launcher.locker.view;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.R;
import app.selravio.launcher.theme.common.utils.DimenUtils;
import app.selravio.launcher.theme.weather.utils.WeatherHelper;
import app.selravio.launcher.theme.weather.utils.WeatherIconMapper;
import app.selravio.launcher.theme.weather.utils.WeatherUtil;
import app.selravio.launcher.view.ShimmerFrameLayout;

import com.survivingwithandroid.weather.lib.model.CurrentWeather;
import com.survivingwithandroid.weather.lib.model.WeatherForecast;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.AdData;
import unnamed.AdError;
import unnamed.AdLoader;
import unnamed.AdPagerAdapter;
import unnamed.AdConfig;
import unnamed.Analytics;
import unnamed.BatteryMonitor;
import unnamed.ColorMatrixUtils;
import unnamed.ConfigResponse;
import unnamed.LockerPrefs;
import unnamed.NumberToWords;
import unnamed.RingDrawable;
import unnamed.ScreenMonitor;
import unnamed.SocialAppChecker;
import unnamed.TelephonyObserver;
import unnamed.ZoomOutPageTransformer;

/**
 * Swipe-to-unlock locker screen. It shows missed calls, unread messages, tips or ads, weather,
 * battery and charging state, and a game drawer that opens with a rightward swipe.
 */
public class SwipeLockerView extends LockerView implements ValueAnimator.AnimatorUpdateListener, View.OnTouchListener,
        LockerGameListView.OnExitGameListener, LockerGameListView.OnSlidingListener, WeatherHelper.WeatherObserver, Observer {
    
    private static final int WEATHER_MSG_RETRY = 0x01;
    
    private WeatherHelper mWeatherHelper;
    private int mRetryCount = 20;
    private long mRetryDelay = 5000;
    
    private ViewAnimator mContentSwitcher;
    private View mNormalLayout;
    private TextView mCallCount;
    private TextView mSmsCount;
    private View mChargeLayout;
    private ImageView mChargeRing;
    private BillowView mChargeBillow;
    private TextView mChargeLevelTxt;
    private ImageView mSpeedIcon;
    private ImageView mSeriesIcon;
    private ImageView mTrickleIcon;
    private ProgressBar mSpeedProgress;
    private ProgressBar mSeriesProgress;
    
    private FrameLayout mActionLayout;
    private ViewPager mAdsViewPager;
    private AdPagerAdapter mAdAdapter;
    
    private LinearLayout mTipsInfoLayout;
    private TextView mTipsTitle;
    private TextView mTipsDescription;
    private ImageView mBatteryIcon;
    private ImageView mWeatherIconView;
    private TextView mTemperatureView;
    private TextView mBatteryLevelTxt;
    
    private ViewGroup mUnlocker;
    private View mSlider;
    private ViewGroup.MarginLayoutParams mSliderParam;
    
    private int mSlope;
    private boolean mDragging;
    private int mDragStartPos;
    private ValueAnimator mSlideAnimator;
    
    private BatteryMonitor mBatteryMonitor;
    private ScreenMonitor mScreenChangeMonitor;
    
    private ColorMatrixColorFilter mGrayFilter;
    private ColorMatrixColorFilter mSpeedFilter;
    private ColorMatrixColorFilter mSeriesFilter;
    private ColorMatrixColorFilter mTrickleFilter;
    
    private DrawerLayout mHomeDrawer;
    private ViewStub mGameListStub;
    private LockerGameListView mGameList;
    private LinearLayout mGuideRightLayout;
    
    private ConfigResponse.ConfigItem mAdConfig = AdConfig.DEFAULT_AD_TYPE;
    
    private GestureDetector mGestureDetector;
    
    private String[] mTipsTitleArray;
    private String[] mTipsDescriptionArray;
    private int mCurrentTipIndex = 0;
    private WeatherHandler mHandler;
    
    public SwipeLockerView(Context context) {
        super(context);
    }
    
    public SwipeLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void onInit() {
        super.onInit();
        
        Resources res = getResources();
        
        mSlope = res.getDimensionPixelSize(R.dimen.locker_slop_unlock);
        
        mBatteryMonitor = BatteryMonitor.getInstance(getContext());
        
        mSlideAnimator = new ValueAnimator();
        mSlideAnimator.addUpdateListener(this);
        
        mGrayFilter = new ColorMatrixColorFilter(
                ColorMatrixUtils.createColorMatrix(res
                        .getColor(R.color.black)));
        mSpeedFilter = new ColorMatrixColorFilter(
                ColorMatrixUtils.createColorMatrix(res
                        .getColor(R.color.locker_battery_speed)));
        mSeriesFilter = new ColorMatrixColorFilter(
                ColorMatrixUtils.createColorMatrix(res
                        .getColor(R.color.locker_battery_series)));
        mTrickleFilter = new ColorMatrixColorFilter(
                ColorMatrixUtils.createColorMatrix(res
                        .getColor(R.color.locker_battery_trickle)));

        mTipsTitleArray = getResources().getStringArray(R.array.locker_screen_tips_title);
        mTipsDescriptionArray = getResources().getStringArray(R.array.locker_screen_tips_description);

        mAdAdapter = new AdPagerAdapter(getContext());
        mAdAdapter.setOnAdClickListener(new AdPagerAdapter.OnAdClickListener() {
            @Override
            public void onAdClicked(int position) {
                // Tapping an ad unlocks the screen.
                unlock();
            }
        });

        mWeatherHelper = WeatherHelper.getInstance(getContext());
        mWeatherHelper.updateWeather();
        mWeatherHelper.addWeatherObserver(this);
        mScreenChangeMonitor = ScreenMonitor.getInstance(getContext());
        mScreenChangeMonitor.addObserver(this);
        mGestureDetector = new GestureDetector(getContext(), new FlingListener());
        mHandler = new WeatherHandler(this);
        setContentView(R.layout.locker_swipe);
    }
    
    @Override
    public void onContentSet() {
        super.onContentSet();
        
        mContentSwitcher = (ViewAnimator) findViewById(R.id.lyt_content);
        
        mNormalLayout = findViewById(R.id.lyt_normal);
        mCallCount = (TextView) findViewById(R.id.txt_call);
        mSmsCount = (TextView) findViewById(R.id.txt_sms);
        
        mChargeLayout = findViewById(R.id.lyt_battery);
        Drawable chargeRing = getResources().getDrawable(R.drawable.locker_billow_ring);
        Drawable lvchargeRing = new RingDrawable(chargeRing, -90, 270);
        mChargeRing = (ImageView) findViewById(R.id.img_ring);
        mChargeRing.setImageDrawable(lvchargeRing);
        mChargeBillow = (BillowView) findViewById(R.id.blw_wave);
        mChargeLevelTxt = (TextView) findViewById(R.id.txt_level);
        mSpeedIcon = (ImageView) findViewById(R.id.img_speed);
        mSeriesIcon = (ImageView) findViewById(R.id.img_series);
        mTrickleIcon = (ImageView) findViewById(R.id.img_trickle);
        mSpeedProgress = (ProgressBar) findViewById(R.id.pgb_speed);
        mSeriesProgress = (ProgressBar) findViewById(R.id.pgb_series);

        mActionLayout = (FrameLayout) findViewById(R.id.layout_action);
        mAdsViewPager = (ViewPager) this.findViewById(R.id.locker_ad_view);
        mAdsViewPager.setAdapter(mAdAdapter);
        mAdsViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mAdsViewPager.setOffscreenPageLimit(2);
        mAdsViewPager.setPageMargin(DimenUtils.dp2px(10));

        mTipsInfoLayout = (LinearLayout) findViewById(R.id.layout_tips);
        mTipsTitle = (TextView) findViewById(R.id.tv_tips_title);
        mTipsDescription = (TextView) findViewById(R.id.tv_tips_description);
        mBatteryIcon = (ImageView) findViewById(R.id.img_battery_level);
        mWeatherIconView = (ImageView) findViewById(R.id.img_weather_icon);
        mTemperatureView = (TextView) findViewById(R.id.txt_temperature);
        mBatteryLevelTxt = (TextView) findViewById(R.id.txt_battery_level);

        mUnlocker = (ViewGroup) findViewById(R.id.lyt_unlock);
        mUnlocker.setOnTouchListener(this);
        
        mSlider = findViewById(R.id.vew_slider);
        mSliderParam = (ViewGroup.MarginLayoutParams) mSlider.getLayoutParams();
        
        mHomeDrawer = (DrawerLayout) findViewById(R.id.lyt_home);
        mGameListStub = (ViewStub) findViewById(R.id.stub_game);
        mGuideRightLayout = (LinearLayout) findViewById(R.id.lyt_guide_right);

        updateGuide();
        
        mHomeDrawer.addDrawerListener(new DrawerStateListener());
        
        mContentSwitcher.setOnTouchListener(this);
    }
    
    @Override
    public void onShow() {
        
        super.onShow();

        updateGuide();

        // Battery updates are observed only while the locker is shown; onHide removes this
        // observer. The screen and weather observers added in onInit stay registered.
        mBatteryMonitor.addObserver(this);
        
        mChargeBillow.start();

        // Each show starts with the slider back at the left edge.
        mSliderParam.leftMargin = 0;
        mUnlocker.updateViewLayout(mSlider, mSliderParam);
        
        ContentResolver cr = getContext().getContentResolver();
        final int call = TelephonyObserver.getMissedCallsCount(cr);
        if (call > 0) {
            mCallCount.setText(Integer.toString(call));
            mCallCount.setVisibility(VISIBLE);
        } else {
            mCallCount.setVisibility(GONE);
        }
        final int sms = TelephonyObserver.getUnreadMessageCount(cr);
        if (sms > 0) {
            mSmsCount.setText(Integer.toString(sms));
            mSmsCount.setVisibility(VISIBLE);
        } else {
            mSmsCount.setVisibility(GONE);
        }
        //on lock screen show
        showNextTip();

        if (AdConfig.isSwipeLockerShowAds(getContext())){
            mAdConfig = AdConfig.getLockerNativeAdType(getContext());
            int adType = mAdConfig.type;
            int adCount = mAdConfig.count;
            // ad type 1: battery mode, 3: ads, 0: ads only when SocialAppChecker agrees
            if (adType == 1) {
                applyBatteryMode(adCount);
            } else if (adType == 3) {
                loadAds(adCount);
            } else if (adType == 0) {
                if (SocialAppChecker.isSocialAppInstalled()) {
                    loadAds(adCount);
                } else {
                    applyBatteryMode(adCount);
                }
            }
            // Runs only when ads are shown; otherwise the drawer keeps its previous lock mode.
            mHomeDrawer.setDrawerLockMode(
                    AdConfig.isGameEnabled(getContext()) ? DrawerLayout.LOCK_MODE_UNLOCKED :
                            DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void loadAds(int adCount) {
        AdLoader.getInstance().loadAds(getContext(), adCount, new AdLoader.AdLoadListener() {
            @Override
            public void onAdLoadSuccess(List<AdData> datas) {
                // A null or empty result leaves the current tips or ads layout unchanged.
                if (datas != null && datas.size() != 0) {
                    mTipsInfoLayout.setVisibility(View.GONE);
                    mAdsViewPager.setVisibility(View.VISIBLE);
                    mActionLayout.setVisibility(View.VISIBLE);
                    mAdAdapter.updateItems(datas);
                    mAdsViewPager.setCurrentItem(0);
                }
            }

            @Override
            public void onAdLoadError(AdError adError) {
                mActionLayout.setVisibility(View.GONE);
                mTipsInfoLayout.setVisibility(View.VISIBLE);
            }

        });
    }

    private void applyBatteryMode(int mDisplayNum) {

    }

    private void showNextTip() {
        // Each array wraps independently with the modulo, so the tips cycle on every show even if
        // the two arrays differ in length.
        mTipsTitle.setText(mTipsTitleArray[mCurrentTipIndex % mTipsTitleArray.length]);
        mTipsDescription.setText(mTipsDescriptionArray[mCurrentTipIndex % mTipsDescriptionArray.length]);
        mCurrentTipIndex ++;
    }
    
    @Override
    public void onHide() {
        mBatteryMonitor.deleteObserver(this);
        super.onHide();
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.lyt_content) {
            mGestureDetector.onTouchEvent(event);
        } else {
            // Stays 0 unless a drag is active, so a touch that did not start on the slider leaves
            // it at the left edge.
            int offset = 0;
            int xPos = (int) event.getX();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:

                    // A drag only starts when the press lands on the slider, which sits at the
                    // left edge of the track.
                    if (xPos < mSlider.getWidth()) {
                        mDragStartPos = xPos;
                        mDragging = true;
                        mSlider.setPressed(true);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:

                    if (mDragging) {
                        offset = xPos - mDragStartPos;
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    if (mDragging) {
                        offset = xPos - mDragStartPos;
                        // Unlocks once the remaining travel to the end of the track is less than
                        // mSlope. For example, with a 600 px track, a 100 px slider and a slope of
                        // 50, any drag past 450 px unlocks, and the slider snaps to 500.
                        if (mUnlocker.getWidth() - mSlider.getWidth() - offset < mSlope) {
                            offset = mUnlocker.getWidth() - mSlider.getWidth();
                            unlock();
                        } else {
                            // The return duration scales with distance, a quarter of a millisecond
                            // per pixel, so 400 px returns in 100 ms.
                            mSlideAnimator.setDuration(mSliderParam.leftMargin / 4);
                            mSlideAnimator.setIntValues(mSliderParam.leftMargin, 0);
                            mSlideAnimator.start();
                        }
                        mDragging = false;
                    }

                    mSlider.setPressed(false);

                    break;
            }
            // Keeps the slider inside the track, between 0 and the track width minus the slider
            // width.
            mSliderParam.leftMargin = NumberToWords.clamp(offset, 0, mUnlocker.getWidth() - mSlider.getWidth());
            mUnlocker.updateViewLayout(mSlider, mSliderParam);
        }
        // Consuming every event keeps MOVE and UP arriving here and gives the gesture detector the
        // full stream.
        return true;
    }
    
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        super.onAnimationUpdate(animation);
        
        // Updates from other animators are handled by the superclass and must not move the slider.
        if (animation == mSlideAnimator) {
            mSliderParam.leftMargin = (Integer) animation.getAnimatedValue();
            mUnlocker.updateViewLayout(mSlider, mSliderParam);
        }
    }
    
    @Override
    protected void unlock() {
        // The charging wave is hidden before the base unlock runs.
        mChargeBillow.setVisibility(GONE);
        Analytics.sendScreenView("locker_slide_unlock");
        super.unlock();
    }
    
    @Override
    public void update(Observable o, Object data) {
        
        // Both monitors deliver an Intent: battery extras from BatteryMonitor, and the screen
        // action from ScreenMonitor.
        Intent batteryState = (Intent) data;
        
        if (o instanceof BatteryMonitor) {
            int plugged = batteryState.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            int currentLevel = batteryState.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryState.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            // Integer percentage of the battery scale, truncated. For example, a level of 45 on a
            // scale of 50 gives 90.
            int level = currentLevel * 100 / scale;

            if (plugged != 0) {
                mGuideRightLayout.setVisibility(GONE);
                // Switches children and sends the screen view only on the change into charging, so
                // repeated battery broadcasts do not resend it.
                if (mContentSwitcher.getDisplayedChild() != 1) {
                    mContentSwitcher.setDisplayedChild(1);
                    Analytics.sendScreenView("locker_charge_screen_show");
                }
                mChargeBillow.setVisibility(VISIBLE);
                mChargeBillow.start();

                // Fraction from 0 to 1 for the wave height, for example 45 / 50 = 0.9.
                float altitude = currentLevel * 1f / scale;
                mChargeBillow.setAltitudePercent(altitude);

                // Every icon is reset to gray before the thresholds are applied, so icons for
                // stages not yet reached lose their color on each update.
                mSpeedIcon.setColorFilter(mGrayFilter);
                mSeriesIcon.setColorFilter(mGrayFilter);
                mTrickleIcon.setColorFilter(mGrayFilter);

                if (level > 0) {
                    mSpeedIcon.setColorFilter(mSpeedFilter);
                }
                if (level >= 80) {
                    mSeriesIcon.setColorFilter(mSeriesFilter);
                }
                if (level >= 100) {
                    mTrickleIcon.setColorFilter(mTrickleFilter);
                }

                // Drawable levels run from 0 to 10000, so 100% maps to 10000.
                mChargeRing.setImageLevel(level * 100);
                mChargeLevelTxt.setText(getResources().
                        getString(R.string.locker_battery_level, level));

                mSpeedProgress.setProgress(level);

                // The series bar only covers levels from 80 upward. A level of 90 gives 10; below
                // 80 the value is negative, and ProgressBar clamps it to 0.
                mSeriesProgress.setProgress(level - 80);
            } else {
                updateGuide();

                if (mContentSwitcher.getDisplayedChild() != 0) {
                    mContentSwitcher.setDisplayedChild(0);
                }
                mChargeBillow.setVisibility(GONE);
                mChargeBillow.stop();
                mBatteryLevelTxt.setText(String.format("%1$s%%", currentLevel));
                mBatteryIcon.getBackground().setLevel(level * 100);
            }

        } else if (o instanceof ScreenMonitor) {
            switch (batteryState.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    if (mGameList != null) {
                        // Turning the screen off always leaves a running game.
                        mGameList.exitGame(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Opens the game drawer on a mainly horizontal rightward fling, and only when games are
     * enabled. It returns false, so the fling is never reported as consumed.
     */
    class FlingListener extends GestureDetector.SimpleOnGestureListener {
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            if (!AdConfig.isGameEnabled(getContext())) return false;
            // Vertical flings are ignored.
            if (Math.abs(velocityY) > Math.abs(velocityX)) return false;
            if (velocityX > 0) {
                mHomeDrawer.openDrawer(Gravity.START);
            }
            return false;
        }
    }
    
    class DrawerStateListener extends DrawerLayout.SimpleDrawerListener {
        
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            mHomeDrawer.isDrawerVisible(drawerView);
            super.onDrawerSlide(drawerView, slideOffset);
        }
        
        @Override
        public void onDrawerOpened(View drawerView) {
            showGameList();

            // Records only the first open after a reset, so the one-day guide interval counts from
            // that open.
            if (LockerPrefs.getGameGuideTime(getContext()) == 0){
                LockerPrefs.setGameGuideTime(getContext(), System.currentTimeMillis());
            }

            mGuideRightLayout.setVisibility(GONE);
            Analytics.sendScreenView("locker_slide_right");
            super.onDrawerOpened(drawerView);
        }
        
        @Override
        public void onDrawerClosed(View drawerView) {
            // Closing the drawer always leaves it unlocked, even when games were disabled at show
            // time.
            mHomeDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            super.onDrawerClosed(drawerView);
        }
        
    }
    
    @Override
    public void onExit() {
        if (null != mHomeDrawer) {
            mHomeDrawer.closeDrawer(Gravity.START);
        }
    }
    
    /**
     * While the game list reports it cannot move, the drawer is locked open so a swipe does not
     * close it.
     */
    @Override
    public void onSlide(boolean movable) {
        if (movable) {
            mHomeDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mHomeDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        }
    }
    
    private void showGameList() {
        // Inflates the stub the first time only; a ViewStub can be inflated just once.
        if (mGameList == null) {
            View v = mGameListStub.inflate();
            mGameList = (LockerGameListView) v.findViewById(R.id.lyt_locker_game_list);
            mGameList.setOnExitGameListener(this);
            mGameList.setOnSlidingListener(this);
        }
        mGameList.loadIfEmpty();
    }

    /**
     * Controls the right-swipe guide. The first call starts a three-day window (259,200,000 ms,
     * which fits in an int). Inside that window the guide reappears once more than a day has
     * passed since guideTime was recorded; a guideTime of 0 always counts as more than a day.
     * Outside the window the guide stays hidden.
     */
    private void updateGuide(){
        long endTime = LockerPrefs.getGameGuideEndTime(getContext());
        long guideTime = LockerPrefs.getGameGuideTime(getContext());
        if (endTime == 0){
            mGuideRightLayout.setVisibility(VISIBLE);
            ShimmerFrameLayout shimmerFrameLayout = (ShimmerFrameLayout) mGuideRightLayout.getChildAt(0);
            shimmerFrameLayout.startShimmer();
            LockerPrefs.setGameGuideEndTime(getContext(), System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000);
        }else if (System.currentTimeMillis() < endTime){
            if (System.currentTimeMillis() - guideTime > 24 * 60 * 60 * 1000){
                mGuideRightLayout.setVisibility(VISIBLE);
                ShimmerFrameLayout shimmerFrameLayout = (ShimmerFrameLayout) mGuideRightLayout.getChildAt(0);
                shimmerFrameLayout.startShimmer();
                // Clearing guideTime means the guide keeps showing until the drawer is opened
                // again, because opening it records a fresh time.
                LockerPrefs.setGameGuideTime(getContext(), 0);
            }else {
                mGuideRightLayout.setVisibility(GONE);
            }
        }else {
            mGuideRightLayout.setVisibility(GONE);
        }
        // When games are disabled this overrides every branch above, and the guide is hidden.
        if (!AdConfig.isGameEnabled(getContext())){
            mGuideRightLayout.setVisibility(GONE);
        }
    }
    
    /**
     * Holds the view only weakly, so a pending delayed retry does not keep a detached locker view
     * alive. Messages that arrive after the view is collected are dropped.
     */
    static class WeatherHandler extends Handler {
        
        private WeakReference<SwipeLockerView> viewRef;
        
        public WeatherHandler(SwipeLockerView view) {
            viewRef = new WeakReference<SwipeLockerView>(view);
        }
        
        @Override
        public void handleMessage(Message msg) {
            
            SwipeLockerView view = viewRef.get();
            
            if (view != null) {
                view.handleWeatherMessage(msg);
            }
        }
    }
    
    private void handleWeatherMessage(Message msg) {
        switch(msg.what) {
            case WEATHER_MSG_RETRY:
                mWeatherHelper.updateWeather();
                break;
            default:
        }
    }
    
    /**
     * Schedules one more weather refresh, with each delay 1.2 times the previous one: 5000, 6000,
     * 7200, 8640, 10368, 12441 ms and so on. The compound assignment truncates back to long. The
     * counter starts at 20 and is never reset here, so there are at most 20 retries over the life
     * of this view.
     */
    private void retryWeather() {

        if (mRetryCount > 0) {
            mHandler.sendEmptyMessageDelayed(WEATHER_MSG_RETRY, mRetryDelay);
            mRetryCount --;
            mRetryDelay *= 1.2D;
        }
    }

    @Override
    public void onCurrentWeatherUpdated(WeatherHelper.RESULT resultCode, CurrentWeather result) {
        if (resultCode == WeatherHelper.RESULT.SUCESSED) {
            String unit = WeatherUtil.getWeatherTempUnitSetting(LauncherApp.getInstance()
                    .getContentResolver());
            // The temperature is truncated to whole degrees before unit conversion.
            int temp = (int) result.weather.temperature.getTemp();
            String tempString = WeatherUtil.convertTempUnits(
                    temp, TextUtils.equals(unit, "C"));
            if (TextUtils.isEmpty(tempString)) {
                tempString = LauncherApp.getInstance().getString(R.string.na);
            }
            // Any unit setting other than "C" is shown as Fahrenheit.
            String format = TextUtils.equals(unit, "C") ? "%1$s°C" : "%1$s°F";
            mTemperatureView.setText(String.format(format, tempString));
            mWeatherIconView.setImageLevel(WeatherIconMapper.getWeatherLevel(null, result.weather.currentCondition.getWeatherId()));
        } else {
            retryWeather();

        }
    }

    @Override
    public void onForecastWeatherUpdated(WeatherHelper.RESULT resultCode, WeatherForecast result) {

    }

}
