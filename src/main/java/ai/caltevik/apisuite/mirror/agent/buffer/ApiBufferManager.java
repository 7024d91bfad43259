/*
 * Keeps the current buffering worker, starting with one that captures nothing and swapping in a
 * worker made by the subclass whenever a different valid config arrives. An erroneous config
 * update goes back to capturing nothing. Callers take the worker through getWorker at each use, so
 * a swap takes effect for the next sample without further coordination.
 */
package ai.caltevik.apisuite.mirror.agent.buffer;

import ai.caltevik.apisuite.mirror.agent.ApimonitorHTTPConnection;
import ai.caltevik.apisuite.mirror.agent.SDKLogger;
import ai.caltevik.apisuite.mirror.agent.config.ConfigManager;
import ai.caltevik.apisuite.mirror.agent.config.ConfigUpdateListener;
import ai.caltevik.apisuite.mirror.models.data.APISample;
import ai.caltevik.apisuite.mirror.models.data.AgentConfig;

/**
 * Keeps the worker that buffers the samples, replacing it whenever the agent config changes.
 */
public abstract class ApiBufferManager implements ConfigUpdateListener {

    private final ConfigManager configManager;
    protected final ApimonitorHTTPConnection apimonitorHTTPConnection;
    protected final String apimonitorUrl;
    protected final SDKLogger logger;

    /**
     * Volatile because getWorker reads it without a lock while the synchronized config callbacks
     * replace it on another thread.
     */
    private volatile BufferManagerWorker<ApiBufferKey> worker;

    protected ApiBufferManager(final ConfigManager configManager, final ApimonitorHTTPConnection apimonitorHTTPConnection,
                               final String apimonitorUrl, final SDKLogger logger) {
        this.configManager = configManager;
        this.apimonitorHTTPConnection = apimonitorHTTPConnection;
        this.apimonitorUrl = apimonitorUrl;
        this.logger = logger;
        this.worker = new NoOpBufferManagerWorker(logger);
    }

    /**
     * Returns whatever the config manager answers for the subscription; until a config arrives the
     * no-op worker stays in place.
     */
    public boolean init() {
        return configManager.subscribeToUpdates(this);
    }

    public BufferManagerWorker<ApiBufferKey> getWorker() {
        return worker;
    }

    /**
     * Each subclass decides which kind of worker, and so which buffering rules, a new config
     * produces.
     */
    abstract BufferManagerWorker<ApiBufferKey> createWorker(AgentConfig agentConfig);

    @Override
    public synchronized void onSuccessfulConfigUpdate(final AgentConfig agentConfig) {
        // An unchanged config keeps the running worker and its buffers, so a periodic refetch of
        // the same config neither drops nor resends anything.
        if (!agentConfig.equals(worker.getOperatingConfig())) {
            replaceWorker(createWorker(agentConfig));
        }
    }

    @Override
    public synchronized void onErroneousConfigUpdate() {
        // Any failed or invalid config update turns capture off until a valid one comes.
        replaceWorker(new NoOpBufferManagerWorker(logger));
    }

    /**
     * The new worker is initialised before it is published, so no caller sees an uninitialised
     * worker. The old one is shut down only after the swap, so samples offered meanwhile reach the
     * new worker.
     */
    private void replaceWorker(final BufferManagerWorker<ApiBufferKey> newWorker) {
        BufferManagerWorker<ApiBufferKey> oldWorker = worker;
        newWorker.init();
        worker = newWorker;
        // its shutdown sends the samples that it still holds
        oldWorker.shutdown();
    }

    /**
     * The worker until a valid config has come: it captures nothing.
     */
    private static class NoOpBufferManagerWorker extends BufferManagerWorker<ApiBufferKey> {

        NoOpBufferManagerWorker(final SDKLogger logger) {
            super(logger);
        }

        @Override
        boolean init() {
            return true;
        }

        @Override
        public boolean offer(final ApiBufferKey apiBufferKey, final APISample apiSample) {
            // Refuses every sample; with canOffer also false, nothing is buffered or sent.
            return false;
        }

        @Override
        public boolean canOffer(final ApiBufferKey apiBufferKey) {
            return false;
        }

        /**
         * Nothing is ever buffered, so there is nothing to send.
         */
        @Override
        void syncForKey(final ApiBufferKey key) {
        }
    }
}
