/*
 * Base for workers that keep one Buffer of API samples per ApiBufferKey and periodically pass each
 * key to the subclass's syncForKey on a dedicated scheduled thread. The constructor that takes a
 * config starts that fixed-delay schedule. The logger-only constructor starts none and leaves
 * config null. shutdown stops the scheduler, runs one last syncForKey pass over every key, then
 * clears each buffer and empties the map.
 */
package ai.caltevik.apisuite.mirror.agent.buffer;

import ai.caltevik.apisuite.mirror.agent.SDKLogger;
import ai.caltevik.apisuite.mirror.models.data.APISample;
import ai.caltevik.apisuite.mirror.models.data.AgentConfig;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

import org.springframework.scheduling.concurrent.CustomizableThreadFactory;

public abstract class BufferManagerWorker<K> {

    /**
     * Shared between the sync thread and callers of offer; the concurrent map lets the sync pass
     * iterate keys while entries are added.
     */
    protected final ConcurrentMap<ApiBufferKey, Buffer> bufferMap = new ConcurrentHashMap<>();

    protected final SDKLogger logger;

    private final ScheduledExecutorService bufferSyncExecutorService = Executors.newSingleThreadScheduledExecutor(
            new CustomizableThreadFactory("buffer-"));

    private final AgentConfig config;
    private final String apimonitorUrl;

    public BufferManagerWorker(@NonNull final AgentConfig config, String apimonitorUrl, SDKLogger logger) {
        this.config = config;
        this.apimonitorUrl = apimonitorUrl;
        this.logger = logger;
        // Exceptions are caught inside the task because a scheduleWithFixedDelay task that throws
        // is never run again.
        Runnable syncForKeysRunnable = () -> {
            try {
                syncForKeys();
            } catch (Exception e) {
                logger.error("Error in BufferManagerWorker's syncForKeys()", e);
            }
        };
        // The first sync runs one period after construction, and each later one a full period
        // after the previous run ends; with 30 seconds, runs start at about 30s, then 60s plus the
        // first run's duration.
        bufferSyncExecutorService.scheduleWithFixedDelay(syncForKeysRunnable, config.getBufferSyncFreqInSec(),
                config.getBufferSyncFreqInSec(), TimeUnit.SECONDS);
    }


    /**
     * No task is scheduled here, so syncs happen only during shutdown, and getOperatingConfig
     * returns null.
     */
    public BufferManagerWorker(SDKLogger logger) {
        this.config = null;
        this.apimonitorUrl = null;
        this.logger = logger;
    }

    abstract boolean init();

    abstract boolean offer(K key, APISample apiSample);

    abstract boolean canOffer(K key);

    public AgentConfig getOperatingConfig() {
        return this.config;
    }

    public abstract boolean offer(ApiBufferKey apiBufferKey, APISample apiSample);

    public abstract boolean canOffer(ApiBufferKey apiBufferKey);

    public boolean shutdown() {
        logger.info("Shutting down ApiSampleBufferManagerWorker");
        // A repeated shutdown skips the executor steps but still repeats the final sync and
        // cleanup.
        if (bufferSyncExecutorService.isShutdown()) {
            cleanUpBufferMap();
            return true;
        }

        // Stops in order first, then by interrupting, each step waiting up to 10 seconds.
        try {
            bufferSyncExecutorService.shutdown();
            boolean isExecutorTerminated =
                    bufferSyncExecutorService.awaitTermination(10, TimeUnit.SECONDS);
            if (!isExecutorTerminated) {
                bufferSyncExecutorService.shutdownNow();
                isExecutorTerminated =
                        bufferSyncExecutorService.awaitTermination(10, TimeUnit.SECONDS);

                if (!isExecutorTerminated) {
                    logger.error(
                            "Still not able to shutdown " + "ApiSampleBufferManagerWorker's bufferSyncExecutorService");
                }
            }
        } catch (InterruptedException e) {
            logger.error("Error while shutting down ApiSampleBufferManagerWorker's bufferSyncExecutorService", e);
        }

        cleanUpBufferMap();

        // Returns true once shutdown was requested, even if the last wait timed out and a task is
        // still running.
        return bufferSyncExecutorService.isShutdown();
    }

    /**
     * Syncs every key before clearing, so samples still buffered get a final syncForKey pass on
     * the calling thread.
     */
    private void cleanUpBufferMap() {
        syncForKeys();
        for (ApiBufferKey apiBufferKey : bufferMap.keySet()) {
            Buffer apiSampleBuffer = bufferMap.get(apiBufferKey);
            if (null != apiSampleBuffer) {
                apiSampleBuffer.clear();
            }
        }
        bufferMap.clear();
    }

    abstract void syncForKey(ApiBufferKey key);

    private void syncForKeys() {
        final Set<ApiBufferKey> keys = bufferMap.keySet();
        if (null == keys || keys.size() == 0) {
            return;
        }
        keys.forEach(this::syncForKey);
    }
}
