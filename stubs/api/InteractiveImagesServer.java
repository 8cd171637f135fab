/*
 * Stand-in for the interactive-images API server, which can't be had here. Serves on 127.0.0.1,
 * with the JDK's built-in HTTP server only:
 *   GET  /api/interactive_images/<id>/state                   <data dir>/<id>.json, 404 if absent
 *   POST /api/interactive_images/<id>/buttons/<buttonId>/tap  counts and prints the tap of a
 *                                                             button of that media, 404 otherwise
 *   GET  /media/<file>                                        <data dir>/<file> (videos, button
 *                                                             images; also the legacy pattern)
 * "{{server}}" in a JSON file is replaced by this server's address. Files are read on every
 * request, so a media added to the folder is served at once.
 *
 * Run: java stubs/api/InteractiveImagesServer.java <port, 0 for any free one> <data dir>
 * Point the app at it: -Dlp.api.url=http://127.0.0.1:<port>/api/
 *                      -Dlp.media.url=http://127.0.0.1:<port>/media/%s.mp4
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InteractiveImagesServer {
    private static final Pattern STATE = Pattern.compile("/api/interactive_images/([^/]+)/state");
    private static final Pattern TAP = Pattern.compile("/api/interactive_images/([^/]+)/buttons/([^/]+)/tap");
    private static final Pattern MEDIA = Pattern.compile("/media/([^/]+)");
    private static final Pattern BUTTON_ID = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]*)\"");
    private static final String[] HEADERS = {"Api-Key", "X-LP-Device-ID", "X-LP-Language",
        "X-LP-Device-Manufacturer", "X-LP-Device-Model", "X-LP-OS", "X-LP-App-Version"};

    private final Path dataDir;
    private final Map<String, Integer> taps = new ConcurrentHashMap<>();
    private String address;

    InteractiveImagesServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException {
        InteractiveImagesServer server = new InteractiveImagesServer(Path.of(args[1]));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        http.createContext("/", exchange -> {
            try (exchange) {
                server.handle(exchange);
            }
        });
        http.start();
        server.address = "http://127.0.0.1:" + http.getAddress().getPort();
        System.out.println("Listening on " + server.address + "/ with data " + server.dataDir);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        StringBuilder log = new StringBuilder(method + " " + path);
        for (String header : HEADERS) {
            String value = exchange.getRequestHeaders().getFirst(header);
            if (value != null) log.append(" ").append(header).append("=").append(value);
        }
        System.out.println(log);

        Matcher m;
        if (method.equals("GET") && (m = STATE.matcher(path)).matches()) {
            String json = readMediaInfo(m.group(1));
            if (json == null) {
                send(exchange, 404, "text/plain", "Unknown media".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
            }
        } else if (method.equals("POST") && (m = TAP.matcher(path)).matches()) {
            String json = readMediaInfo(m.group(1));
            if (json == null || !buttonIds(json).contains(m.group(2))) {
                send(exchange, 404, "text/plain", "Unknown button".getBytes(StandardCharsets.UTF_8));
            } else {
                String key = m.group(1) + "/" + m.group(2);
                System.out.println("Tap " + key + " (" + taps.merge(key, 1, Integer::sum) + ")");
                send(exchange, 204, null, null);
            }
        } else if (method.equals("GET") && (m = MEDIA.matcher(path)).matches() && isFile(m.group(1))) {
            String type = m.group(1).endsWith(".mp4") ? "video/mp4" : m.group(1).endsWith(".png") ? "image/png" : "application/octet-stream";
            send(exchange, 200, type, Files.readAllBytes(dataDir.resolve(m.group(1))));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean isFile(String name) {
        return Files.isRegularFile(dataDir.resolve(name));
    }

    /**
     * The JSON of a media with this server's address filled in, or null for an unknown id.
     */
    private String readMediaInfo(String id) throws IOException {
        if (!isFile(id + ".json")) return null;
        return Files.readString(dataDir.resolve(id + ".json")).replace("{{server}}", address);
    }

    /**
     * The ids of the media's buttons: every "id" after the "buttons" key.
     */
    private static java.util.List<String> buttonIds(String json) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        int buttons = json.indexOf("\"buttons\"");
        if (buttons < 0) return ids;
        Matcher m = BUTTON_ID.matcher(json.substring(buttons));
        while (m.find()) ids.add(m.group(1));
        return ids;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
