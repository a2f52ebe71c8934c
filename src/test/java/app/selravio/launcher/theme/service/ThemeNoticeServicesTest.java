package app.selravio.launcher.theme.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import app.selravio.launcher.theme.StoreTests;
import app.selravio.launcher.theme.apk.RedDot;
import app.selravio.launcher.theme.ui.ThemeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.StubServer;
import unnamed.ServerRedirect;

/**
 * ThemeService and IconPackService (started by the alarm receiver): red-dot counts of new themes
 * from the server, and at most once in 6 hours the notification request whose answer is
 * broadcast for the new-theme notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeNoticeServicesTest {

    private static final String NEW_ACTION = "app.selravio.launcher.action.theme.featured.NEW";
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the store's data with one hot theme dated today (GMT+8), so it counts as new
        Path data = Files.createTempDirectory("store");
        copy(new File("stubs/data").toPath(), data);
        Path themes = data.resolve("store/themes.json");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String json = new String(Files.readAllBytes(themes), StandardCharsets.UTF_8)
                .replace("\"2024-03-12\"", "\"" + day.format(new Date()) + "\"");
        Files.write(themes, json.getBytes(StandardCharsets.UTF_8));
        server = new StubServer(data.toFile()).start();
        ServerRedirect.install(app);
        ServerRedirect.setBase(app, server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void copy(Path from, Path to) throws Exception {
        try (java.util.stream.Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target);
                }
            }
        }
    }

    private int notices() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (NEW_ACTION.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void themeServiceCountsNewThemesAndSendsTheNoticeOncePerSixHours() throws Exception {
        // the alarm's broadcast starts the service with the red-dot request
        app.sendBroadcast(new Intent("app.selravio.launcher.ACTION_AUTO_REQUEST")
                .setPackage(app.getPackageName()));
        Intent start = StoreTests.waitForService(app, ThemeService.class);
        Robolectric.buildService(ThemeService.class, start).create().startCommand(0, 1);

        StoreTests.waitUntil("notice", () -> notices() == 1);
        // the theme dated today is in the hot list (101), so that count is 1
        assertEquals(1, RedDot.getIns().getFeatureHotDotsNum());
        Intent notice = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (NEW_ACTION.equals(intent.getAction())) {
                notice = intent;
            }
        }
        assertEquals("New themes", notice.getStringExtra("title"));
        assertEquals("Fresh themes are in the store", notice.getStringExtra("message"));
        assertEquals(1, notice.getIntExtra("requestCode", 0));

        // the manifest's receiver of that broadcast posts the notification, which opens the store
        android.app.NotificationManager nm = (android.app.NotificationManager)
                app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        StoreTests.waitUntil("notification", () -> shadowOf(nm).getNotification(1) != null);
        android.app.Notification posted = shadowOf(nm).getNotification(1);
        assertEquals("New themes", shadowOf(posted).getContentTitle().toString());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ThemeActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(ThemeActivity.FROM_NOTIFICATION, opens.getStringExtra(ThemeActivity.FROM));
        // (the new theme is in the new list too, which the notification prefers)
        assertEquals(ThemeActivity.TO_THEME_NEW, opens.getIntExtra(ThemeActivity.TO, 0));

        // within 6 hours of that notice, another run asks for no message
        final ThemeService again = Robolectric.buildService(ThemeService.class, start).create()
                .startCommand(0, 2).get();
        StoreTests.waitUntil("second run done", () -> shadowOf(again).isStoppedBySelf());
        assertEquals(1, notices());
    }

    @Test
    public void iconPackServiceSendsItsOwnNotice() throws Exception {
        // the alarm's icon-pack broadcast starts it
        app.sendBroadcast(new Intent("app.selravio.launcher.ACTION_AUTO_REQUEST_ICONPACK")
                .setPackage(app.getPackageName()));
        Robolectric.buildService(IconPackService.class, StoreTests.waitForService(app, IconPackService.class))
                .create().startCommand(0, 1);
        StoreTests.waitUntil("icon pack notice", () -> notices() == 1);
        Intent notice = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("New icon packs", notice.getStringExtra("title"));
        assertEquals(2, notice.getIntExtra("requestCode", 0));
    }
}
