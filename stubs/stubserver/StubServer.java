/*
 * Stands in for the app's own servers (theme store, wallpapers, weather, DIY widgets, searches, ad
 * bidding, uploads ...), which the code names by URL and which cannot be had here. A small HTTP
 * server on loopback only (127.0.0.1), built on the JDK's com.sun.net.httpserver, answering from
 * its data folder stubs/data. The app reaches it through the one URL setting
 * (unnamed.ServerRedirect): every http(s) URL of the code keeps its path and query and goes to the
 * base set there, so routes below are paths such as "/hitheme/data/hot.json".
 *
 * Start (tests, start command): StubServer s = new StubServer(new File("stubs/data")).start();
 *   ServerRedirect.setBase(context, s.baseUrl()); ... s.stop();
 * From a shell: java -cp <main classes>:<gson jar> stubserver.StubServer [port] [data folder]
 *
 * Adding endpoints (one file per area): write a class in package stubserver implementing
 * StubServer.Handler (Reply handle(Req req): Req gives method, path, params, body and the files of
 * the data folder; Reply.json / Reply.file / Reply.status build the answer), keep its data under
 * stubs/data/<area>/, and add ONE registration line in register() below:
 *   s.route("/some/path.php", new YourHandler());   // exact path
 *   s.route("/some/folder/", new YourHandler());    // every path under the folder
 * The longest matching route wins. A path no route takes is served from stubs/data/files/<path>
 * when that file exists, else from the build's target/stub-files/<path> (the store's APKs, made
 * from stubs/apk), else answered 404.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {

    /** Registrations: each handler file's routes. */
    static void register(StubServer s) {
        ThemeStoreHandler store = new ThemeStoreHandler();
        s.route("/hitheme/data/", store);
        s.route("/hitheme/category/", store);
        s.route("/hitheme/preview/", store);
        s.route("/iconpack/cover/", store);
        s.route("/launcher/category.php", store);
        s.route("/launcher/themeAlbum.php", store);
        s.route("/launcher/search.php", store);
        s.route("/launcher/themeRec.php", store);
        s.route("/iconpack/icon_feature.json", store);
        s.route("/iconpack/icon_hot.json", store);
        s.route("/launcher/get_theme_notification.php", store);
        s.route("/api/get_iconpack_notification.php", store);
        s.route("/urlshortener/v1/url", store);
        s.route("/wp/", new WallpaperHandler());
        s.route("/sspbidder", new AdxHandler());
        s.route("/api/api_hs.php", new PopularSearchHandler());
        s.route("/data/2.5/", new WeatherHandler());
        DiyHandler diy = new DiyHandler();
        s.route("/launcher/getDiyWidgetList.php", diy);
        s.route("/diy/", diy);
        s.route("/diytheme_upload/diyThemeUpload.php", diy);
        s.route("/launcher/diythemeTitle.php", diy);
        s.route("/launcher/getDiyWallpaperList.php", diy);
        s.route("/api/getDiyWallpaperList.php", diy);
        s.route("/launcher_mgr/online_interface/diyAllTheme/allDIyTheme.php", diy);
    }

    /** One endpoint. Runs on a server thread: plain Java only, no Android classes. */
    public interface Handler {
        Reply handle(Req req) throws IOException;
    }

    /** The request as a handler sees it. */
    public static class Req {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final String body;
        public final File dataDir;
        public final String baseUrl;

        Req(String method, String path, Map<String, String> params, String body, File dataDir,
                String baseUrl) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
            this.dataDir = dataDir;
            this.baseUrl = baseUrl;
        }

        /** A query (or form) parameter, null when absent. */
        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        /** A file of the data folder, e.g. data("store/themes.json"). */
        public File data(String relativePath) {
            return new File(dataDir, relativePath);
        }

        public String readData(String relativePath) throws IOException {
            return new String(Files.readAllBytes(data(relativePath).toPath()), StandardCharsets.UTF_8);
        }
    }

    /** The answer. */
    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(String json) {
            return new Reply(200, "application/json; charset=utf-8",
                    json.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(Object bean) {
            return json(new Gson().toJson(bean));
        }

        /** The file's bytes, typed by its extension; 404 when it is missing. */
        public static Reply file(File file) throws IOException {
            if (!file.isFile()) {
                return status(404, "not found: " + file.getName());
            }
            return new Reply(200, typeOf(file.getName()), Files.readAllBytes(file.toPath()));
        }

        public static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8",
                    text.getBytes(StandardCharsets.UTF_8));
        }

        static String typeOf(String name) {
            String n = name.toLowerCase();
            if (n.endsWith(".png")) return "image/png";
            if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
            if (n.endsWith(".webp")) return "image/webp";
            if (n.endsWith(".json")) return "application/json; charset=utf-8";
            if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
            if (n.endsWith(".zip")) return "application/zip";
            return "application/octet-stream";
        }
    }

    /**
     * Files the build makes (scripts/android-build.sh), served as those of data/files are: the
     * store's theme and icon-pack APKs. Relative to the project folder, where tests and the start
     * command run.
     */
    static final File BUILT_FILES = new File("target/stub-files").getAbsoluteFile();

    private final File mDataDir;
    private final Map<String, Handler> mRoutes = new LinkedHashMap<String, Handler>();
    private HttpServer mServer;
    private ExecutorService mExecutor;
    private final AtomicInteger mTaken = new AtomicInteger();
    private final AtomicInteger mAnswered = new AtomicInteger();

    public StubServer(File dataDir) {
        mDataDir = dataDir.getAbsoluteFile();
        register(this);
    }

    public void route(String path, Handler handler) {
        mRoutes.put(path, handler);
    }

    /** Binds 127.0.0.1 on a free port. */
    public StubServer start() throws IOException {
        return start(0);
    }

    public StubServer start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newFixedThreadPool(4);
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                mTaken.incrementAndGet();
                try {
                    serve(exchange);
                } finally {
                    mAnswered.incrementAndGet();
                }
            }
        });
        mServer.start();
        return this;
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** e.g. "http://127.0.0.1:41234", the value for the app's URL setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Requests taken so far; the start command waits until all of them are answered. */
    public int taken() {
        return mTaken.get();
    }

    public int answered() {
        return mAnswered.get();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getRawPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseQuery(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(body, params);
            }
            Req req = new Req(exchange.getRequestMethod(), URLDecoder.decode(path, "UTF-8"), params,
                    body, mDataDir, baseUrl());
            Handler handler = find(req.path);
            if (handler != null) {
                reply = handler.handle(req);
            } else {
                File files = new File(mDataDir, "files");
                File file = new File(files, req.path);
                if (!file.isFile()) {
                    files = BUILT_FILES;
                    file = new File(files, req.path);
                }
                boolean inside = file.getCanonicalPath().startsWith(files.getCanonicalPath());
                reply = inside ? Reply.file(file) : Reply.status(404, "not found");
            }
        } catch (Exception e) {
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Handler find(String path) {
        Handler best = null;
        int bestLength = -1;
        for (Map.Entry<String, Handler> route : mRoutes.entrySet()) {
            String key = route.getKey();
            boolean match = key.endsWith("/") ? path.startsWith(key) : path.equals(key);
            if (match && key.length() > bestLength) {
                best = route.getValue();
                bestLength = key.length();
            }
        }
        return best;
    }

    private static void parseQuery(String query, Map<String, String> into)
            throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        StubServer server = new StubServer(data).start(port);
        System.out.println("stub server on " + server.baseUrl() + " serving " + data);
    }
}
