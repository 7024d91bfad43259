/*
 * Buffer manager for the APIs listed in the config's registered entries; each config change gets a
 * fresh worker that sizes buffers from those entries.
 */
package ai.caltevik.apisuite.mirror.agent.buffer;

import ai.caltevik.apisuite.mirror.agent.ApimonitorHTTPConnection;
import ai.caltevik.apisuite.mirror.agent.SDKLogger;
import ai.caltevik.apisuite.mirror.agent.config.ConfigManager;
import ai.caltevik.apisuite.mirror.models.data.AgentConfig;

public class RegisteredApiBufferManager extends ApiBufferManager {

    public RegisteredApiBufferManager(final ConfigManager configManager,
                                      final ApimonitorHTTPConnection apimonitorHTTPConnection, final String apimonitorUrl,
                                      final SDKLogger logger) {
        super(configManager, apimonitorHTTPConnection, apimonitorUrl, logger);
    }

    /**
     * The new worker reads its per-API buffer sizes from this config.
     */
    @Override
    BufferManagerWorker<ApiBufferKey> createWorker(final AgentConfig agentConfig) {
        return new RegisteredApiBufferManagerWorker(agentConfig, apimonitorUrl, apimonitorHTTPConnection, logger);
    }
}
