/*
 * Holds agent settings read from JSON, with unknown fields ignored, or built through the builder,
 * the constructors or the setters. The nested ApiConfig describes one registered endpoint, with
 * its buffer size and sampling flags. The shared noOpAgentConfig is filled once with fixed
 * defaults by the static initializer.
 */
package ai.caltevik.apisuite.mirror.models.data;

import ai.caltevik.apisuite.mirror.models.constant.HttpRequestMethod;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public final class AgentConfig {

  private Integer bufferSyncFreqInSec;
  private Boolean captureApiSample;
  private Integer configFetchFreqInSec;
  /**
   * Builder.Default makes the builder fall back to this empty list rather than null.
   */
  @Builder.Default
  private List<ApiConfig> registeredApiConfigs = new ArrayList<>();
  private Date timestamp;
  private Integer discoveryBufferSize;
  private Integer discoveryBufferSizePerApi;
  @Builder.Default
  private List<BlackListRule> blackListRules = new ArrayList<>();
  @Builder.Default
  private Map<String, String> maskHeaders = new HashMap<>();

  /**
   * Built empty, then filled by the static block, which runs after this initializer because it
   * appears later.
   */
  public static final AgentConfig noOpAgentConfig = new AgentConfig();

  @Data
  @NoArgsConstructor
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ApiConfig {

    private URI uri;
    private HttpRequestMethod method;
    private Integer bufferSize;
    private Boolean captureSampleRequest;
    private Boolean captureSampleResponse;

    /**
     * Primitive parameters mean this path never leaves bufferSize or the capture flags null.
     */
    public ApiConfig(URI uri, HttpRequestMethod method, int bufferSize, boolean captureSampleRequest,
        boolean captureSampleResponse) {
      this.uri = uri;
      this.method = method;
      this.bufferSize = bufferSize;
      this.captureSampleRequest = captureSampleRequest;
      this.captureSampleResponse = captureSampleResponse;
    }

  }

  static {
    // Sets discovery buffers of 0 and a timestamp of Date(0), the epoch, and leaves blackListRules
    // and maskHeaders untouched.
    noOpAgentConfig.setBufferSyncFreqInSec(20);
    noOpAgentConfig.setCaptureApiSample(false);
    noOpAgentConfig.setConfigFetchFreqInSec(120);
    noOpAgentConfig.setDiscoveryBufferSize(0);
    noOpAgentConfig.setDiscoveryBufferSizePerApi(0);
    noOpAgentConfig.setRegisteredApiConfigs(new ArrayList<>());
    noOpAgentConfig.setTimestamp(new Date(0));
  }

}
