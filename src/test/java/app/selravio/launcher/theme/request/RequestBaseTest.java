/*
 * Checks that a RequestBase waiting for the network sends its URL only once after reconnecting,
 * even when asked twice, and that its network receiver is unregistered afterward. An anonymous
 * subclass records each requested URL and reports no local JSON, so every call to request counts
 * as a network send.
 */
package app.selravio.launcher.theme.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/** A store list asked for while offline is sent once the network is back. */
@RunWith(RobolectricTestRunner.class)
public class RequestBaseTest {
    @Test
    public void waitingTwiceWhileOfflineRequestsOnceOnReconnect() {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver singleton is cleared so that one made for an earlier test's application is
        // not reused.
        ReflectionHelpers.setStaticField(NetChangedReceiver.class, "sSelf", null);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later. Setting it to null makes the
        // device look offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final List<String> sent = new ArrayList<String>();
        RequestBase<Object> list = new RequestBase<Object>(app) {
            @Override
            protected boolean request(String url, Class<Object> clazz) {
                sent.add(url);
                // Returning true reports the request as sent.
                return true;
            }

            @Override
            protected void handleResponse(Object response, String url) {
            }

            @Override
            protected boolean loadJsonFromLocal(String url) {
                // With no local copy, the list can only come from the network.
                return false;
            }

            @Override
            protected String getJsonPath(String url) {
                return "";
            }
        };
        // The same URL is queued twice while offline.
        list.waitingNetworkRequest("http://www.theme-server.example/lc/icon_pack.json", Object.class);
        list.waitingNetworkRequest("http://www.theme-server.example/lc/icon_pack.json", Object.class);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // A second connectivity broadcast arrives after the first has been handled. A single send
        // in total shows that the duplicate was merged and that nothing was resent.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, sent.size());
        // None of the registered receivers is the NetChangedReceiver instance, so it was
        // unregistered after the send.
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            assertFalse("the receiver is let go", registered.broadcastReceiver == NetChangedReceiver.getIns(app));
        }
    }
}
