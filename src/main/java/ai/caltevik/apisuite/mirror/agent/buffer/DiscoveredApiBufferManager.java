/*
 * Buffer manager for APIs seen in traffic that need no registration; each config change gets a
 * fresh worker that applies the discovery limits.
 */
package ai.caltevik.apisuite.mirror.agent.buffer;

import ai.caltevik.apisuite.mirror.agent.ApimonitorHTTPConnection;
import ai.caltevik.apisuite.mirror.agent.SDKLogger;
import ai.caltevik.apisuite.mirror.agent.config.ConfigManager;
import ai.caltevik.apisuite.mirror.models.data.AgentConfig;

public class DiscoveredApiBufferManager extends ApiBufferManager {

    public DiscoveredApiBufferManager(final ConfigManager configManager,
                                      final ApimonitorHTTPConnection apimonitorHTTPConnection, final String apimonitorUrl,
                                      final SDKLogger logger) {
        super(configManager, apimonitorHTTPConnection, apimonitorUrl, logger);
    }

    /**
     * The worker shares this manager's connection and URL and takes the new config as its
     * operating config.
     */
    @Override
    BufferManagerWorker<ApiBufferKey> createWorker(final AgentConfig agentConfig) {
        return new DiscoveredApiBufferManagerWorker(agentConfig, apimonitorUrl, apimonitorHTTPConnection, logger);
    }
}
