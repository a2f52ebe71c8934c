/*
 * Stub server endpoints of the theme and icon-pack store (part of the stand-in for the app's
 * servers, see StubServer). Answers from stubs/data/store/: themes.json and iconpacks.json (the
 * entries as the app's ThemeObj beans hold them, plus "lists" and "groups" saying which lists,
 * categories and albums an entry belongs to), categories.json, albums.json, notification.json and
 * iconpack_notification.json; previews and covers are the files of store/previews/ whatever size
 * the path asks for; category covers and APKs are plain files under stubs/data/files/.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Locale;

public class ThemeStoreHandler implements StubServer.Handler {

    @Override
    public StubServer.Reply handle(StubServer.Req req) throws IOException {
        String path = req.path;
        if (path.startsWith("/hitheme/data/")) {
            // feature2.json, hot.json, new.json, paid.json and their _cn variants
            String list = path.substring("/hitheme/data/".length()).replace("_cn", "")
                    .replace(".json", "").replace("feature2", "feature");
            return listOf(req, "store/themes.json", "lists", list);
        }
        if (path.startsWith("/hitheme/category/")) {
            String group = path.substring("/hitheme/category/".length()).replace(".json", "");
            return listOf(req, "store/themes.json", "groups", group);
        }
        if (path.startsWith("/hitheme/preview/") || path.startsWith("/iconpack/cover/")) {
            // .../<size variant>/<name>: every size is served from the one file
            String name = path.substring(path.lastIndexOf('/') + 1);
            return StubServer.Reply.file(req.data("store/previews/" + name));
        }
        if (path.equals("/iconpack/icon_feature.json")) {
            return listOf(req, "store/iconpacks.json", "lists", "feature");
        }
        if (path.equals("/iconpack/icon_hot.json")) {
            return listOf(req, "store/iconpacks.json", "lists", "hot");
        }
        if (path.equals("/launcher/category.php")) {
            return StubServer.Reply.json(answer(array(req, "store/categories.json")));
        }
        if (path.equals("/launcher/themeAlbum.php")) {
            return StubServer.Reply.json(answer(array(req, "store/albums.json")));
        }
        if (path.equals("/launcher/search.php")) {
            return search(req);
        }
        if (path.equals("/launcher/themeRec.php")) {
            return recommend(req);
        }
        if (path.equals("/launcher/get_theme_notification.php")) {
            return StubServer.Reply.json(req.readData("store/notification.json"));
        }
        if (path.equals("/api/get_iconpack_notification.php")) {
            return StubServer.Reply.json(req.readData("store/iconpack_notification.json"));
        }
        if (path.equals("/urlshortener/v1/url")) {
            return shorten(req);
        }
        return StubServer.Reply.status(404, "not found");
    }

    static JsonArray array(StubServer.Req req, String file) throws IOException {
        return JsonParser.parseString(req.readData(file)).getAsJsonArray();
    }

    /** {err:0, len:n, data:[...]} */
    static JsonObject answer(JsonArray data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("err", 0);
        answer.addProperty("len", data.size());
        answer.add("data", data);
        return answer;
    }

    /** The entry as the app's bean has it, without the server's own keys. */
    private static JsonObject bean(JsonObject entry) {
        JsonObject copy = entry.deepCopy();
        copy.remove("lists");
        copy.remove("groups");
        return copy;
    }

    static boolean has(JsonObject entry, String key, String value) {
        if (!entry.has(key)) {
            return false;
        }
        for (JsonElement e : entry.getAsJsonArray(key)) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private StubServer.Reply listOf(StubServer.Req req, String file, String key, String value)
            throws IOException {
        JsonArray data = new JsonArray();
        for (JsonElement e : array(req, file)) {
            if (has(e.getAsJsonObject(), key, value)) {
                data.add(bean(e.getAsJsonObject()));
            }
        }
        return StubServer.Reply.json(answer(data));
    }

    /** q matches the title, package or keywords, ignoring case. */
    private StubServer.Reply search(StubServer.Req req) throws IOException {
        String q = req.param("q") == null ? "" : req.param("q").trim().toLowerCase(Locale.US);
        JsonArray data = new JsonArray();
        if (!q.isEmpty()) {
            for (JsonElement e : array(req, "store/themes.json")) {
                JsonObject entry = e.getAsJsonObject();
                String text = (text(entry, "d") + " " + text(entry, "n") + " " + text(entry, "k"))
                        .toLowerCase(Locale.US);
                if (text.contains(q)) {
                    data.add(bean(entry));
                }
            }
        }
        return StubServer.Reply.json(answer(data));
    }

    /** Themes sharing the tag of the one named, that one left out. */
    private StubServer.Reply recommend(StubServer.Req req) throws IOException {
        String tag = req.param("tag");
        String name = req.param("name");
        JsonArray data = new JsonArray();
        for (JsonElement e : array(req, "store/themes.json")) {
            JsonObject entry = e.getAsJsonObject();
            if (tag != null && tag.equals(text(entry, "tag")) && !text(entry, "n").equals(name)) {
                data.add(bean(entry));
            }
        }
        return StubServer.Reply.json(answer(data));
    }

    /** {kind, id: the short link, longUrl}; the short link is made from the long one. */
    private StubServer.Reply shorten(StubServer.Req req) {
        String longUrl;
        try {
            longUrl = JsonParser.parseString(req.body).getAsJsonObject().get("longUrl").getAsString();
        } catch (RuntimeException e) {
            return StubServer.Reply.status(400, "no longUrl");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "urlshortener#url");
        answer.addProperty("id", req.baseUrl + "/s/" + Integer.toHexString(longUrl.hashCode()));
        answer.addProperty("longUrl", longUrl);
        return StubServer.Reply.json(answer);
    }

    private static String text(JsonObject entry, String key) {
        return entry.has(key) && !entry.get(key).isJsonNull() ? entry.get(key).getAsString() : "";
    }
}
