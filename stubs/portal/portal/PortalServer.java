// Stand-in for the web portal's server, which is not part of this app: on 127.0.0.1:82 it records the
// location posts to /api-account/collectUserLocation (cookie and form body) and stores the file posted as
// multipart part "file1" to /api-storage/storage and /api-storage/storage/photo, answering
// {"success":true,"obj":{"path":"<stored file>"}}. Tests start it; portal.example points here by a hosts file.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PortalServer {
    public final List<String> locations = new CopyOnWriteArrayList<>();
    public final List<File> files = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final File dir;

    public PortalServer(File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 82), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().toString(); // getPath() takes "//api-storage" for a host
        // ISO-8859-1 keeps every byte as one char, so file bytes survive the string search
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String answer = null;
        if (path.endsWith("/api-account/collectUserLocation")) {
            locations.add(exchange.getRequestHeaders().getFirst("Cookie") + "\n" + body);
            answer = "{\"success\":true}";
        } else if (path.contains("/api-storage/storage")) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            int part = body.indexOf("name=\"file1\"");
            if (type != null && type.contains("boundary=") && part >= 0) {
                String end = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
                int start = body.indexOf("\r\n\r\n", part) + 4;
                File file = new File(dir, files.size() + "-" + path.substring(path.lastIndexOf('/') + 1));
                Files.write(file.toPath(), body.substring(start, body.indexOf(end, start)).getBytes(StandardCharsets.ISO_8859_1));
                files.add(file);
                answer = "{\"success\":true,\"obj\":{\"path\":\"" + file.getAbsolutePath() + "\"}}";
            }
        }
        byte[] bytes = (answer == null ? "{\"success\":false}" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
