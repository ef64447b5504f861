/*
 * Stand-in for the podcast server, which cannot be had here: a small replacement written from the
 * app's callers, run in-process on 127.0.0.1. It answers the app's form POST (api = the name an
 * api/ class sends, param = the Base64 of the request message) with the Base64 of the response
 * message, computed from the catalog in stubs/catalog.json, and serves by plain GET each podcast's
 * RSS feed, artwork, episode audio and the app's data file (stubs/podcast_item.bin).
 */
package com.elremex.podcast.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elremex.podcast.data.PodcastProtos;
import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class PodcastServer {
    public static final String API_PATH = "/podcast-server/Podcast";
    private static final long DAY = 86400000L;

    private final HttpServer http;
    private final Map<Long, JSONObject> podcasts = new LinkedHashMap<>();
    private final Map<Long, List<Long>> episodeTimes = new ConcurrentHashMap<>();
    private final Map<Long, Long> feedModified = new ConcurrentHashMap<>();
    private final Map<String, Integer> searchCounts = new ConcurrentHashMap<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final int dataVersion;
    private final byte[] dataFile;

    /** Reads the catalog and the data file from the stubs folder and listens on a free loopback port. */
    public PodcastServer(File stubsDir) throws IOException {
        JSONObject catalog = JSON.parseObject(new String(Files.readAllBytes(new File(stubsDir, "catalog.json").toPath()), StandardCharsets.UTF_8));
        dataVersion = catalog.getIntValue("dataVersion");
        dataFile = Files.readAllBytes(new File(stubsDir, "podcast_item.bin").toPath());
        long now = System.currentTimeMillis();
        for (Object o : catalog.getJSONArray("podcasts")) {
            JSONObject p = (JSONObject) o;
            long id = p.getLongValue("trackId");
            podcasts.put(id, p);
            List<Long> times = new CopyOnWriteArrayList<>();
            int count = p.getIntValue("episodes");
            for (int i = count; i >= 1; i--) times.add(now - i * DAY - id % 97 * 60000L);
            episodeTimes.put(id, times);
            feedModified.put(id, times.get(times.size() - 1));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static PodcastServer start() throws IOException {
        return new PodcastServer(new File(System.getProperty("stubs.dir", "stubs")));
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The address the app's server setting takes. */
    public String apiAddress() {
        return baseUrl() + API_PATH;
    }

    /** The api names received, in order. */
    public List<String> received() {
        return received;
    }

    public JSONObject podcast(long id) {
        return podcasts.get(id);
    }

    /** A new episode appears at the top of the podcast's feed, published now. */
    public void publishEpisode(long id) {
        long now = System.currentTimeMillis();
        episodeTimes.get(id).add(now);
        feedModified.put(id, now);
    }

    public String episodeUrl(long id, int number) {
        return baseUrl() + "/audio/" + id + "/" + number + ".mp3";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod()) && path.equals(API_PATH)) {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String api = form.get("api");
                received.add(api);
                MessageLite response = answer(api, Base64.getDecoder().decode(form.get("param")));
                if (response == null) {
                    send(ex, 400, "text/plain", ("unknown api " + api).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/plain", Base64.getEncoder().encode(response.toByteArray()));
                }
            } else if (path.equals("/podcast-server/podcast_item.bin")) {
                send(ex, 200, "application/octet-stream", dataFile);
            } else if (path.startsWith("/feed/")) {
                feed(ex, Long.parseLong(path.substring(6, path.indexOf('.'))));
            } else if (path.startsWith("/art/")) {
                send(ex, 200, "image/png", artwork(Long.parseLong(path.substring(5, path.indexOf('.')))));
            } else if (path.startsWith("/audio/")) {
                sendAudio(ex, audio(path));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private MessageLite answer(String api, byte[] param) throws Exception {
        switch (api) {
            case "queryitemapi": {
                PodcastProtos.QueryItemResponse.Builder b = PodcastProtos.QueryItemResponse.newBuilder();
                for (PodcastProtos.ListLong ids : PodcastProtos.QueryItemRequest.parseFrom(param).getItemIdList()) {
                    JSONArray list = new JSONArray();
                    for (Long id : ids.getValuesList()) if (podcasts.containsKey(id)) list.add(view(id));
                    b.addResult(list.toJSONString());
                }
                return b.build();
            }
            case "querycategoryapi": {
                PodcastProtos.QueryCategoryRequest r = PodcastProtos.QueryCategoryRequest.parseFrom(param);
                List<Long> ids = new ArrayList<>();
                for (JSONObject p : podcasts.values()) if (p.getString("category").equals(r.getCategory())) ids.add(p.getLong("trackId"));
                int next = r.getStartIndex() + r.getRequestCount() < ids.size() ? r.getStartIndex() + r.getRequestCount() : -1;
                return PodcastProtos.QueryCategoryResponse.newBuilder().setResult(page(ids, r.getStartIndex(), r.getRequestCount())).setNextStart(next).build();
            }
            case "searchapi": {
                PodcastProtos.SearchRequest r = PodcastProtos.SearchRequest.parseFrom(param);
                String word = r.getQuery().trim().toLowerCase(Locale.ROOT);
                if (r.getStartIndex() == 0) searchCounts.merge(word, 1, Integer::sum);
                List<Long> ids = matching(word);
                int next = r.getStartIndex() + r.getRequestCount() < ids.size() ? r.getStartIndex() + r.getRequestCount() : -1;
                return PodcastProtos.SearchResponse.newBuilder().setResult(page(ids, r.getStartIndex(), r.getRequestCount())).setNextStart(next).build();
            }
            case "quicksearchapi": {
                String word = PodcastProtos.QuickSearchRequest.parseFrom(param).getQuery().trim().toLowerCase(Locale.ROOT);
                List<Long> ids = matching(word);
                LinkedHashSet<String> guesses = new LinkedHashSet<>();
                for (Long id : ids) {
                    for (String w : (podcasts.get(id).getString("collectionName") + " " + podcasts.get(id).getString("artistName")).toLowerCase(Locale.ROOT).split("[^a-z0-9]+")) {
                        if (w.startsWith(word) && guesses.size() < 5) guesses.add(w);
                    }
                }
                return PodcastProtos.QuickSearchResponse.newBuilder().setResult(page(ids, 0, 5)).addAllGuess(guesses).build();
            }
            case "querypopularsearchapi": {
                List<Map.Entry<String, Integer>> entries = new ArrayList<>(searchCounts.entrySet());
                entries.sort((a, b) -> b.getValue() - a.getValue());
                PodcastProtos.QueryPopularSearchResponse.Builder b = PodcastProtos.QueryPopularSearchResponse.newBuilder();
                for (int i = 0; i < entries.size() && i < 10; i++) b.addResult(entries.get(i).getKey());
                return b.build();
            }
            case "getsubscriptionrecommend": {
                List<Long> ids = new ArrayList<>(podcasts.keySet());
                ids.sort((a, b) -> podcasts.get(b).getIntValue("subCount") - podcasts.get(a).getIntValue("subCount"));
                return PodcastProtos.GetSubscriptionRecommendResponse.newBuilder().addResult(page(ids, 0, 15)).build();
            }
            case "subscribeorplayapi": {
                PodcastProtos.SubscribeOrPlayRequest r = PodcastProtos.SubscribeOrPlayRequest.parseFrom(param);
                String field = r.getType() == PodcastProtos.SubscribeOrPlayRequest.Type.PLAY ? "playCount" : "subCount";
                for (Long id : r.getIdsList()) if (podcasts.containsKey(id)) count(id, field, 1);
                return PodcastProtos.SubscribeOrPlayResponse.getDefaultInstance();
            }
            case "unsubscribeapi": {
                long id = PodcastProtos.UnsubscribeRequest.parseFrom(param).getId();
                if (podcasts.containsKey(id)) count(id, "subCount", -1);
                return PodcastProtos.UnsubscribeResponse.getDefaultInstance();
            }
            case "getserverversion": {
                int version = PodcastProtos.GetServerVersionRequest.parseFrom(param).getVersion();
                return PodcastProtos.GetServerVersionResponse.newBuilder().setHasNew(version < dataVersion)
                        .setNewVersion(dataVersion).setMd5(md5(dataFile)).build();
            }
            default:
                return null;
        }
    }

    private synchronized void count(long id, String field, int delta) {
        JSONObject p = podcasts.get(id);
        p.put(field, Math.max(0, p.getLongValue(field) + delta));
    }

    private List<Long> matching(String word) {
        List<Long> ids = new ArrayList<>();
        if (word.isEmpty()) return ids;
        for (JSONObject p : podcasts.values()) {
            if (p.getString("collectionName").toLowerCase(Locale.ROOT).contains(word)
                    || p.getString("artistName").toLowerCase(Locale.ROOT).contains(word)) ids.add(p.getLong("trackId"));
        }
        return ids;
    }

    private String page(List<Long> ids, int start, int count) {
        JSONArray list = new JSONArray();
        for (int i = Math.max(0, start); i < ids.size() && i < start + count; i++) list.add(view(ids.get(i)));
        return list.toJSONString();
    }

    /** A podcast as the app's PodcastData reads it. */
    private JSONObject view(long id) {
        JSONObject p = podcasts.get(id);
        JSONObject v = new JSONObject();
        v.put("trackId", id);
        v.put("collectionName", p.getString("collectionName"));
        v.put("artistName", p.getString("artistName"));
        v.put("category", p.getString("category"));
        v.put("description", p.getString("description"));
        v.put("playCount", p.getLongValue("playCount"));
        v.put("subCount", p.getLongValue("subCount"));
        v.put("searchString", p.getString("collectionName").toLowerCase(Locale.ROOT));
        v.put("artworkUrl600", baseUrl() + "/art/" + id + ".png");
        v.put("feedUrl", baseUrl() + "/feed/" + id + ".xml");
        return v;
    }

    private void feed(HttpExchange ex, long id) throws IOException {
        JSONObject p = podcasts.get(id);
        if (p == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        long modified = feedModified.get(id) / 1000 * 1000;
        String lastModified = httpDate(modified);
        String etag = "\"" + id + "-" + modified + "\"";
        String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
        String match = ex.getRequestHeaders().getFirst("If-None-Match");
        ex.getResponseHeaders().set("Last-Modified", lastModified);
        ex.getResponseHeaders().set("ETag", etag);
        if (etag.equals(match) || (match == null && since != null && parseHttpDate(since) >= modified)) {
            ex.sendResponseHeaders(304, -1);
            ex.close();
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
        xml.append("<title>").append(escape(p.getString("collectionName"))).append("</title>");
        List<Long> times = episodeTimes.get(id);
        for (int n = times.size(); n >= 1; n--) {
            long pub = times.get(n - 1);
            xml.append("<item><title>").append(escape(p.getString("collectionName"))).append(" - Episode ").append(n).append("</title>")
                    .append("<enclosure url=\"").append(episodeUrl(id, n)).append("\" length=\"").append(audioLength(n)).append("\" type=\"audio/mpeg\"/>")
                    .append("<pubDate>").append(httpDate(pub)).append("</pubDate>")
                    .append("<duration>").append(String.format(Locale.ROOT, "00:%02d:00", 10 + n)).append("</duration>")
                    .append("<image href=\"").append(baseUrl()).append("/art/").append(id).append(".png\"/>")
                    .append("</item>");
        }
        xml.append("</channel></rss>");
        send(ex, 200, "application/rss+xml", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static int audioLength(int number) {
        return 48000 + number * 1000;
    }

    /** An episode's audio: bytes of the length its feed item gives. */
    private static byte[] audio(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] bytes = new byte[audioLength(Integer.parseInt(name.substring(0, name.indexOf('.'))))];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        return bytes;
    }

    /** Audio as a remote server sends it: byte ranges honoured, about 5 KB a second per connection. */
    private static void sendAudio(HttpExchange ex, byte[] bytes) throws Exception {
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0, to = bytes.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] r = range.substring(6).split("-", -1);
            from = Integer.parseInt(r[0]);
            if (!r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = from; i <= to; i += 1024) {
                out.write(bytes, i, Math.min(1024, to + 1 - i));
                out.flush();
                Thread.sleep(200);
            }
        }
    }

    /** Placeholder artwork: one solid square whose colour follows the podcast id. */
    private static byte[] artwork(long id) throws IOException {
        BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id % 12) / 12f, 0.6f, 0.85f);
        for (int x = 0; x < 60; x++) for (int y = 0; y < 60; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static SimpleDateFormat httpFormat() {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }

    private static String httpDate(long time) {
        return httpFormat().format(new Date(time));
    }

    private static long parseHttpDate(String s) {
        try {
            return httpFormat().parse(s).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
