/*
 * Stub server endpoints of the weather service (part of the stand-in for the app's servers, see
 * StubServer), in the OpenWeatherMap-shaped JSON the weather library stand-in reads. Answers from
 * stubs/data/weather/cities.json (each city with its id, name, country, position, current reading
 * and daily readings in degrees Celsius):
 *   GET /data/2.5/weather?id=<city>&units=..         current weather
 *   GET /data/2.5/forecast/daily?id=<city>&cnt=<n>   the first n days (today first)
 *   GET /data/2.5/find?q=<name>&cnt=<n>              cities whose name starts with the text
 *   GET /data/2.5/find?lat=..&lon=..&cnt=<n>         cities within 100 km, nearest first
 * units=imperial gives degrees Fahrenheit, metric Celsius, none Kelvin. An unknown city id is
 * answered 404 {"cod":"404","message":"city not found"}, a request without id or text 400.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class WeatherHandler implements StubServer.Handler {

    private static final double NEAR_KM = 100;

    @Override
    public StubServer.Reply handle(StubServer.Req req) throws IOException {
        JsonArray cities = JsonParser.parseString(req.readData("weather/cities.json"))
                .getAsJsonObject().getAsJsonArray("cities");
        String units = req.param("units");
        String path = req.path.substring("/data/2.5/".length());
        if (path.equals("find")) {
            return find(req, cities);
        }
        if (!path.equals("weather") && !path.equals("forecast/daily")) {
            return error(404, "not found");
        }
        String id = req.param("id");
        if (id == null || id.isEmpty()) {
            return error(400, "no city id");
        }
        JsonObject city = null;
        for (JsonElement e : cities) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                city = e.getAsJsonObject();
            }
        }
        if (city == null) {
            return error(404, "city not found");
        }
        if (path.equals("weather")) {
            JsonObject now = city.getAsJsonObject("now");
            JsonObject answer = cityJson(city);
            // The main block holds temp alone, whereas the public OpenWeatherMap current-weather
            // answer also carries fields such as humidity and pressure, plus wind and clouds
            // blocks.
            answer.add("weather", condition(now.get("code").getAsInt()));
            JsonObject main = new JsonObject();
            main.addProperty("temp", temp(now.get("temp").getAsDouble(), units));
            answer.add("main", main);
            answer.addProperty("cod", 200);
            return StubServer.Reply.json(answer.toString());
        }
        JsonArray days = city.getAsJsonArray("days");
        int count = Math.min(Math.max(1, req.intParam("cnt", 7)), days.size());
        long today = System.currentTimeMillis() / 1000 / 86400 * 86400;
        JsonArray list = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject day = days.get(i).getAsJsonObject();
            double min = day.get("min").getAsDouble();
            double max = day.get("max").getAsDouble();
            JsonObject temp = new JsonObject();
            // The day value here is the midpoint of min and max; the public daily forecast gives
            // separate day, night, eve and morn temperatures, along with humidity and pressure.
            temp.addProperty("day", temp((min + max) / 2, units));
            temp.addProperty("min", temp(min, units));
            temp.addProperty("max", temp(max, units));
            JsonObject item = new JsonObject();
            item.addProperty("dt", today + i * 86400L + 43200);
            item.add("temp", temp);
            item.add("weather", condition(day.get("code").getAsInt()));
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("city", cityJson(city));
        answer.addProperty("cod", "200");
        answer.addProperty("cnt", count);
        answer.add("list", list);
        return StubServer.Reply.json(answer.toString());
    }

    private static StubServer.Reply find(StubServer.Req req, JsonArray cities) {
        int count = Math.max(1, req.intParam("cnt", 10));
        List<JsonObject> found = new ArrayList<JsonObject>();
        String q = req.param("q");
        if (q != null && !q.trim().isEmpty()) {
            String text = q.trim().toLowerCase(Locale.ROOT);
            for (JsonElement e : cities) {
                if (e.getAsJsonObject().get("name").getAsString().toLowerCase(Locale.ROOT).startsWith(text)) {
                    found.add(e.getAsJsonObject());
                }
            }
        } else if (req.param("lat") != null && req.param("lon") != null) {
            final double lat;
            final double lon;
            try {
                lat = Double.parseDouble(req.param("lat"));
                lon = Double.parseDouble(req.param("lon"));
            } catch (NumberFormatException e) {
                return error(400, "bad position");
            }
            for (JsonElement e : cities) {
                if (km(lat, lon, e.getAsJsonObject()) <= NEAR_KM) {
                    found.add(e.getAsJsonObject());
                }
            }
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Double.compare(km(lat, lon, a), km(lat, lon, b));
                }
            });
        } else {
            return error(400, "no city name or position");
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < found.size() && i < count; i++) {
            list.add(cityJson(found.get(i)));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("message", "accurate");
        answer.addProperty("cod", "200");
        answer.addProperty("count", list.size());
        answer.add("list", list);
        return StubServer.Reply.json(answer.toString());
    }

    /** {id, name, coord, sys:{country}} */
    private static JsonObject cityJson(JsonObject city) {
        JsonObject out = new JsonObject();
        out.addProperty("id", Long.parseLong(city.get("id").getAsString()));
        out.addProperty("name", city.get("name").getAsString());
        JsonObject coord = new JsonObject();
        coord.addProperty("lat", city.get("lat").getAsDouble());
        coord.addProperty("lon", city.get("lon").getAsDouble());
        out.add("coord", coord);
        JsonObject sys = new JsonObject();
        sys.addProperty("country", city.get("country").getAsString());
        out.add("sys", sys);
        return out;
    }

    /** [{id, main, description}] for a condition code (200-804). */
    private static JsonArray condition(int code) {
        String main;
        if (code >= 200 && code < 300) {
            main = "Thunderstorm";
        } else if (code >= 300 && code < 400) {
            main = "Drizzle";
        } else if (code >= 500 && code < 600) {
            main = "Rain";
        } else if (code >= 600 && code < 700) {
            main = "Snow";
        } else if (code == 701) {
            main = "Mist";
        } else if (code == 741) {
            main = "Fog";
        } else if (code >= 700 && code < 800) {
            main = "Haze";
        } else if (code == 800) {
            main = "Clear";
        } else {
            main = "Clouds";
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", code);
        c.addProperty("main", main);
        // The description is just main in lower case, and no icon is set; the public service gives
        // finer descriptions such as light rain or overcast clouds, each with an icon code.
        c.addProperty("description", main.toLowerCase(Locale.ROOT));
        JsonArray a = new JsonArray();
        a.add(c);
        return a;
    }

    private static double temp(double celsius, String units) {
        double t;
        if ("imperial".equals(units)) {
            t = celsius * 9 / 5 + 32;
        } else if ("metric".equals(units)) {
            t = celsius;
        } else {
            t = celsius + 273.15;
        }
        return Math.round(t * 100) / 100.0;
    }

    private static StubServer.Reply error(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("cod", String.valueOf(status));
        answer.addProperty("message", message);
        byte[] body = answer.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return new StubServer.Reply(status, "application/json; charset=utf-8", body);
    }

    /** Great-circle distance in km between a position and a city. */
    private static double km(double lat, double lon, JsonObject city) {
        double la1 = Math.toRadians(lat);
        double la2 = Math.toRadians(city.get("lat").getAsDouble());
        double dLa = la2 - la1;
        double dLo = Math.toRadians(city.get("lon").getAsDouble() - lon);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2)
                + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
