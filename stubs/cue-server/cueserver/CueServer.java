// Stand-in for the CUE backend, which can't be had here: a small HTTP server on this machine.
// GET /cue/<api key> answers the CUE data of that key from data/cue-data.json (404 for an unknown
// key); every other path serves a static file under data/ (a folder serves its index.html).
// Run alone: java stubs/cue-server/cueserver/CueServer.java [port] (default 8765).
package cueserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CueServer {
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }

    /** Starts the server once per process, serving the data folder beside this file. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        Path data = Paths.get("stubs", "cue-server", "data").toAbsolutePath();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/cue/", exchange -> {
            String key = exchange.getRequestURI().getPath().substring("/cue/".length());
            String all = Files.readString(data.resolve("cue-data.json"));
            Matcher entry = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(\\{[^}]*\\})").matcher(all);
            boolean known = entry.find();
            respond(exchange, known ? 200 : 404, known ? entry.group(1).getBytes(StandardCharsets.UTF_8) : new byte[0]);
        });
        server.createContext("/", exchange -> {
            Path file = data.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (Files.isDirectory(file)) file = file.resolve("index.html");
            boolean found = file.startsWith(data) && Files.isRegularFile(file);
            respond(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : new byte[0]);
        });
        server.start();
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
