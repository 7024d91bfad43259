/*
 * Runs the whole agent inside a Spring Boot app on a random port, with TestBackend standing in for
 * the monitoring backend, and checks each job in a fixed order. Startup output and the inventory
 * post are checked first. After the first config fetch come the capture checks: registered APIs,
 * discovered APIs, blacklisting, header masking and buffer limits. State carries across tests,
 * since the buffers made by earlier tests count against later limits. The last test swaps in a
 * config that leaves capture off, so it has to stay last.
 */
package ai.caltevik.apisuite;

import ai.caltevik.apisuite.mirror.agent.ApimonitorSpringFilter;
import ai.caltevik.apisuite.mirror.agent.MaskingUtils;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The agent's jobs through the app's own wiring, against a test backend. All tests share one context, so that the
 * 60 s before the first config fetch are waited once; the last one turns capture off.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"apimonitor.applicationName=apisuite-test", "apimonitor.maskHeaders=Authorization"})
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@ExtendWith(OutputCaptureExtension.class)
class ApimonitorAgentTest {

    // Sync every 2 s and fetch the config every second. Discovery allows five APIs with two
    // samples each, POST /orders/{number} is registered with a buffer of two, and GET /health is
    // blacklisted.
    static final String CONFIG = "{\"bufferSyncFreqInSec\":2,\"captureApiSample\":true,\"configFetchFreqInSec\":1,"
            + "\"discoveryBufferSize\":5,\"discoveryBufferSizePerApi\":2,\"registeredApiConfigs\":"
            + "[{\"uri\":\"/orders/{number}\",\"method\":\"POST\",\"bufferSize\":2}],"
            + "\"blackListRules\":[{\"uri\":\"/health\",\"method\":\"GET\"}]}";

    // Static, so the server is already listening when the dynamic property below hands its URL to
    // the context.
    static final TestBackend backend = new TestBackend(CONFIG);

    @DynamicPropertySource
    static void backendUrl(DynamicPropertyRegistry registry) {
        // A supplier, because the backend's random port is known only once it has started.
        registry.add("apimonitor.url", backend::url);
    }

    @Autowired
    TestRestTemplate rest;

    @Autowired
    ApplicationContext context;

    @Test
    @Order(1)
    void startsAndServesThroughTheSpringFilter(CapturedOutput output) {
        // The startup log shows the filter was initialised with the configured application name.
        assertThat(output.getOut()).contains("apimonitor Initialised!", "applicationName:: apisuite-test");
        // With a URL configured, the real filter is registered rather than the no-op one.
        assertThat(context.getBean("getapimonitorSpringFilter")).isInstanceOf(ApimonitorSpringFilter.class);
        assertThat(rest.getForObject("/hello", String.class)).isEqualTo("hello world");
    }

    @Test
    @Order(2)
    void postsTheInventoryAtStart() {
        // The inventory is posted at startup, before any config fetch, so it is already there in
        // the second test.
        JsonNode codeSample = backend.codeSamples.get(0);
        assertThat(codeSample.get("serviceName").asText()).isEqualTo("apisuite-test");
        // Endpoints are grouped under the key "class " plus the controller's class name.
        JsonNode endpoints = codeSample.get("controllerVsApis").get("class " + TestController.class.getName());
        JsonNode placeOrder = null;
        for (JsonNode endpoint : endpoints) {
            if (endpoint.get("pattern").asText().equals("/orders/{number}")) {
                placeOrder = endpoint;
            }
        }
        assertThat(placeOrder.get("method").asText()).isEqualTo("POST");
        JsonNode order = placeOrder.get("inputParameter").get("order");
        assertThat(order.get("type").asText()).isEqualTo("body");
        // The sample body is built from a fresh Order, so it shows that class's default field
        // values, null and 0.
        assertThat(order.get("sampleJson").asText()).isEqualTo("{\"order\":{\"item\":null,\"quantity\":0}}");
        assertThat(placeOrder.get("inputParameter").get("number").get("type").asText()).isEqualTo("path");
    }

    @Test
    @Order(3)
    void capturesARegisteredApiWithItsPayloads() throws Exception {
        // Capture begins only after a config has been fetched.
        backend.awaitConfigFetches(1);
        ResponseEntity<String> response = postOrder("/orders/42");
        // The controller appends " #" and the path number to the item.
        assertThat(response.getBody()).isEqualTo("{\"item\":\"pen #42\",\"quantity\":2}");
        // Should land in a discovered buffer rather than the registered one.
        postOrder("/orders/abc");

        JsonNode sample = backend.awaitSample("POST", "/orders/42");
        // Registered APIs record payloads, as the request and response bodies below show.
        assertThat(sample.get("payloadCaptureAttempted").asBoolean()).isTrue();
        assertThat(sample.get("requestPayload").asText()).isEqualTo("{\"item\":\"pen\",\"quantity\":2}");
        assertThat(sample.get("responsePayload").asText()).isEqualTo(response.getBody());
        assertThat(sample.get("statusCode").asInt()).isEqualTo(200);
        assertThat(sample.get("latency").isNumber()).isTrue();
        // a number template does not match "abc": that request is a discovered API
        assertThat(backend.awaitSample("POST", "/orders/abc").get("payloadCaptureAttempted").asBoolean()).isFalse();
    }

    @Test
    @Order(4)
    void capturesADiscoveredApiWithoutPayloads() throws Exception {
        backend.awaitConfigFetches(1);
        // The query parameter should appear in the sample's parameters.
        assertThat(rest.getForObject("/hello?name=ann", String.class)).isEqualTo("hello ann");

        JsonNode sample = backend.awaitSample("GET", "/hello");
        assertThat(sample.get("payloadCaptureAttempted").asBoolean()).isFalse();
        // Discovered APIs carry no payloads; both fields are JSON null.
        assertThat(sample.get("requestPayload").isNull()).isTrue();
        assertThat(sample.get("responsePayload").isNull()).isTrue();
        assertThat(sample.get("parameters").get("name").get(0).asText()).isEqualTo("ann");
        assertThat(sample.get("statusCode").asInt()).isEqualTo(200);
        // Each batch names the owning service from the application name.
        assertThat(backend.sampleBatches.get(0).get("apiOwner").get("serviceName").asText()).isEqualTo("apisuite-test");
    }

    @Test
    @Order(5)
    void leavesABlackListedApiOut() throws Exception {
        backend.awaitConfigFetches(1);
        // Cleared so that only samples from this test are inspected.
        backend.sampleBatches.clear();
        assertThat(rest.getForObject("/health", String.class)).isEqualTo("ok");
        // Once /hello's sample arrives, a sync covering /health has happened too, so its absence
        // means it was left out rather than still pending.
        rest.getForObject("/hello", String.class);

        backend.awaitSample("GET", "/hello");
        assertThat(backend.samples("GET", "/health")).isEmpty();
    }

    @Test
    @Order(6)
    void masksTheNamedHeaders() throws Exception {
        backend.awaitConfigFetches(1);
        backend.sampleBatches.clear();
        HttpHeaders headers = new HttpHeaders();
        headers.set("Authorization", "Bearer s3cret");
        headers.set("X-Trace", "t1");
        rest.exchange("/hello", HttpMethod.GET, new HttpEntity<>(headers), String.class);

        JsonNode requestHeaders = backend.awaitSample("GET", "/hello").get("requestHeaders");
        // Header names arrive in lower case, and the Authorization header configured in
        // apimonitor.maskHeaders is replaced by MASKED_VALUE.
        assertThat(requestHeaders.get("authorization").asText()).isEqualTo(MaskingUtils.MASKED_VALUE);
        assertThat(requestHeaders.get("x-trace").asText()).isEqualTo("t1");
    }

    @Test
    @Order(7)
    void keepsNoMoreSamplesThanTheBuffersHold() throws Exception {
        backend.awaitConfigFetches(1);
        backend.sampleBatches.clear();
        // Five requests to each API overrun its buffer of two between syncs.
        for (int i = 0; i < 5; i++) {
            postOrder("/orders/7");
            rest.getForObject("/hello", String.class);
        }
        for (int api = 0; api < 6; api++) {
            // Six new paths compete for the three discovered buffers left after /hello and
            // /orders/abc.
            rest.getForObject("/missing/" + api, String.class);
        }
        backend.awaitSample("POST", "/orders/7");
        // More than two 2-second sync periods, so every buffer has been drained at least once.
        Thread.sleep(4500);

        for (JsonNode batch : backend.sampleBatches) {
            // Each batch carries one key's samples, which never exceed a buffer of two.
            assertThat(batch.get("apiSamples").size()).isLessThanOrEqualTo(2);
        }
        // Requests arriving while the buffer is full are dropped, so fewer than five arrive; the
        // range allows for syncs that fall inside the request loop.
        assertThat(backend.samples("POST", "/orders/7").size()).isBetween(1, 4);
        assertThat(backend.samples("GET", "/hello").size()).isBetween(1, 4);
        Set<String> discoveredApis = new HashSet<>();
        for (JsonNode batch : backend.sampleBatches) {
            batch.get("apiSamples").forEach(sample -> {
                if (!sample.get("payloadCaptureAttempted").asBoolean()) {
                    discoveredApis.add(sample.get("rawUri").asText());
                }
            });
        }
        // /hello and /orders/abc hold two of the five discovered buffers
        assertThat(discoveredApis).contains("/hello").hasSize(4);
    }

    @Test
    @Order(8)
    void fetchesTheConfigAndAnInvalidOneTurnsCaptureOff() throws Exception {
        backend.awaitConfigFetches(1);
        // TestBackend records the query string and the sdk_major header of each fetch.
        assertThat(backend.configRequests.get(0)).contains("appName=apisuite-test", "agentId=", "sdk_major=1");

        // Without captureApiSample, either the no-op worker or canOffer's null check refuses every
        // sample.
        backend.config = CONFIG.replace("\"captureApiSample\":true,", "");
        // Waits for a fetch newer than every one seen so far, so the changed config has been
        // served.
        backend.awaitConfigFetches(backend.configRequests.size() + 1);
        backend.sampleBatches.clear();
        postOrder("/orders/42");
        rest.getForObject("/hello", String.class);
        Thread.sleep(4500);
        // Two sync periods pass with no batch at all.
        assertThat(backend.sampleBatches).isEmpty();
    }

    private ResponseEntity<String> postOrder(String path) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return rest.postForEntity(path, new HttpEntity<>("{\"item\":\"pen\",\"quantity\":2}", headers), String.class);
    }
}
