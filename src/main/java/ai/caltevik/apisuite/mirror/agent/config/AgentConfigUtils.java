/*
 * Checks an agent config before use: five top-level settings must be present, and if a registered
 * API list is given, every entry needs a uri, method and buffer size.
 */
package ai.caltevik.apisuite.mirror.agent.config;

import ai.caltevik.apisuite.mirror.models.data.AgentConfig;

public class AgentConfigUtils {

    /**
     * A config is valid when it holds every field that the agent reads without a null check
     */
    public static boolean isConfigValid(final AgentConfig agentConfig) {
        // The config itself must not be null, since its getters are called directly.
        if (null == agentConfig.getBufferSyncFreqInSec() || null == agentConfig.getCaptureApiSample()
                || null == agentConfig.getConfigFetchFreqInSec() || null == agentConfig.getDiscoveryBufferSize()
                || null == agentConfig.getDiscoveryBufferSizePerApi()) {
            return false;
        }
        // A missing list means no registered APIs, which is allowed.
        if (null == agentConfig.getRegisteredApiConfigs()) {
            return true;
        }
        // allMatch is true on an empty list, and a null entry fails the check before its getters
        // are reached.
        return agentConfig.getRegisteredApiConfigs().stream().allMatch(apiConfig -> null != apiConfig
                && null != apiConfig.getUri() && null != apiConfig.getMethod() && null != apiConfig.getBufferSize());
    }
}
