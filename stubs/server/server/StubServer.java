/*
 * Stand-in for the app's own server and for the YouTube Data API v3 (neither can be had here).
 * It answers from catalogue.json, computing each reply from the request:
 *   GET  /categories, /channels          the app's config and channel lists, paths made absolute
 *   POST /feedbacks                      stores the form field "message"
 *   GET  /youtube/v3/search, playlistItems, videos, channels, playlists   (key checked)
 *   GET  /vi/{videoId}/..., /img/...     a JPEG picture drawn for the path
 * Every request line is kept in requests(), every feedback in feedbacks().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

    private static StubServer running;

    public JSONObject data;
    private int port;
    private HttpServer http;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> feedbacks = Collections.synchronizedList(new ArrayList<String>());

    /**
     * The one server of this JVM, started on a free port with fresh data. The app reads its
     * addresses from system properties when AppMenu loads, so they are set here first.
     */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer(0);
            System.setProperty("catalogue.server", running.base());
            System.setProperty("youtube.api", running.base() + "youtube/v3/");
            System.setProperty("youtube.images", running.base());
        }
        running.reset();
        running.resume();
        return running;
    }

    StubServer(int port) throws IOException {
        this.port = port;
        resume();
        this.port = http.getAddress().getPort();
    }

    public String base() {
        return "http://localhost:" + port + "/";
    }

    /** Reloads catalogue.json and forgets the requests and feedbacks seen. */
    public void reset() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/catalogue.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        requests.clear();
        feedbacks.clear();
    }

    /** Stops answering, so that connections are refused, until resume. */
    public void pause() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public void resume() throws IOException {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            http.createContext("/", this::handle);
            http.start();
        }
    }

    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public List<String> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/vi/") || path.startsWith("/img/")) {
                send(exchange, 200, "image/jpeg", picture(path));
            } else if (path.equals("/categories")) {
                sendJson(exchange, 200, config());
            } else if (path.equals("/channels")) {
                sendJson(exchange, 200, channels());
            } else if (path.equals("/feedbacks") && exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                sendJson(exchange, 200, feedback(parse(body).get("message")));
            } else if (path.startsWith("/youtube/v3/")) {
                // A missing or wrong key gets the same 400 body the Data API gives for a bad key.
                // The real API also refuses requests without part, which is not checked here.
                if (!data.getString("key").equals(query.get("key"))) {
                    sendJson(exchange, 400, apiError(400, "API key not valid. Please pass a valid API key.", "badRequest"));
                } else {
                    JSONObject reply = youtube(path.substring("/youtube/v3/".length()), query);
                    if (reply == null) {
                        sendJson(exchange, 404, apiError(404, "Not Found", "notFound"));
                    } else {
                        sendJson(exchange, 200, reply);
                    }
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    JSONObject config() throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("checkupdate", data.getJSONArray("checkupdate"));
        JSONArray apis = new JSONArray();
        apis.put(new JSONObject().put("api", data.getString("key")));
        reply.put("apis", apis);
        for (String name : new String[]{"ads", "categorys", "subcategorys", "contacts", "banners"}) {
            if (data.has(name)) {
                reply.put(name, absolute(data.getJSONArray(name)));
            }
        }
        return reply;
    }

    JSONObject channels() throws JSONException {
        JSONObject reply = new JSONObject();
        for (String name : new String[]{"channels", "images", "pdfs"}) {
            reply.put(name, absolute(data.getJSONArray(name)));
        }
        return reply;
    }

    JSONObject feedback(String message) throws JSONException {
        int check = 0;
        if (message != null && !message.trim().isEmpty()) {
            feedbacks.add(message);
            check = 1;
        }
        JSONArray list = new JSONArray();
        list.put(new JSONObject().put("check", check));
        return new JSONObject().put("feedbacks", list);
    }

    /** Copies rows, turning each value that starts with "/" into a URL on this server. */
    JSONArray absolute(JSONArray rows) throws JSONException {
        JSONArray copy = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = row.get(key);
                if (value instanceof String && ((String) value).startsWith("/")) {
                    row.put(key, base() + ((String) value).substring(1));
                }
            }
            copy.put(row);
        }
        return copy;
    }

    JSONObject youtube(String resource, Map<String, String> query) throws JSONException {
        JSONObject youtube = data.getJSONObject("youtube");
        JSONArray videos = youtube.getJSONArray("videos");
        List<JSONObject> matches = new ArrayList<>();
        switch (resource) {
            case "search": {
                // Only channelId filters. q, type and the real API's other search filters are
                // ignored, so every video of the channel matches.
                String channel = query.get("channelId");
                for (int i = 0; i < videos.length(); i++) {
                    JSONObject video = videos.getJSONObject(i);
                    if (video.getString("channel").equals(channel)) {
                        matches.add(searchResult(video));
                    }
                }
                // Without order=date the catalogue order is kept, where the real API defaults to
                // relevance.
                if ("date".equals(query.get("order"))) {
                    matches.sort((a, b) -> published(b).compareTo(published(a)));
                }
                return page(matches, query);
            }
            case "playlistItems": {
                String playlist = query.get("playlistId");
                for (int i = 0; i < videos.length(); i++) {
                    JSONObject video = videos.getJSONObject(i);
                    JSONArray playlists = video.optJSONArray("playlists");
                    if (playlists != null && playlists.join(",").contains("\"" + playlist + "\"")) {
                        matches.add(playlistItem(video, playlist));
                    }
                }
                return page(matches, query);
            }
            case "videos":
                for (String id : ids(query)) {
                    JSONObject video = find(videos, id);
                    if (video != null) {
                        // Only the title and channelId are given in the snippet; the real API's
                        // video snippet also has a description, publishedAt and more.
                        matches.add(new JSONObject().put("kind", "youtube#video").put("id", id)
                                .put("snippet", snippet(video.getString("title"), "video", id)
                                        .put("channelId", video.getString("channel"))));
                    }
                }
                return list(matches);
            case "channels":
            case "playlists":
                JSONArray owners = youtube.getJSONArray(resource);
                for (String id : ids(query)) {
                    JSONObject owner = find(owners, id);
                    if (owner != null) {
                        matches.add(new JSONObject().put("kind", "youtube#" + resource.substring(0, resource.length() - 1))
                                .put("id", id).put("snippet", snippet(owner.getString("title"), "image", id)));
                    }
                }
                return list(matches);
            default:
                return null;
        }
    }

    private JSONObject searchResult(JSONObject video) throws JSONException {
        String id = video.getString("id");
        return new JSONObject().put("kind", "youtube#searchResult")
                .put("id", new JSONObject().put("kind", "youtube#video").put("videoId", id))
                .put("snippet", snippet(video.getString("title"), "video", id)
                        .put("channelId", video.getString("channel"))
                        .put("publishedAt", video.getString("published")));
    }

    private JSONObject playlistItem(JSONObject video, String playlist) throws JSONException {
        String id = video.getString("id");
        return new JSONObject().put("kind", "youtube#playlistItem")
                .put("snippet", snippet(video.getString("title"), "video", id).put("playlistId", playlist)
                        .put("resourceId", new JSONObject().put("kind", "youtube#video").put("videoId", id)));
    }

    /** A snippet with its title and a "high" thumbnail on this server. */
    private JSONObject snippet(String title, String kind, String id) throws JSONException {
        String url = kind.equals("video") ? base() + "vi/" + id + "/hqdefault.jpg" : base() + "img/" + id + ".jpg";
        return new JSONObject().put("title", title)
                .put("thumbnails", new JSONObject().put("high", new JSONObject().put("url", url)));
    }

    private static String published(JSONObject searchResult) {
        return searchResult.optJSONObject("snippet").optString("publishedAt");
    }

    /** One page of maxResults items (5 when not given) from the offset that pageToken names. */
    private JSONObject page(List<JSONObject> items, Map<String, String> query) throws JSONException {
        // The default of 5 is the real API's, but any value is taken here, where the real API
        // accepts only 0 to 50.
        int max = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 5;
        int from = 0;
        String token = query.get("pageToken");
        if (token != null) {
            // Tokens here are readable: "P" plus an offset, where the real API's are opaque. For
            // example, with 12 items and max 5, "P5" gives items 5 to 9 and nextPageToken "P10".
            // "P10" then gives items 10 and 11, with no next token.
            from = Integer.parseInt(token.substring(1));
        }
        int to = Math.min(items.size(), from + max);
        JSONObject reply = list(items.subList(Math.min(from, to), to));
        if (to < items.size()) {
            reply.put("nextPageToken", "P" + to);
        }
        // totalResults is exact here; the real API gives only an estimate.
        reply.put("pageInfo", new JSONObject().put("totalResults", items.size()).put("resultsPerPage", max));
        return reply;
    }

    private static JSONObject list(List<JSONObject> items) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            array.put(item);
        }
        return new JSONObject().put("items", array);
    }

    private static List<String> ids(Map<String, String> query) {
        String ids = query.get("id");
        return ids == null ? new ArrayList<String>() : Arrays.asList(ids.split(","));
    }

    private static JSONObject find(JSONArray rows, String id) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("id").equals(id)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject apiError(int code, String message, String reason) throws JSONException {
        JSONArray errors = new JSONArray();
        errors.put(new JSONObject().put("message", message).put("domain", "global").put("reason", reason));
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message).put("errors", errors));
    }

    /** A 120x90 picture in a colour taken from the path, so that different pictures differ. */
    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        // Every picture is one flat colour, unlike real thumbnails. The hue is the low 8 bits of
        // the path's hash over 255, so pictures for different paths mostly differ.
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
