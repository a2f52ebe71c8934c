/*
 * Stub server endpoint of the ADX ad exchange's bidder (part of the stand-in for the app's
 * servers, see StubServer): GET /sspbidder?cid=<slot>&ss=1&xrw=<package>. The bids it can make
 * are the entries of stubs/data/adx/bids.json, one bid response per slot id; that file holds none,
 * so every request is answered "no bid" (HTTP 204, no body). A request without cid is refused
 * (400).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

public class AdxHandler implements StubServer.Handler {

    @Override
    public StubServer.Reply handle(StubServer.Req req) throws IOException {
        String cid = req.param("cid");
        if (cid == null || cid.isEmpty()) {
            return StubServer.Reply.status(400, "no cid");
        }
        JsonObject bids = JsonParser.parseString(req.readData("adx/bids.json")).getAsJsonObject();
        JsonElement bid = bids.get(cid);
        if (bid == null) {
            return new StubServer.Reply(204, "text/plain; charset=utf-8", new byte[0]);
        }
        return StubServer.Reply.json(bid.toString());
    }
}
