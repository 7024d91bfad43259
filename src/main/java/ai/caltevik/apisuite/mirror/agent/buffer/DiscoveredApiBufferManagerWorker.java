/*
 * Buffers samples of any observed API, limited both in how many APIs get buffers and in how many
 * samples each buffer holds, as set by the operating config.
 */
package ai.caltevik.apisuite.mirror.agent.buffer;

import ai.caltevik.apisuite.mirror.agent.ApimonitorHTTPConnection;
import ai.caltevik.apisuite.mirror.agent.SDKLogger;
import ai.caltevik.apisuite.mirror.models.data.AgentConfig;

/**
 * Buffers the samples of the discovered APIs: at most discoveryBufferSizePerApi samples for each of at most
 * discoveryBufferSize APIs.
 */
class DiscoveredApiBufferManagerWorker extends ApiBufferManagerWorker {

    DiscoveredApiBufferManagerWorker(final AgentConfig config, final String apimonitorUrl,
                                     final ApimonitorHTTPConnection apimonitorHTTPConnection, final SDKLogger logger) {
        super(config, apimonitorUrl, apimonitorHTTPConnection, logger);
    }

    @Override
    boolean canAddBuffer(final ApiBufferKey apiBufferKey) {
        // With discoveryBufferSize 5 and four buffers already made, a fifth API gets one and a
        // sixth does not. A per-API size of 0 turns discovery off entirely.
        return getBufferSize(apiBufferKey) > 0 && bufferMap.size() < getOperatingConfig().getDiscoveryBufferSize();
    }

    @Override
    int getBufferSize(final ApiBufferKey apiBufferKey) {
        return getOperatingConfig().getDiscoveryBufferSizePerApi();
    }
}
