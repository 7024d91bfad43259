/*
 * Buffers samples only for APIs that match a registered entry of the operating config, each with
 * the buffer size that entry names.
 */
package ai.caltevik.apisuite.mirror.agent.buffer;

import ai.caltevik.apisuite.mirror.agent.ApimonitorHTTPConnection;
import ai.caltevik.apisuite.mirror.agent.SDKLogger;
import ai.caltevik.apisuite.mirror.models.data.AgentConfig;

import java.util.List;

/**
 * Buffers the samples of the registered APIs, at most the bufferSize of its registered entry per API.
 */
class RegisteredApiBufferManagerWorker extends ApiBufferManagerWorker {

    RegisteredApiBufferManagerWorker(final AgentConfig config, final String apimonitorUrl,
                                     final ApimonitorHTTPConnection apimonitorHTTPConnection, final SDKLogger logger) {
        super(config, apimonitorUrl, apimonitorHTTPConnection, logger);
    }

    @Override
    boolean canAddBuffer(final ApiBufferKey apiBufferKey) {
        // Unregistered APIs, and entries with a size of 0 or less, never get a buffer.
        return getBufferSize(apiBufferKey) > 0;
    }

    @Override
    int getBufferSize(final ApiBufferKey apiBufferKey) {
        List<AgentConfig.ApiConfig> apiConfigs = getOperatingConfig().getRegisteredApiConfigs();
        // A config without registered entries registers nothing.
        if (null == apiConfigs) {
            return 0;
        }
        for (AgentConfig.ApiConfig apiConfig : apiConfigs) {
            // The first matching entry wins. URI equality follows template matching, so the entry
            // /orders/{number} matches the key for /orders/42 but not the one for /orders/abc.
            if (apiConfig.getMethod() == apiBufferKey.getMethod() && apiConfig.getUri().equals(apiBufferKey.getUri())) {
                return apiConfig.getBufferSize();
            }
        }
        return 0;
    }
}
