/*
 * Callback for config refresh results: it receives each valid config or an error signal.
 */
package ai.caltevik.apisuite.mirror.agent.config;

import ai.caltevik.apisuite.mirror.models.data.AgentConfig;

public interface ConfigUpdateListener {

    void onSuccessfulConfigUpdate(AgentConfig agentConfig);

    void onErroneousConfigUpdate();
}
