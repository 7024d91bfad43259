/*
 * Serves the agent config and records the app's config fetches, sample batches and inventory
 * posts, so that tests can inspect them and wait for them. Server threads append to the lists
 * while test threads read and clear them. Tests change config between fetches to steer the agent.
 */
package ai.caltevik.apisuite;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A small HTTP server in place of the monitoring backend: it serves the agent config and keeps what the app posts.
 */
public class TestBackend {

    private static final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Volatile so that a change made by a test thread is seen by the server thread at the next
     * fetch.
     */
    public volatile String config;
    /**
     * Copy-on-write lists, so that tests can iterate and clear them while server threads append.
     */
    public final List<String> configRequests = new CopyOnWriteArrayList<>();
    public final List<JsonNode> sampleBatches = new CopyOnWriteArrayList<>();
    public final List<JsonNode> codeSamples = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public TestBackend(String config) {
        this.config = config;
        try {
            // Port 0 asks the system for a free port, which url() reports.
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/api/v1/mirror/agent-config", exchange -> {
            // Records the query and the sdk_major header on one line, which tests search with
            // contains.
            configRequests.add(exchange.getRequestURI().getQuery() + " sdk_major="
                    + exchange.getRequestHeaders().getFirst("sdk_major"));
            // Reads this.config at each request, so a replaced config is served from the next
            // fetch on.
            respond(exchange, this.config);
        });
        server.createContext("/api/v1/mirror/data-ingestion/api-sample", exchange -> {
            sampleBatches.add(objectMapper.readTree(exchange.getRequestBody()));
            respond(exchange, "{\"status\":true}");
        });
        server.createContext("/api/v1/mirror/data-ingestion/code-sample", exchange -> {
            codeSamples.add(objectMapper.readTree(exchange.getRequestBody()));
            respond(exchange, "{\"status\":true}");
        });
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /**
     * Waits for the agent's first config fetch, which comes 60 s after start
     */
    public void awaitConfigFetches(int count) throws InterruptedException {
        // After the deadline it returns without failing; the caller's next assertion reports the
        // problem.
        long deadline = System.currentTimeMillis() + 90_000;
        while (configRequests.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        // The extra half second gives the agent time to apply the config it just fetched.
        Thread.sleep(500);
    }

    /**
     * Collects matching samples from all batches received since the last clear, in arrival order.
     */
    public List<JsonNode> samples(String method, String rawUri) {
        List<JsonNode> samples = new ArrayList<>();
        for (JsonNode batch : sampleBatches) {
            batch.get("apiSamples").forEach(sample -> {
                if (sample.get("method").asText().equals(method) && sample.get("rawUri").asText().equals(rawUri)) {
                    samples.add(sample);
                }
            });
        }
        return samples;
    }

    public JsonNode awaitSample(String method, String rawUri) throws InterruptedException {
        // If nothing arrives within await's 10 seconds, get(0) fails on the empty list.
        return await(() -> samples(method, rawUri), samples -> !samples.isEmpty()).get(0);
    }

    /**
     * Polls every 100 ms for up to 10 seconds and returns the last value whether or not it
     * satisfies done.
     */
    public <T> T await(Supplier<T> supplier, Predicate<T> done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        T value = supplier.get();
        while (!done.test(value) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            value = supplier.get();
        }
        return value;
    }

    private static void respond(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The exact byte length is declared before the body is written, then the exchange is
        // closed.
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
