/*
 * Foreground service that owns the lock screen. The lock screen is a LockerView added to the
 * WindowManager as a full-screen overlay, with FakeActivity started alongside to take key input.
 * The service observes screen, call state, wallpaper and alarm monitors as a java.util.Observer.
 * Except for the alarm actions that return early, each update ends in refreshLockerVisibility,
 * which shows the overlay only when forceShow is set and no call is active. recreateLockerView
 * chooses the view class from the locker type in LockerPrefs and keeps the existing view while the
 * type is unchanged. Other components drive the service through the locker_effect extra: 1 forces
 * the locker up and 2 rebuilds the view.
 */
package app.selravio.launcher.locker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import app.selravio.launcher.R;
import app.selravio.launcher.locker.view.LockerView;
import app.selravio.launcher.locker.view.PasswordLockerView;
import app.selravio.launcher.locker.view.PatternLockerView;
import app.selravio.launcher.locker.view.SwipeLockerView;

import java.util.Observable;
import java.util.Observer;

import unnamed.AlarmObservable;
import unnamed.Analytics;
import unnamed.LockerPrefs;
import unnamed.LockerWallpaperMonitor;
import unnamed.Logger;
import unnamed.PermissionRequest;
import unnamed.PhoneStateMonitor;
import unnamed.ScreenMonitor;
import unnamed.WallpaperMonitor;
import unnamed.WallpaperUtils;

/**
 * 锁机屏服务后台
 */
public class LockerService extends Service implements LockerView.OnUnlockListener, Observer
{

    protected final String tag = getClass().getSimpleName();

    private ScreenMonitor screenMonitor;

    private PhoneStateMonitor phoneStateMonitor;

    private WallpaperMonitor settingsMonitor;

    private AlarmObservable alarmMonitor;

    private LockerWallpaperMonitor appMonitor;

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    private LockerView lockerView;

    /**
     * 锁机屏是否强制显示
     */
    private boolean forceShow = false;

    /**
     * 是否触发忽略下一个屏幕事件
     */
    private boolean ignoreNextEvent = false;

    /**
     * Last call state reported by PhoneStateMonitor. Any state other than idle keeps
     * refreshLockerVisibility from showing the locker.
     */
    private int callState = TelephonyManager.CALL_STATE_IDLE;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate()
    {
        super.onCreate();

        // make this service run in foreground (it needs a channel from Android 8 and a notification)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("locker", getString(R.string.locker_notification_channel), NotificationManager.IMPORTANCE_MIN));
        }
        // startForeground runs the service as a foreground service with notification id 1 on the
        // locker channel, at minimum priority.
        startForeground(1, new NotificationCompat.Builder(this, "locker").setSmallIcon(android.R.drawable.ic_lock_lock)
                .setContentTitle(getString(R.string.locker_notification_text)).setPriority(NotificationCompat.PRIORITY_MIN).build());

        screenMonitor = ScreenMonitor.getInstance(this);
        screenMonitor.addObserver(this);

        phoneStateMonitor = PhoneStateMonitor.getInstance(this);
        settingsMonitor = WallpaperMonitor.getInstance(this);

        alarmMonitor = AlarmObservable.getInstance(this);
        alarmMonitor.addObserver(this);

        appMonitor = LockerWallpaperMonitor.getInstance(this);

        PermissionRequest.request("android.permission-group.STORAGE", "android.permission-group.PHONE").callback(new PermissionRequest.Callback()
        {

        });

        windowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new LayoutParams();
        // Application overlay window type from Android 8 on, system alert type before it. Both
        // require the draw-over-other-apps permission.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // The overlay never takes focus, so key events go to FakeActivity below it rather than to
        // the locker view.
        layoutParams.flags = LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;

        // call state and wallpaper changes (each monitor reports its current state at once)
        phoneStateMonitor.addObserver(this);
        settingsMonitor.addObserver(this);
        appMonitor.addObserver(this);

        // Builds the view for the stored type and applies the current visibility.
        recreateLockerView();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        // The system passes a null intent when it restarts this sticky service; that case is
        // treated as no command.
        switch (intent == null ? 0 : intent.getIntExtra("locker_effect", 0))
        {
        case 1:
            // Calls showLocker directly, so this command skips the call-state check in
            // refreshLockerVisibility.
            forceShow = true;
            showLocker();
            break;
        case 2:
            recreateLockerView();
            break;
        }

        // START_STICKY asks the system to restart the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        hideLocker();
        screenMonitor.deleteObserver(this);
        phoneStateMonitor.deleteObserver(this);
        settingsMonitor.deleteObserver(this);
        alarmMonitor.deleteObserver(this);
        appMonitor.deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent)
    {
        return null;
    }

    public void refreshLockerVisibility()
    {
        // 强制显示锁机屏
        // 但接电话时不显示
        if (forceShow && callState == TelephonyManager.CALL_STATE_IDLE)
        {
            showLocker();
        }
        else
        {
            hideLocker();
        }
    }

    public void showLocker()
    {
        try
        {
            // If addView throws, for example because the view is already attached, the exception
            // is logged and FakeActivity is not started.
            windowManager.addView(lockerView, layoutParams);
            FakeActivity.launch(this);
        }
        catch (final Exception e)
        {
            Logger.logTaggedError(tag, "showLockerView", e);
        }
    }

    public void hideLocker()
    {
        FakeActivity.dismiss(this);
        try
        {
            // Removing a view that is not attached throws; the exception is only logged, so
            // hideLocker can be called in any state.
            windowManager.removeView(lockerView);
        }
        catch (final Exception e)
        {
            Logger.logTaggedError(tag, "hideLockerView", e);
        }
    }

    @Override
    public void update(final Observable o, final Object data)
    {
        // The cast assumes every observed monitor passes an Intent as its data.
        Intent intent = (Intent)data;
        if (o instanceof ScreenMonitor)
        {
            // After an alarm hid the locker, the next screen event is skipped, so the locker does
            // not come back right away over the alarm.
            if (ignoreNextEvent)
            {
                ignoreNextEvent = false;
                return;
            }
            // 锁屏类型不为0时才显示
            forceShow = LockerPrefs.getLockerType(this) != 0;
            switch (intent.getAction())
            {
            case Intent.ACTION_SCREEN_ON:
                if (lockerView != null)
                {
                    lockerView.activate();
                }
                Analytics.sendScreenView("locker_screen_on");
                break;
            case Intent.ACTION_SCREEN_OFF:
                if (lockerView != null)
                {
                    lockerView.deactivate();
                }
                break;
            }
        }
        else if (o instanceof PhoneStateMonitor)
        {
            // Falls back to idle when the extra is missing.
            callState = intent.getIntExtra("call_state", TelephonyManager.CALL_STATE_IDLE);
        }
        else if (o instanceof WallpaperMonitor)
        {
            recreateLockerView();
        }
        else if (o instanceof AlarmObservable) {
            // Alarm broadcast actions from several clock apps. These hide the locker and return
            // before refreshLockerVisibility could show it again; other actions fall through to
            // the refresh.
            switch (intent.getAction())
            {
                // alarm event
                case "com.android.deskclock.ALARM_ALERT":
                case "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT":
                case "com.android.alarmclock.ALARM_ALERT":
                case "com.htc.android.worldclock.ALARM_ALERT":
                case "com.htc.worldclock.ALARM_ALERT":
                case "com.htc.android.ALARM_ALERT":
                case "com.lge.clock.alarmclock":
                case "com.sonyericsson.alarm.ALARM_ALERT":
                case "zte.com.cn.alarmclock.ALARM_ALERT":
                case "com.oppo.alarmclock.alarmclock.ALARM_ALERT":
                case "com.android.zdeskclock.ALARM_ALERT":
                case "com.motorola.blur.alarmclock.ALARM_ALERT":
                case "com.mobitobi.android.gentlealarm.ALARM_INFO":
                case "com.splunchy.android.alarmclock.ALARM_ALERT":
                case "com.urbandroid.sleep.alarmclock.ALARM_ALERT":
                    ignoreNextEvent = true;
                    hideLocker();
                    return;
            }
        }
        else if (o instanceof LockerWallpaperMonitor)
        {
            recreateLockerView();
        }
        // Any other event clears a pending skip, so only a screen event that comes right after the
        // alarm is ignored.
        ignoreNextEvent = false;
        refreshLockerVisibility();
    }

    @Override
    public void onUnlock(final LockerView view)
    {
        // Cleared so refreshes keep the locker hidden until a later screen event sets forceShow
        // again.
        forceShow = false;
        hideLocker();
        // 首次解锁打开引导设置页
        if (!LockerPrefs.isGuideShown(this))
        {
            Intent intent = new Intent(this, GuideActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

    }

    private void recreateLockerView()
    {
        // Hides first, because the window may still hold the old view and removeView needs that
        // same instance.
        hideLocker();

        switch (LockerPrefs.getLockerType(this))
        {
        case 1:
            // A view of the matching class is kept. Only a type change releases the old view and
            // builds a new one with this service as its unlock listener. For example, with type 2
            // and a wallpaper change, the password view stays and only its background is replaced.
            if (!(lockerView instanceof SwipeLockerView))
            {
                if (lockerView != null)
                {
                    lockerView.release();
                }
                lockerView = new SwipeLockerView(this);
                lockerView.setOnUnlockListener(this);
            }
            break;
        case 2:
            if (!(lockerView instanceof PasswordLockerView))
            {
                if (lockerView != null)
                {
                    lockerView.release();
                }
                lockerView = new PasswordLockerView(this);
                lockerView.setOnUnlockListener(this);
            }
            break;
        case 3:
            if (!(lockerView instanceof PatternLockerView))
            {
                if (lockerView != null)
                {
                    lockerView.release();
                }
                lockerView = new PatternLockerView(this);
                lockerView.setOnUnlockListener(this);
            }
            break;
        case 0:
            // disabled, release old locker view
            if (lockerView != null)
            {
                lockerView.release();
            }
            lockerView = null;
            break;
        }

        if (lockerView != null)
        {
            // The background is reset on every call, which is how wallpaper monitor events reach
            // an existing view.
            Bitmap bmp = WallpaperUtils.getLockScreenWallpaper(this);
            BitmapDrawable drawable = new BitmapDrawable(bmp);
            lockerView.setBackground(drawable);
        }

        // Re-adds the overlay only if forceShow is still set and no call is active.
        refreshLockerVisibility();
    }

}
