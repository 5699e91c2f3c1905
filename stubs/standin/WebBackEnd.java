// Stand-in for the game's web back end (a server of the game, not rebuilt), on 127.0.0.1.
// ep.php?...&cmd=A,B,... is answered with {"A":...,"B":...}, each section read from
// data/ep/<command>.json (a command without a file answers {}); tracking (track/ZTrack.php) gets
// an empty answer; crossdomain.xml, the friends feed (data/friends_feed.xml) and any *.png/*.jpg
// (data/image.png) are served as asked. Data files may hold placeholders such as ${BASE},
// ${HOST}, ${GAME_PORT}, ${PRESENCE_PORT}, and ${args} (the request's arguments, for commands that
// answer what they stored). A run or test may override a command's answer and reads the requests
// received. start() points the client at it (system property livepoker.server).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebBackEnd {

    public static final String PATH = "/mobile";

    private final File data;
    private final Map<String, String> placeholders = new HashMap<>();
    private final Map<String, String> overrides = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    public WebBackEnd(File data) {
        this.data = data;
    }

    /** Starts on a free port and returns the base URL, which the client is pointed at. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
        placeholders.put("BASE", base);
        placeholders.put("HOST", "127.0.0.1");
        System.setProperty("livepoker.server", base);
        return base;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** A value for ${name} in the data files, e.g. GAME_PORT. */
    public void set(String name, String value) {
        placeholders.put(name, value);
    }

    /** The command's answer from now on: a JSON text, or null to leave the command's section out. */
    public synchronized void answer(String command, String json) {
        overrides.put(command, json);
    }

    /** The requests received so far: "METHOD path?query", then " " and the body when there is one. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String uri = exchange.getRequestURI().toString();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + uri + (body.isEmpty() ? "" : " " + body));
        }
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        String type = "application/json";
        if (path.endsWith("/ep.php")) {
            answer = ep(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/track/ZTrack.php")) {
            answer = "{}".getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/crossdomain.xml")) {
            type = "text/xml";
            answer = "<cross-domain-policy><allow-access-from domain=\"*\"/></cross-domain-policy>".getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/friends_feed")) {
            type = "text/xml";
            answer = fill(read("friends_feed.xml")).getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
            type = "image/png";
            answer = Files.readAllBytes(new File(data, "image.png").toPath());
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** {"A":<answer of A>,"B":<answer of B>} for cmd=A,B. */
    private String ep(String query) throws IOException {
        String commands = "";
        StringBuilder args = new StringBuilder("{");
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("cmd=")) {
                commands = URLDecoder.decode(pair.substring(4), "UTF-8");
            } else if (pair.contains("=") && !pair.startsWith("v=")) {
                String value = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8");
                args.append(args.length() > 1 ? "," : "").append('"').append(pair, 0, pair.indexOf('='))
                        .append("\":\"").append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        String stored = args.append('}').toString();
        StringBuilder json = new StringBuilder("{");
        for (String command : commands.split(",")) {
            String section;
            synchronized (this) {
                section = overrides.containsKey(command) ? overrides.get(command) : read("ep/" + command + ".json");
            }
            if (section != null) {
                json.append(json.length() > 1 ? "," : "").append('"').append(command).append("\":").append(fill(section.replace("${args}", stored)).trim());
            }
        }
        return json.append('}').toString();
    }

    private String read(String name) throws IOException {
        File file = new File(data, name);
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "{}";
    }

    private String fill(String text) {
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            text = text.replace("${" + placeholder.getKey() + "}", placeholder.getValue());
        }
        return text;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
