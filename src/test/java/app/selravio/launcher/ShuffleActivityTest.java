/*
 * Robolectric tests for the shuffle gift box, run against a stub server that is started before and
 * stopped after every test. Each test varies two inputs: whether the Prime package is installed,
 * and which tile type the remote_config preference selects. Without Prime, with the install tile
 * not yet due, or when the theme answer carries no data, the box must toast the empty-gift-box
 * text and finish only after its delay. With Prime it must show server theme tiles and hide the ad
 * views. The remove-ads link is followed through RemoveADsActivity to a market intent.
 */
package app.selravio.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.selravio.launcher.theme.StoreTests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;
import unnamed.PullRingTests;

/** The shuffle gift box and the tile the remote setting picks. */
@RunWith(RobolectricTestRunner.class)
public class ShuffleActivityTest {
    private Application app;
    /**
     * Started in setUp and stopped in tearDown, so every test gets its own server.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PullRingTests.resetSingletons();
        server = StoreTests.startServer(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Without Prime every ad source answers no fill: the box tells it is empty and closes. */
    @Test
    public void emptyGiftBoxClosesWithoutPrime() {
        // Two passes run in one test: null leaves the remote setting untouched, and "3" is
        // concatenated unquoted into the JSON, so the config holds the number type 3.
        for (String type : new String[] {null, "3"}) {
            if (type != null) {
                // the remote setting picks the native-ad tile (AdLoader) instead of AdMob
                app.getSharedPreferences("remote_config", 0).edit().putString("shuffle_native_ads",
                        "{\"configs\":[{\"country\":\"all\",\"type\":" + type + ",\"count\":1}]}").commit();
            }
            // The reset makes the toast check read only this pass's toast and not the one left by
            // the previous pass.
            ShadowToast.reset();
            ActivityController<ShuffleActivity> c = Robolectric.buildActivity(ShuffleActivity.class).setup();
            ShuffleActivity a = c.get();
            // idle() runs posted tasks without advancing the clock, so the toast is checked before
            // the close delay can pass.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(app.getString(R.string.empty_gift_box), ShadowToast.getTextOfLatestToast());
            assertFalse("closes only once the box had 2 s", a.isFinishing());
            // Advancing 3 s goes past the 2 s named in the assertion message, so the activity must
            // be finishing by now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(a.isFinishing());
            assertEquals(View.GONE, a.findViewById(R.id.admob_ad).getVisibility());
            // The activity is destroyed before the second pass builds a new one.
            c.destroy();
        }
    }

    /** The install tile (type 1) while no ad is due yet: the box tells it is empty and closes. */
    @Test
    public void installTileNotDueYetClosesTheEmptyBox() {
        // Type 1 together with batmobi_ad_not_show "3" is the case expected to have no ad due yet.
        // commit() writes synchronously, so the activity reads the values when it is created.
        app.getSharedPreferences("remote_config", 0).edit()
                .putString("shuffle_native_ads", "{\"configs\":[{\"country\":\"all\",\"type\":1,\"count\":1}]}")
                .putString("batmobi_ad_not_show", "3").commit();
        ShadowToast.reset();
        ShuffleActivity a = Robolectric.buildActivity(ShuffleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.empty_gift_box), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(a.isFinishing());
    }

    /** With Prime the box opens onto six themes from the server and shows no ad views. */
    @Test
    public void primeShowsServerThemes() throws Exception {
        PullRingTests.installPrime(app);
        final ShuffleActivity a = Robolectric.buildActivity(ShuffleActivity.class).setup().get();
        final LinearLayout above = (LinearLayout) a.findViewById(R.id.layout_theme_above);
        // The test polls instead of idling once, because the themes come from the stub server. A
        // non-null tag on the first image marks a loaded tile.
        PullRingTests.waitUntil("themes shown", () -> above.getVisibility() == View.VISIBLE
                && firstImage(above, 0).getTag() != null);
        LinearLayout below = (LinearLayout) a.findViewById(R.id.layout_theme_below);
        assertEquals(View.VISIBLE, below.getVisibility());
        // The tile's tag is expected to hold the image URL from the server, checked here on the
        // third cell of the lower row.
        assertTrue(String.valueOf(firstImage(below, 2).getTag()).startsWith("http"));
        assertEquals(View.GONE, a.findViewById(R.id.layout_ad_action).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_remove_ads).getVisibility());
        // the gift box opens onto the tiles, and the screen stays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After 3 s the box has opened: layout_facebook_ad is visible, loadView is gone, and the
        // activity is still running.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_facebook_ad).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.loadView).getVisibility());
        assertFalse(a.isFinishing());
    }

    /** With Prime, a theme answer without data is taken as a failed one: the empty box closes. */
    @Test
    public void primeWithNoThemeDataClosesTheEmptyBox() throws Exception {
        // A throwaway loopback server on an ephemeral port (0) answers every path with 200 and the
        // body {}, so theme requests succeed but carry no data.
        com.sun.net.httpserver.HttpServer empty = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            byte[] body = "{}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        try {
            // Points the app's base URL at this server before the activity starts.
            unnamed.ServerRedirect.setBase(app, "http://127.0.0.1:" + empty.getAddress().getPort());
            PullRingTests.installPrime(app);
            ShadowToast.reset();
            ShuffleActivity a = Robolectric.buildActivity(ShuffleActivity.class).setup().get();
            PullRingTests.waitUntil("empty box told", () ->
                    app.getString(R.string.empty_gift_box).equals(ShadowToast.getTextOfLatestToast()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertTrue(a.isFinishing());
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges, and the finally
            // block runs it even when an assertion fails.
            empty.stop(0);
        }
    }

    /** The remove-ads link leads to the Prime store page; nothing on the way makes the app paid. */
    @Test
    public void removeAdsSendsToThePrimeStorePage() {
        ShuffleActivity a = Robolectric.buildActivity(ShuffleActivity.class).setup().get();
        a.findViewById(R.id.tv_remove_ads).performClick();
        // shadowOf(app) records starts from any context, so it catches both the adder's start here
        // and the store intent below.
        android.content.Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RemoveADsActivity.class.getName(), next.getComponent().getClassName());
        RemoveADsActivity remove = Robolectric.buildActivity(RemoveADsActivity.class, next).setup().get();
        remove.findViewById(R.id.btn_get_prime).performClick();
        next = shadowOf(app).getNextStartedActivity();
        // The expected URI is the market details page of the Prime package with referrer
        // utm_source=remove_ads, where %3D is the encoded '='.
        assertEquals("market://details?id=" + PullRingTests.PRIME + "&referrer=utm_source%3Dremove_ads", next.getDataString());
        assertTrue(remove.isFinishing());
        // Following the link to the store must leave Prime reported as not installed.
        assertFalse(unnamed.PrimeAppChecker.getInstance().isPrimeInstalled());
    }

    /**
     * Each row child is a RelativeLayout whose first child is the tile image; i selects the tile
     * within the row.
     */
    private static View firstImage(LinearLayout row, int i) {
        return ((RelativeLayout) row.getChildAt(i)).getChildAt(0);
    }
}
