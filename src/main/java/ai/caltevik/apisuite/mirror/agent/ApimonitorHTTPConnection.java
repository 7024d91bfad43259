/*
 * Talks to the monitoring backend through HttpURLConnection. The constructor builds a shared
 * header map and two URLs from the base address. sendSamples posts a batch of API samples as JSON,
 * and getSDKConfig fetches the agent configuration with a GET. Both request methods apply the same
 * headers, timeouts and Connection: close, treat only HTTP 200 as success, log failures instead of
 * throwing, and finish through closeAndDisconnect. A URL that could not be built stays null and
 * makes its request method return at once; nothing else changes after construction, so the two
 * methods can be called in any order.
 */
package ai.caltevik.apisuite.mirror.agent;

import ai.caltevik.apisuite.mirror.agent.buffer.Constants;
import ai.caltevik.apisuite.mirror.models.data.APISample;
import ai.caltevik.apisuite.mirror.models.data.AgentConfig;
import ai.caltevik.apisuite.mirror.models.data.ApiOwner;
import ai.caltevik.apisuite.mirror.models.data.ApiSampleWrapper;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.ObjectUtils;
import org.springframework.web.util.UriComponentsBuilder;

public final class ApimonitorHTTPConnection {
    /**
     * Same charset as StandardCharsets.UTF_8; used to write the request body and to read both
     * response and error streams.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    final String userApplicationName;
    final String agentId;
    final ApiOwner apiOwner;
    /**
     * Headers copied onto every request. The SDK version pair goes in first, then the caller's
     * access headers, then authKey and environment when they are non-null. Later puts win, so an
     * access header named sdk_major replaces the version value, and a non-null authKey replaces an
     * access header of that name.
     */
    private final Map<String, String> headers;
    private final ApimonitorHttpConnectionConfig httpConnectionConfig;
    private final SDKLogger sdkLogger;
    private final ObjectMapper objectMapper;
    /**
     * Each stays null if the constructor could not build it; sendSamples and getSDKConfig check
     * for null and return without opening a connection.
     */
    private URL apimonitorSendSampleUrl = null;
    private URL apimonitorConfigUrl = null;

    public ApimonitorHTTPConnection(
            String apimonitorUrl, final String userApplicationName, final String agentId, ApimonitorHttpConnectionConfig apimonitorHttpConnectionConfig, SDKLogger sdkLogger, String authKey, String environment, ApiOwner apiOwner, Map<String, String> accessHeaders
    ) {
        this.userApplicationName = userApplicationName;
        this.agentId = agentId;
        this.sdkLogger = sdkLogger;
        this.apiOwner = apiOwner;
        this.headers = new HashMap<>();
        headers.put(SDKVersion.MAJOR_VERSION_KEY, SDKVersion.MAJOR_VERSION);
        headers.put(SDKVersion.MINOR_VERSION_KEY, SDKVersion.MINOR_VERSION);
        // accessHeaders must not be null: this loop sits outside the try blocks, so a null map
        // makes the constructor itself fail.
        for(Map.Entry<String, String> entry: accessHeaders.entrySet()) {
            this.headers.put(entry.getKey(), entry.getValue());
        }
        if(authKey != null) {
            headers.put("authKey", authKey);
        }
        if(environment != null) {
            headers.put("environment", environment);
        }

        this.httpConnectionConfig = apimonitorHttpConnectionConfig;
        objectMapper = getObjectMapper();
        // Failures are printed to standard output and passed to forceLog rather than thrown, so
        // the object is still created, just with a null URL.
        try {
            this.apimonitorSendSampleUrl = URI.create(apimonitorUrl + Constants.SAMPLE_INGESTION_URI).toURL();
        } catch (Exception e) {
            String message = String.format("Unable to create SendSampleUrl from %s. Error: %s", apimonitorUrl, e.getMessage());
            System.out.println(message);
            sdkLogger.forceLog(message);
        }
        try {
            // Example: appName "my app" and agentId "a1" give a suffix such as
            // ?appName=my+app&agentId=a1, with HashMap order deciding which parameter comes first.
            // A null name or id makes URLEncoder throw, which the catch below reports, leaving the
            // config URL null.
            Map<String, String> queryParams = new HashMap<>();
            queryParams.put("appName", userApplicationName);
            queryParams.put("agentId", agentId);

            String configUrl = apimonitorUrl + Constants.CONFIG_URI + getQueryParams(queryParams);

            this.apimonitorConfigUrl = URI.create(configUrl).toURL();
        } catch (Exception e) {
            String message = String.format("Unable to create ConfigUrl from %s. Error: %s", apimonitorUrl, e.getMessage());
            System.out.println(message);
            sdkLogger.forceLog(message);
        }
    }

    /**
     * Builds only the query part of a URI. Each value is form-encoded by URLEncoder, so a space
     * becomes +, and the builder is built without further encoding, so values are not encoded
     * twice. A null or empty map yields an empty string; otherwise the result starts with ?.
     */
    private static String getQueryParams(Map<String, String> params) throws UnsupportedEncodingException {
        if(ObjectUtils.isEmpty(params)){
            return "";
        }

        UriComponentsBuilder componentsBuilder = UriComponentsBuilder.newInstance();

        for(Map.Entry<String, String> entry : params.entrySet()){
            componentsBuilder.queryParam(entry.getKey(), URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8.toString()));
        }

        return componentsBuilder.build().toString();
    }

    /**
     * Registers a URI deserializer that hands the JSON text straight to URI.create, so a malformed
     * URI string throws while readValue runs in getSDKConfig. The same mapper also serializes
     * sample batches.
     */
    private ObjectMapper getObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        SimpleModule module = new SimpleModule();
        module.addDeserializer(URI.class, new StdDeserializer<URI>(URI.class) {
            @Override
            public URI deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
                return URI.create(p.getText());
            }
        });
        objectMapper.registerModule(module);
        return objectMapper;
    }

    /**
     * Wraps the batch together with apiOwner and posts it as one JSON body. A null URL, a null or
     * empty list, a serialization failure or an empty payload each log and return before any
     * connection opens. The outcome is only logged; nothing tells the caller whether the backend
     * accepted the batch.
     */
    public void sendSamples(List<APISample> dataList) {
        try {
            if(null == this.apimonitorSendSampleUrl) {
                sdkLogger.error("SendSampleUrl is null");
                return;
            }

            if(null == dataList || dataList.size() == 0) {
                sdkLogger.error("No Samples to send");
                return;
            }

            ApiSampleWrapper apiSampleWrapper = new ApiSampleWrapper();
            apiSampleWrapper.setApiSamples(dataList);
            apiSampleWrapper.setApiOwner(this.apiOwner);
            String payload = null;
            try {
                payload = objectMapper.writeValueAsString(apiSampleWrapper);
            } catch (Exception e) {
                sdkLogger.error("Error while parsing content", e);
                return;
            }

            if(null == payload || payload.length() == 0) {
                sdkLogger.error("Content is empty");
                return;
            }

            HttpURLConnection connection = (HttpURLConnection) this.apimonitorSendSampleUrl.openConnection();

            // Stored headers are set first, so the Content-Type, Accept and Connection values
            // below replace any stored header of the same name.
            for(Map.Entry<String, String> header: headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Connection", "close");
            connection.setConnectTimeout(httpConnectionConfig.getConnectTimeout());
            connection.setReadTimeout(httpConnectionConfig.getReadTimeout());
            connection.connect();
            // Closing the writer closes every wrapped stream down to the connection's output
            // stream, which completes the request body.
            try (
                    OutputStream outputStream = connection.getOutputStream();
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
                    Writer writer = new BufferedWriter(
                            new OutputStreamWriter(bufferedOutputStream, UTF_8)
                    );
            ) {

                writer.write(payload);
                writer.flush();
            } catch (Throwable e) {
                sdkLogger.error("An exception occurred while sending Samples", e);
            } finally {
                // Runs even when writing the body failed. Any exception from getResponseCode or
                // from reading the error body is caught and logged below, and the connection is
                // released either way.
                try {
                    final int responseCode = connection.getResponseCode();
                    if (!isSuccessfulResponseCode(responseCode)) {
                        sdkLogger.error(String.format("Send Sample Request failed, API returned %s", responseCode));
                        // The error body is read only when error logging is enabled, so no extra
                        // read happens otherwise.
                        if (sdkLogger.canLogError()) {
                            String errorMessage = getErrorMessageFromStream(connection);
                            sdkLogger.error(errorMessage);
                        }
                    }
                } catch (Exception e) {
                    sdkLogger.error("Error reading and logging the response stream", e);
                } finally {
                    closeAndDisconnect(connection);
                }
            }
        } catch (Exception e) {
            sdkLogger.error("Error apimonitorHTTPConnection::sendSamples", e);
        }
    }
    /**
     * Returns the parsed AgentConfig or null. Null covers a missing URL, any non-200 status, an
     * empty body and every exception, so callers cannot tell these cases apart.
     */
    public AgentConfig getSDKConfig() {
        try {
            if(null == this.apimonitorConfigUrl) {
                sdkLogger.error("ConfigUrl is null");
                return null;
            }

            HttpURLConnection connection = (HttpURLConnection) this.apimonitorConfigUrl.openConnection();

            for(Map.Entry<String, String> header: headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }

            // A GET without a body, so output is turned off and no Content-Type is sent.
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Connection", "close");
            connection.setConnectTimeout(httpConnectionConfig.getConnectTimeout());
            connection.setReadTimeout(httpConnectionConfig.getReadTimeout());
            connection.connect();

            try {
                final int responseCode = connection.getResponseCode();
                if (!isSuccessfulResponseCode(responseCode)) {
                    sdkLogger.error(String.format("GetConfig Request failed, API returned %s", responseCode));
                    if (sdkLogger.canLogError()) {
                        String errorMessage = getErrorMessageFromStream(connection);
                        sdkLogger.error(errorMessage);
                    }
                    // The finally below still closes and disconnects before this null reaches the
                    // caller.
                    return null;
                }

                // Each line is trimmed and appended with no separator. JSON string literals cannot
                // contain raw line breaks, so the joined text stays valid JSON; for example the
                // lines "{", "  "a": 1" and "}" become {"a": 1}.
                try (
                        BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), UTF_8))
                ) {
                    StringBuilder responseBuilder = new StringBuilder();
                    String responseLine = null;
                    while ((responseLine = br.readLine()) != null) {
                        responseBuilder.append(responseLine.trim());
                    }
                    String response = responseBuilder.toString();

                    if (response.length() == 0) {
                        return null;
                    }
                    return objectMapper.readValue(response, new TypeReference<AgentConfig>() {
                    });
                }
            } catch (Exception e) {
                sdkLogger.error("Error reading and logging the response stream", e);
            } finally {
                closeAndDisconnect(connection);
            }
        } catch (Exception e) {
            sdkLogger.error("Error apimonitorHTTPConnection::getAgentConfig", e);
        }
        return null;
    }

    /**
     * For a 4xx or 5xx status, getInputStream throws IOException, which is ignored here;
     * disconnect runs in every case. Both request methods make this their last use of the
     * connection.
     */
    private void closeAndDisconnect(final HttpURLConnection connection) {
        try {
            connection.getInputStream().close();
        } catch (final IOException ignored) {
            // Closing failures are ignored; the connection is disconnected regardless.
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Joins the error body's lines with \n, so the lines "bad" and "request" give "bad\nrequest".
     * An IOException returns a fixed message instead. If getErrorStream returns null, the
     * InputStreamReader constructor throws NullPointerException, which is not an IOException, so
     * it propagates to the caller's catch.
     */
    private String getErrorMessageFromStream(final HttpURLConnection connection) {
        try (
                final InputStream errorStream = connection.getErrorStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(errorStream, UTF_8)
                )
        ) {
            StringBuilder sb = new StringBuilder();
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                if (!first) {
                    sb.append("\n");
                }
                sb.append(line);
                first = false;
            }
            return sb.toString();
        } catch (IOException e) {
            return "Failed to obtain error message while analyzing send failure.";
        }
    }

    /**
     * Only 200 counts as success; 201, 204 or any other 2xx status is logged as a failure by both
     * callers.
     */
    private boolean isSuccessfulResponseCode(final int responseCode) {
        return responseCode == HttpURLConnection.HTTP_OK;
    }



}
