/*
 * Holds the data captured for one API call, from request and response headers to payloads, latency
 * and status. Lombok's @Data generates accessors plus equals, hashCode and toString over all
 * fields, so uri takes part in equality through the package's URI.equals.
 */
package ai.caltevik.apisuite.mirror.models.data;

import ai.caltevik.apisuite.mirror.models.constant.HttpRequestMethod;

import lombok.Data;

import java.util.Map;

@Data
public class APISample {

  private String applicationName;
  private HttpRequestMethod method;
  private String rawUri;
  private URI uri;
  private Map<String, String[]> parameters;
  private Map<String, String> requestHeaders;
  private Map<String, String> responseHeaders;
  private Long latency;
  private String hostName;
  /**
   * Primitives read as 0 when never set, while the Boolean capture flags stay null.
   */
  private int port;
  private String scheme;
  private String requestPayload;
  private String responsePayload;
  private int statusCode;
  private String uncaughtExceptionMessage;
  private Boolean requestPayloadCaptureAttempted;
  private Boolean responsePayloadCaptureAttempted;
  private Boolean payloadCaptureAttempted;

}
