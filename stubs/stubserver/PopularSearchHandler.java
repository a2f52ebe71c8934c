/*
 * Stub server endpoint of the popular-searches API (part of the stand-in for the app's servers,
 * see StubServer): GET /api/api_hs.php?key=..&page=<n>&size=<m> answers {"state":1,"list":[...]}
 * with the m search words of page n (counted from 0) of stubs/data/search/popular.json; a page
 * past the end has fewer words or none. A size below 1 is refused (400).
 */
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PopularSearchHandler implements StubServer.Handler {

    @Override
    public StubServer.Reply handle(StubServer.Req req) throws IOException {
        int page = Math.max(0, req.intParam("page", 0));
        int size = req.intParam("size", 0);
        if (size < 1) {
            return StubServer.Reply.status(400, "bad size");
        }
        List<String> words = Arrays.asList(new Gson().fromJson(req.readData("search/popular.json"), String[].class));
        long from = Math.min((long) page * size, words.size());
        long to = Math.min(from + size, words.size());
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("state", 1);
        answer.put("list", words.subList((int) from, (int) to));
        return StubServer.Reply.json(answer);
    }
}
