/*
 * Runs the ADX ad classes against the stub server. A banner and an interstitial are each asked for
 * an ad, with and without a slot id. The interstitial's ad screen is also built directly with
 * HTML, and a debug activity and the SDK's AdView are exercised. Listener callbacks append strings
 * to the shared events list, so each step asserts on the first event and clears the list before
 * the next one. Answers from the network are awaited with PullRingTests.waitUntil, which pumps the
 * main looper until the list is non-empty.
 */
package com.velrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.selravio.launcher.R;
import app.selravio.launcher.ad.activity.TemaiActivity;
import app.selravio.launcher.ad.mobi.adsdk.AdView;
import app.selravio.launcher.theme.StoreTests;

import com.velrilix.adxlib.AdxAdListener;
import com.velrilix.adxlib.AdxBannerView;
import com.velrilix.adxlib.AdxInterstitial;
import com.velrilix.adxlib.AdxInterstitialListener;
import com.velrilix.adxlib.adx.AdxLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import unnamed.PullRingTests;

/** The ad screens run against the stand-ins; the ADX bid request gets "no bid". */
@RunWith(RobolectricTestRunner.class)
public class AdxTest {
    private Application app;
    private StubServer server;
    /**
     * Callbacks append in arrival order. Banner events carry a "banner " prefix and interstitial
     * events do not, so the two listeners can be told apart.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StoreTests.startServer(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bannerAndInterstitialGetNoBid() throws Exception {
        // The banner is inflated without a parent, so its own child count is the only sign of
        // whether a creative was added.
        AdxBannerView banner = (AdxBannerView) LayoutInflater.from(app).inflate(R.layout.adx_large_layout, null);
        banner.setAdxAdListener(new AdxAdListener() {
            public void onLoaded() { events.add("banner loaded"); }
            public void onShow() { events.add("banner shown"); }
            public void onError(String reason) { events.add("banner " + reason); }
        });
        // without a slot id nothing is requested
        banner.loadAd(new AdxLoader(app));
        assertEquals("banner no cid(-1)", events.remove(0));
        // Once a cid is set, the request goes to the stub server and the answer comes from another
        // thread, hence the wait below.
        banner.setCid("910");
        banner.loadAd(new AdxLoader(app));
        PullRingTests.waitUntil("banner answer", () -> !events.isEmpty());
        assertEquals("banner no bid", events.get(0));
        // "no bid" leaves the banner with no child views.
        assertEquals(0, banner.getChildCount());

        events.clear();
        AdxInterstitial interstitial = AdxInterstitial.getInstance(app);
        interstitial.setAdxAdListener(new AdxInterstitialListener() {
            public void onLoaded() { events.add("loaded"); }
            public void onShow() { events.add("shown"); }
            public void onError(String reason) { events.add(reason); }
            public void onAdClose() { events.add("closed"); }
        });
        interstitial.setCid("911");
        interstitial.loadAd(new AdxLoader(app));
        PullRingTests.waitUntil("interstitial answer", () -> !events.isEmpty());
        assertEquals("no bid", events.get(0));
        // After "no bid" the interstitial is not loaded, so showAd must start no activity.
        assertFalse(interstitial.isLoaded());
        interstitial.showAd();
        assertNull("no ad screen without a bid", shadowOf(app).getNextStartedActivity());

        // the ad screen as showAd opens it for a bid: the creative, the ad mark and a close button
        events.clear();
        // The stub server never bids, so the screen is built directly with the ADX_HTML extra, as
        // showAd would start it for a bid.
        AdxInterstitialActivity screen = Robolectric.buildActivity(AdxInterstitialActivity.class,
                new Intent(app, AdxInterstitialActivity.class).putExtra(AdxInterstitialActivity.ADX_HTML, "<p>ad</p>"))
                .setup().get();
        ViewGroup content = screen.findViewById(com.velrilix.adxlib.R.id.content);
        assertEquals(3, content.getChildCount());
        // Clicking the close button finishes the screen and reports onAdClose to the listener set
        // on the interstitial above, which is why "closed" shows up in events.
        content.getChildAt(2).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("closed", events.get(0));
    }

    @Test
    public void debugEntryAndSdkViewRun() {
        // During setup, TemaiActivity starts an ACTION_VIEW intent for a web page and finishes
        // itself.
        TemaiActivity temai = Robolectric.buildActivity(TemaiActivity.class).setup().get();
        Intent opened = shadowOf(temai).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith("http://temai.m.taobao.com/"));
        assertTrue(temai.isFinishing());

        // The AdView is built on the finishing activity. With ids set but nothing loaded, a click
        // is still handled, there is no current ad, and the view stays visible.
        AdView adView = new AdView(temai);
        adView.setAppSlotId("app", "slot");
        assertTrue(adView.performClick());
        assertNull(AdView.getCurrentAd(adView));
        assertEquals(View.VISIBLE, adView.getVisibility());
    }
}
