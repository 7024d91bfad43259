/*
 * Checks which configs AgentConfigUtils accepts, by parsing JSON with Jackson into AgentConfig and
 * checking it.
 */
package ai.caltevik.apisuite.mirror.agent.config;

import ai.caltevik.apisuite.mirror.models.data.AgentConfig;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class AgentConfigUtilsTest {

    /**
     * TOP leaves out discoveryBufferSizePerApi, so each case adds it or shows what its absence
     * does.
     */
    private static final String TOP = "\"bufferSyncFreqInSec\":5,\"captureApiSample\":true,\"configFetchFreqInSec\":5,"
            + "\"discoveryBufferSize\":5";

    private static boolean isValid(String json) throws Exception {
        return AgentConfigUtils.isConfigValid(new ObjectMapper().readValue(json, AgentConfig.class));
    }

    @Test
    void needsEveryFieldTheAgentReads() throws Exception {
        assertThat(isValid("{" + TOP + ",\"discoveryBufferSizePerApi\":2}")).isTrue();
        // Missing discoveryBufferSizePerApi makes the config invalid.
        assertThat(isValid("{" + TOP + "}")).isFalse();
        assertThat(isValid("{" + TOP + ",\"discoveryBufferSizePerApi\":2,\"registeredApiConfigs\":"
                + "[{\"uri\":\"/orders/{number}\",\"method\":\"POST\",\"bufferSize\":2}]}")).isTrue();
        // A registered entry without a bufferSize makes the whole config invalid.
        assertThat(isValid("{" + TOP + ",\"discoveryBufferSizePerApi\":2,\"registeredApiConfigs\":"
                + "[{\"uri\":\"/orders/{number}\",\"method\":\"POST\"}]}")).isFalse();
    }
}
