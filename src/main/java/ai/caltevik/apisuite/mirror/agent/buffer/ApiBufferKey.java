/*
 * Identifies an API by its URI and HTTP method, built either from a registered API entry of the
 * agent config or from an observed request, so that both lead to the same buffer.
 */
package ai.caltevik.apisuite.mirror.agent.buffer;

import ai.caltevik.apisuite.mirror.agent.commons.ObservedApi;
import ai.caltevik.apisuite.mirror.models.constant.HttpRequestMethod;
import ai.caltevik.apisuite.mirror.models.data.AgentConfig;
import ai.caltevik.apisuite.mirror.models.data.URI;

import lombok.Data;

@Data
public class ApiBufferKey {

    private final URI uri;
    private final HttpRequestMethod method;

    public static ApiBufferKey getApiBufferKeyFrom(AgentConfig.ApiConfig apiConfig) {
        return new ApiBufferKey(apiConfig.getUri(), apiConfig.getMethod());
    }

    public static ApiBufferKey getApiBufferKeyFrom(ObservedApi observedApi) {
        return new ApiBufferKey(observedApi.getUri(), observedApi.getMethod());
    }
}
