/*
 * Finds the services a theme package exposes for one widget action, binds each one and keeps its
 * connection in a map keyed by component. A single instance, made with the first context given to
 * getInstance, owns that map, so every bind, unbind and rebind goes through it. A failed first
 * bind is retried once after a delay on the main handler. Unbinding removes the map entry first,
 * which keeps the disconnect callback from binding it again.
 */
package app.selravio.launcher.theme.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import app.selravio.launcher.LauncherApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Logger;

/**
 * Starts and binds the widget services of theme packages and rebinds them
 * when their connection is lost.
 */
public class ThemeWidgetServiceRestartHelper {

    private static final String TAG = ThemeWidgetServiceRestartHelper.class.getSimpleName();
    private static final boolean DEBUG = false;

    private static final String ACTION_WIDGET_SERVICE = "app.selravio.launcher.theme.widget_service";
    /**
     * Retry delay in milliseconds: a failed bind is tried again 5 seconds later.
     */
    private static final long BIND_WIDGET_SERVICE_RETRY_DELAY = 5000;
    private static ThemeWidgetServiceRestartHelper sInstance;

    private Context mContext;
    private Intent mServiceIntent = new Intent(ACTION_WIDGET_SERVICE);
    /**
     * Holds only connections whose bind succeeded and is created on the first bind. A key here
     * blocks a second bind of the same component and marks it for rebinding when its connection
     * drops.
     */
    private Map<ComponentName, ServiceConnection> mServiceConnectionMap;

    private ThemeWidgetServiceRestartHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static ThemeWidgetServiceRestartHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ThemeWidgetServiceRestartHelper.class) {
                if (sInstance == null) {
                    sInstance = new ThemeWidgetServiceRestartHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * True for names that start with either prefix, such as "app.theme.blue". A null name throws.
     */
    public boolean needBindWidgetService(String pkgName) {
        return pkgName.startsWith("app.selravio.launcher.theme") || pkgName.startsWith("app.theme");
    }

    /**
     * Only starts the services and records nothing in the map, so the unbind methods leave these
     * alone.
     */
    @Deprecated
    public void startWidgetService(String pkgName) {
        List<ComponentName> services = getWidgetUpdateService(pkgName);
        for (ComponentName component : services) {
            Intent service = new Intent(ACTION_WIDGET_SERVICE);
            service.setComponent(component);
            startServiceSafely(service);
        }
    }

    /**
     * Binds with firstTime set to true, so each component that fails gets one delayed retry.
     * Components already in the map are skipped.
     */
    public void bindWidgetService(String pkgName) {
        List<ComponentName> services = getWidgetUpdateService(pkgName);
        for (ComponentName component : services) {
            Intent service = new Intent(ACTION_WIDGET_SERVICE);
            service.setComponent(component);
            bindServiceSafely(service, true);
        }
    }

    public void unbindWidgetService(String pkgName) {
        List<ComponentName> services = getWidgetUpdateService(pkgName);
        for (ComponentName component : services) {
            Intent service = new Intent(ACTION_WIDGET_SERVICE);
            service.setComponent(component);
            unBindServiceSafely(service);
        }
    }

    /**
     * Emptying the map after unbinding means a later disconnect callback finds no entry and does
     * not rebind.
     */
    public void unbindBoundWidgetServicesIfNeeded() {
        if (mServiceConnectionMap != null) {
            for (Map.Entry<ComponentName, ServiceConnection> entry : mServiceConnectionMap.entrySet()) {
                ServiceConnection conn = entry.getValue();
                if (conn != null) {
                    try {
                        mContext.unbindService(conn);
                    } catch (Exception e) {
                    }
                }
            }
            mServiceConnectionMap.clear();
        }
    }

    private List<ComponentName> getWidgetUpdateService(String pkgName) {
        PackageManager pm = mContext.getPackageManager();

        // The capacity of 3 is only an initial size. An empty list comes back when the package
        // exposes no matching service.
        List<ComponentName> services = new ArrayList<ComponentName>(3);

        // The one shared intent is reused, so each call overwrites its package.
        mServiceIntent.setPackage(pkgName);
        List<ResolveInfo> infos = pm.queryIntentServices(mServiceIntent,
                PackageManager.GET_SERVICES);
        if (infos != null) {
            for (ResolveInfo info : infos) {
                ComponentName component = new ComponentName(info.serviceInfo.packageName,
                        info.serviceInfo.name);
                services.add(component);
            }
        }

        return services;
    }

    private void startServiceSafely(Intent service) {
        try {
            mContext.startService(service);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true only when the connection is now in the map. Returns false when the component is
     * already mapped or the bind fails or throws.
     */
    private boolean bindServiceSafely(final Intent service,
            final boolean firstTime) {
        if (mServiceConnectionMap == null) {
            mServiceConnectionMap = new HashMap<ComponentName, ServiceConnection>();
        }

        if (mServiceConnectionMap.containsKey(service.getComponent())) {
            return false;
        }

        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(final ComponentName componentName) {
                Logger.logVerbose(TAG, "onServiceDisconnected ComponentName: "
                        + componentName.flattenToString());
                // rebind a service that was still registered as bound
                if (mServiceConnectionMap.containsKey(componentName)) {
                    // The entry is removed before rebinding because bindServiceSafely would
                    // otherwise see the key and return false.
                    mServiceConnectionMap.remove(componentName);
                    try {
                        mContext.unbindService(this);
                    } catch (Exception e) {
                    }
                    Intent serviceIntent = new Intent(ACTION_WIDGET_SERVICE);
                    serviceIntent.setComponent(componentName);
                    bindServiceSafely(serviceIntent, true);
                }
            }
        };

        try {
            boolean success = mContext.bindService(service, serviceConnection, 0x1);

            if (success) {
                mServiceConnectionMap.put(service.getComponent(), serviceConnection);
            } else {
                // The retry passes firstTime as false, so there is at most one retry: a bind that
                // fails at 0 s is tried again at 5 s, and if that also fails it is left alone.
                if (firstTime) {
                    // retry once after a delay
                    bindServiceSafelyRetry(service);
                }
            }
            return success;
        } catch (Exception e) {
            return false;
        }
    }

    private void bindServiceSafelyRetry(final Intent service) {
        // If the component got bound during the delay, the retried call finds its key and returns
        // false.
        LauncherApp.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bindServiceSafely(service, false);
            }
        }, BIND_WIDGET_SERVICE_RETRY_DELAY);
    }

    /**
     * Does nothing for components that are not in the map. Removing the entry before unbinding
     * keeps onServiceDisconnected from treating the component as a lost connection.
     */
    private void unBindServiceSafely(Intent service) {
        if (mServiceConnectionMap == null) {
            return;
        }
        if (!mServiceConnectionMap.containsKey(service.getComponent())) {
            return;
        }
        ServiceConnection conn = mServiceConnectionMap.get(service.getComponent());
        if (conn != null) {
            mServiceConnectionMap.remove(service.getComponent());
            try {
                mContext.unbindService(conn);
            } catch (Exception e) {
            }
        }
    }
}
