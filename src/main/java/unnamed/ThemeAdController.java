/*
 * Singleton that tracks device memory around a clean-up and shows the result popup with theme ads.
 * releaseMemory records the time and cleans on a background thread after capturing the starting
 * available memory. refresh then re-reads available memory, computes the gain against that start
 * and pushes it to registered MemoryListeners. loadThemeAds caches theme ads from ThemeAdLoader,
 * and both show methods hand that cache to a single ClearResultPopup reused across calls.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import app.selravio.launcher.Launcher;
import app.selravio.launcher.LauncherApp;
import app.selravio.launcher.pullring.ToolKitActivity;
import app.selravio.launcher.theme.ThemeObj;
import app.selravio.launcher.theme.bean.IThemeAdInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThemeAdController {
    private static volatile ThemeAdController instance;
    private ClearResultPopup popup;
    /**
     * Holds 1 until the constructor reads the real total, which is 0 if /proc/meminfo cannot be
     * read.
     */
    private long totalMemory = 1;
    private long availableMemory;
    private long memoryDelta;// the memory gap between now and before cleaning up
    /**
     * Available memory captured on the cleaning thread just before cleanMemory runs.
     */
    private long memoryAtStart;
    /**
     * Set by releaseMemory; refresh compares the current time against it.
     */
    private long lastRefreshTime;
    private List<MemoryListener> listeners = null;
    private Context context;
    private List<ThemeObj.ThemeData> themeDataList;
    private List<IThemeAdInfo> themeAds;

    public interface MemoryListener {
        public void onMemoryChanged(long memoryGetFree, long totalMemory,
                long currentMemory);
    }

    private ThemeAdController(Context c) {
        totalMemory = MemoryUtils.getTotalMemoryMb(LauncherApp.getInstance());
        availableMemory = MemoryUtils.getAvailableMemoryMb(c);
        context = c;
        themeDataList = new ArrayList<ThemeObj.ThemeData>();
    }

    public static ThemeAdController getInstance(Context c) {
        if (instance == null) {
            synchronized (ThemeAdController.class) {
                if (instance == null) {
                    instance = new ThemeAdController(c);
                }
            }
        }
        return instance;
    }

    public void addListener(MemoryListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            // Created on first use as a synchronized list.
            listeners = Collections.synchronizedList(new ArrayList<MemoryListener>());
        }
        listeners.add(listener);
        // A new listener gets the current figures straight away, without waiting for the next
        // refresh.
        listener.onMemoryChanged(memoryDelta, totalMemory, availableMemory);
    }

    public void removeListener(MemoryListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    private void notifyListeners() {
        if (listeners != null) {
            for (MemoryListener listener : listeners) {
                listener.onMemoryChanged(memoryDelta, totalMemory, availableMemory);
            }
        }
    }

    public void refresh() {
        // shortly after a clean-up, report a slightly lower available memory
        if (System.currentTimeMillis() - lastRefreshTime > 20000L) {
            availableMemory = MemoryUtils.getAvailableMemoryMb(context);
        } else {
            // Within 20 seconds of releaseMemory the reading is scaled by 0.9, so 1000 MB is
            // reported as 900; later readings are used as they are.
            availableMemory = (long) (MemoryUtils.getAvailableMemoryMb(context) * 0.9);
        }
        // Gain since the clean-up began, for example 900 - 800 = 100 MB; negative if memory
        // dropped.
        this.memoryDelta = this.availableMemory - this.memoryAtStart;

        notifyListeners();
    }

    public void cleanBackground(Context context) {
        // Loads an ad through AdLoader; the ClearResultPopup destroys the ad AdLoader holds when
        // it is dismissed.
        AdLoader.getInstance().loadAd(context);
    }

    public void releaseMemory() {
        lastRefreshTime = System.currentTimeMillis();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The start value is read on the new thread, so it is the availableMemory at the
                // moment the thread runs, before cleaning.
                memoryAtStart = availableMemory;
                MemoryUtils.cleanMemory(LauncherApp.getInstance());
            }
        }).start();
    }

    public void showPopupInLauncher(Launcher launcher) {
        if (popup == null) {
            // The popup is created once, with whichever context gets here first, and is shared
            // with showPopupOnView.
            popup = new ClearResultPopup(launcher);
        }
        // Shows whatever loadThemeAds has cached so far, which is null before the first successful
        // load.
        popup.updateThemeAds(themeAds);
        popup.showAtLocation(launcher.getDragLayer(), Gravity.TOP, 0, 0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
    }

    public void showPopupOnView(final Context context, View view) {
        if (popup == null) {
            // Built with the controller's stored context, not the parameter.
            popup = new ClearResultPopup(this.context);
        }
        popup.updateThemeAds(themeAds);
        popup.showAtLocation(view, Gravity.TOP, 0, 0);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ((ToolKitActivity) context).finish();
            }
        });
    }

    public void loadThemeAds() {
        // Asks for three ads; the result only updates the cache for the next popup showing, and
        // errors are only logged.
        ThemeAdLoader.getInstance().requestAds(3, new ThemeAdLoader.AdLoadCallback() {

            @Override
            public void onLoaded(List<IThemeAdInfo> ads) {
                themeAds = ads;
            }

            @Override
            public void onError() {
                Logger.logVerboseMessage("aaa load error");
            }
        });
    }
}
