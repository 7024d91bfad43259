/*
 * Holds one buffer per API key, made lazily on the first accepted sample, and sends a key's
 * waiting samples as a single batch. Subclasses decide whether an API without a buffer may get one
 * and how large that buffer is. canOffer gates on the config's capture flag and on the buffer's
 * room; offer itself does not repeat those checks.
 */
package ai.caltevik.apisuite.mirror.agent.buffer;

import ai.caltevik.apisuite.mirror.agent.ApimonitorHTTPConnection;
import ai.caltevik.apisuite.mirror.agent.SDKLogger;
import ai.caltevik.apisuite.mirror.models.data.APISample;
import ai.caltevik.apisuite.mirror.models.data.AgentConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a {@link SimpleBuffer} per API and sends the waiting samples of each API in one batch.
 */
abstract class ApiBufferManagerWorker extends BufferManagerWorker<ApiBufferKey> {

    private final ApimonitorHTTPConnection apimonitorHTTPConnection;

    ApiBufferManagerWorker(final AgentConfig config, final String apimonitorUrl,
                           final ApimonitorHTTPConnection apimonitorHTTPConnection, final SDKLogger logger) {
        super(config, apimonitorUrl, logger);
        this.apimonitorHTTPConnection = apimonitorHTTPConnection;
    }

    /**
     * Whether a buffer may be made for an API that has none yet
     */
    abstract boolean canAddBuffer(ApiBufferKey apiBufferKey);

    abstract int getBufferSize(ApiBufferKey apiBufferKey);

    @Override
    boolean init() {
        return true;
    }

    @Override
    public boolean canOffer(final ApiBufferKey apiBufferKey) {
        // Boolean.TRUE.equals treats a missing (null) captureApiSample the same as false, so
        // nothing is captured.
        if (!Boolean.TRUE.equals(getOperatingConfig().getCaptureApiSample())) {
            return false;
        }
        Buffer buffer = bufferMap.get(apiBufferKey);
        // For a new API the subclass's limits decide. For a known one, only whether its buffer
        // still has room matters.
        return null == buffer ? canAddBuffer(apiBufferKey) : buffer.canOffer();
    }

    @Override
    public boolean offer(final ApiBufferKey apiBufferKey, final APISample apiSample) {
        // The buffer is sized once, when it is created, from the config this worker operates on.
        return bufferMap.computeIfAbsent(apiBufferKey, key -> new SimpleBuffer(getBufferSize(key))).offer(apiSample);
    }

    @Override
    void syncForKey(final ApiBufferKey key) {
        Buffer buffer = bufferMap.get(key);
        List<APISample> apiSamples = new ArrayList<>();
        // Drains only as many samples as the buffer held when the loop began; samples added during
        // the loop wait for the next sync.
        for (int count = buffer.getContentCount(); count > 0; count--) {
            apiSamples.add(buffer.poll());
        }
        // An empty buffer sends nothing, so idle APIs cause no requests.
        if (!apiSamples.isEmpty()) {
            apimonitorHTTPConnection.sendSamples(apiSamples);
        }
    }
}
