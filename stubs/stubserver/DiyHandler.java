/*
 * Stub server endpoints of the DIY widgets and themes (part of the stand-in for the app's servers,
 * see StubServer). Answers from stubs/data/diy/: widgets.json lists the widget packages
 * (widgets/<name>.zip, holding <name>/widget.xml and its images, with the preview
 * widgets/<name>.png), served a page at a time as the widget gallery reads them.
 * diythemeTitle.php lists the picture categories (categories.json, {title, tag});
 * getDiyWallpaperList.php the pictures (the wallpaper store's wallpapers.json, those of the "tag"
 * category when one is asked), a page at a time. allDIyTheme.php lists the DIY themes of
 * themes.json (those of the "type" list when one is asked, e.g. "featured"), each a zip of its
 * theme folder with previews under themes/.
 * diyThemeUpload.php takes a shared DIY theme (a multipart form: theme, preview, wallpaper and the
 * files theme_zip, theme_preview, theme_wallpaper) and keeps the form's part names and file names
 * of each upload in UPLOADS, newest last.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiyHandler implements StubServer.Handler {

    static final int PAGE_SIZE = 12;

    /** Each upload as "part=value-or-file-name" lines. */
    public static final List<String> UPLOADS = Collections.synchronizedList(new ArrayList<String>());

    private static final Pattern PART = Pattern.compile(
            "Content-Disposition: form-data; name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?\r?\n(?:[^\r\n]+\r?\n)*\r?\n([^\r\n]*)");

    @Override
    public StubServer.Reply handle(StubServer.Req req) throws IOException {
        String path = req.path;
        if (path.equals("/launcher/getDiyWidgetList.php")) {
            return StubServer.Reply.json(widgetPage(req));
        }
        if (path.endsWith("/diythemeTitle.php")) {
            JsonObject out = new JsonObject();
            out.add("data", JsonParser.parseString(req.readData("diy/categories.json")));
            return StubServer.Reply.json(out);
        }
        if (path.endsWith("/getDiyWallpaperList.php")) {
            return StubServer.Reply.json(picturePage(req));
        }
        if (path.endsWith("/allDIyTheme.php")) {
            return StubServer.Reply.json(themePage(req));
        }
        if (path.equals("/diytheme_upload/diyThemeUpload.php")) {
            StringBuilder parts = new StringBuilder();
            Matcher m = PART.matcher(req.body);
            while (m.find()) {
                parts.append(m.group(1)).append('=').append(m.group(2) != null ? m.group(2) : m.group(3)).append('\n');
            }
            UPLOADS.add(parts.toString());
            return StubServer.Reply.json("{\"status\":1}");
        }
        if (path.startsWith("/diy/widgets/")) {
            return StubServer.Reply.file(req.data("diy/widgets/" + path.substring("/diy/widgets/".length())));
        }
        if (path.startsWith("/diy/themes/")) {
            return StubServer.Reply.file(req.data("diy/themes/" + path.substring("/diy/themes/".length())));
        }
        return StubServer.Reply.status(404, "not found");
    }

    /** {total_page, now_page, data: [{w, h, thb, link, md5}]} of the asked page (from 0). */
    private static JsonObject widgetPage(StubServer.Req req) throws IOException {
        JsonObject out = page(req, ThemeStoreHandler.array(req, "diy/widgets.json"));
        JsonArray data = new JsonArray();
        for (JsonElement e : out.getAsJsonArray("data")) {
            JsonObject widget = e.getAsJsonObject();
            String name = widget.get("name").getAsString();
            JsonObject item = new JsonObject();
            item.add("w", widget.get("w"));
            item.add("h", widget.get("h"));
            item.addProperty("thb", req.baseUrl + "/diy/widgets/" + name + ".png");
            item.addProperty("link", req.baseUrl + "/diy/widgets/" + name + ".zip");
            item.addProperty("md5", md5(Files.readAllBytes(req.data("diy/widgets/" + name + ".zip").toPath())));
            data.add(item);
        }
        out.add("data", data);
        return out;
    }

    /** {total_page, now_page, data: [{img}]} of the asked page (from 0) of the tag's pictures. */
    private static JsonObject picturePage(StubServer.Req req) throws IOException {
        String tag = req.param("tag");
        JsonArray all = new JsonArray();
        for (JsonElement e : ThemeStoreHandler.array(req, "wallpaper/wallpapers.json")) {
            JsonObject wallpaper = e.getAsJsonObject();
            if (tag == null || ThemeStoreHandler.has(wallpaper, "groups", tag)) {
                JsonObject item = new JsonObject();
                item.add("img", wallpaper.get("img"));
                all.add(item);
            }
        }
        return page(req, all);
    }

    /** {total_page, now_page, data: [{theme, themeurl, thb, md5, previews}]} of the type's themes. */
    private static JsonObject themePage(StubServer.Req req) throws IOException {
        String type = req.param("type");
        JsonArray all = new JsonArray();
        for (JsonElement e : ThemeStoreHandler.array(req, "diy/themes.json")) {
            JsonObject theme = e.getAsJsonObject();
            if (type != null && !ThemeStoreHandler.has(theme, "lists", type)) {
                continue;
            }
            String name = theme.get("theme").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("theme", name);
            item.addProperty("themeurl", req.baseUrl + "/diy/themes/" + name + ".zip");
            item.addProperty("md5", md5(Files.readAllBytes(req.data("diy/themes/" + name + ".zip").toPath())));
            JsonArray previews = new JsonArray();
            for (JsonElement preview : theme.getAsJsonArray("previews")) {
                previews.add(req.baseUrl + "/diy/themes/" + preview.getAsString());
            }
            item.addProperty("thb", previews.get(0).getAsString());
            item.add("previews", previews);
            all.add(item);
        }
        return page(req, all);
    }

    private static JsonObject page(StubServer.Req req, JsonArray all) {
        int page = req.intParam("page", 0);
        JsonArray data = new JsonArray();
        for (int i = page * PAGE_SIZE; i >= 0 && i < all.size() && i < (page + 1) * PAGE_SIZE; i++) {
            data.add(all.get(i));
        }
        JsonObject out = new JsonObject();
        out.addProperty("total_page", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        out.addProperty("now_page", page);
        out.add("data", data);
        return out;
    }

    static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
