/*
 * Stand-in for the monitoring backend that the apimonitor agent talks to (the real one cannot be had here).
 * Run: java stubs/ApimonitorBackend.java [port] [config file]   (defaults: 8090, stubs/agent-config.json)
 *
 * GET  /api/v1/mirror/agent-config                  answers with the config file, read anew at each request
 * POST /api/v1/mirror/data-ingestion/api-sample     prints the sample batch and answers {"status":true}
 * POST /api/v1/mirror/data-ingestion/code-sample    prints the API inventory and answers {"status":true}
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ApimonitorBackend {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        Path configFile = Path.of(args.length > 1 ? args[1] : "stubs/agent-config.json");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange, configFile);
            }
        });
        server.start();
        System.out.println("apimonitor backend stand-in listening on http://localhost:" + port + ", config " + configFile);
    }

    private static void handle(HttpExchange exchange, Path configFile) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(method) && path.equals("/api/v1/mirror/agent-config")) {
            System.out.println("GET " + path + "?" + exchange.getRequestURI().getRawQuery());
            respond(exchange, Files.readString(configFile));
        } else if ("POST".equals(method) && (path.equals("/api/v1/mirror/data-ingestion/api-sample")
                || path.equals("/api/v1/mirror/data-ingestion/code-sample"))) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("POST " + path + " " + body);
            respond(exchange, "{\"status\":true}");
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private static void respond(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
