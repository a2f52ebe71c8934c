/*
 * Stub server endpoints of the wallpaper store (part of the stand-in for the app's servers, see
 * StubServer). Answers from stubs/data/wallpaper/: categories.json, albums.json and
 * wallpapers.json (each wallpaper with "groups" naming its categories and albums), paged by the
 * "page" parameter (from 0, PAGE_SIZE a page; no page parameter gives the whole list). Images are
 * the files of stubs/data/wallpaper/images/, whatever width the path asks for.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

public class WallpaperHandler implements StubServer.Handler {

    static final int PAGE_SIZE = 9;

    @Override
    public StubServer.Reply handle(StubServer.Req req) throws IOException {
        String path = req.path;
        if (path.equals("/wp/wp_category.php")) {
            return StubServer.Reply.json(ThemeStoreHandler.answer(
                    page(req, ThemeStoreHandler.array(req, "wallpaper/categories.json"))));
        }
        if (path.equals("/wp/wp_album.php")) {
            return StubServer.Reply.json(ThemeStoreHandler.answer(
                    page(req, ThemeStoreHandler.array(req, "wallpaper/albums.json"))));
        }
        if (path.equals("/wp/getNewList.php")) {
            return StubServer.Reply.json(ThemeStoreHandler.answer(page(req, wallpapers(req, null))));
        }
        if (path.equals("/wp/wp_list.php")) {
            return StubServer.Reply.json(ThemeStoreHandler.answer(
                    page(req, wallpapers(req, req.param("c")))));
        }
        if (path.startsWith("/wp/w")) {
            // /wp/w<width>/<first two letters>/<name>
            String name = path.substring(path.lastIndexOf('/') + 1);
            return StubServer.Reply.file(req.data("wallpaper/images/" + name));
        }
        return StubServer.Reply.status(404, "not found");
    }

    /** {img, owner} of every wallpaper, or of those in the group. */
    private static JsonArray wallpapers(StubServer.Req req, String group) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : ThemeStoreHandler.array(req, "wallpaper/wallpapers.json")) {
            JsonObject entry = e.getAsJsonObject();
            if (group == null || ThemeStoreHandler.has(entry, "groups", group)) {
                JsonObject item = new JsonObject();
                item.add("img", entry.get("img"));
                item.add("owner", entry.get("owner"));
                out.add(item);
            }
        }
        return out;
    }

    private static JsonArray page(StubServer.Req req, JsonArray all) {
        if (req.param("page") == null) {
            return all;
        }
        int page = req.intParam("page", 0);
        JsonArray out = new JsonArray();
        for (int i = page * PAGE_SIZE; i >= 0 && i < all.size() && i < (page + 1) * PAGE_SIZE; i++) {
            out.add(all.get(i));
        }
        return out;
    }
}
