/*
 * Periodically fetches the agent config over HTTP on one scheduled thread, validates it, and
 * passes the outcome to every subscribed listener. init creates the executor and schedules the
 * first fetch 60 seconds later. Each run schedules the next as a one-shot task, using the config's
 * own fetch frequency after success and 60 seconds after failure. Listeners added later receive
 * only later results, and shutdown ends the chain.
 */
package ai.caltevik.apisuite.mirror.agent.config;

import ai.caltevik.apisuite.mirror.agent.ApimonitorHTTPConnection;
import ai.caltevik.apisuite.mirror.agent.SDKLogger;
import ai.caltevik.apisuite.mirror.agent.SDKVersion;
import ai.caltevik.apisuite.mirror.models.data.AgentConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.springframework.scheduling.concurrent.CustomizableThreadFactory;

public final class SimpleConfigManager implements ConfigManager {

    private final String apimonitorUrl;
    private final ApimonitorHTTPConnection apimonitorHTTPConnection;
    private final String userApplicationName;
    /**
     * A synchronized list still needs a manual lock while iterating, which both notify methods
     * take.
     */
    private final List<ConfigUpdateListener> configUpdateListeners =
            Collections.synchronizedList(new LinkedList<>());
    private final Map<String, String> configHeader;
    private final String agentId;

    /**
     * Created by init; while it is null, shutdown treats the manager as having nothing to stop.
     */
    private ScheduledExecutorService executorService;
    private SDKLogger logger; 

    public SimpleConfigManager(
            final String apimonitorUrl, final String userApplicationName, final String agentId, final ApimonitorHTTPConnection apimonitorHTTPConnection, final SDKLogger logger) {
        this.apimonitorUrl = apimonitorUrl;
        this.userApplicationName = userApplicationName;
        this.agentId = agentId;
        this.apimonitorHTTPConnection = apimonitorHTTPConnection;
        this.logger = logger;
        this.configHeader = new HashMap<>();
        // Each SDK version part is stored under its matching SDKVersion key.
        this.configHeader.put(SDKVersion.MAJOR_VERSION_KEY, SDKVersion.MAJOR_VERSION);
        this.configHeader.put(SDKVersion.MINOR_VERSION_KEY, SDKVersion.MINOR_VERSION);
    }

    @Override
    public boolean subscribeToUpdates(ConfigUpdateListener configUpdateListener) {
        this.configUpdateListeners.add(configUpdateListener);
        return true;
    }

    @Override
    public synchronized boolean shutdown() {
        logger.info("Shutting down SimpleConfigManager");
        // Before init there is no executor, so shutdown counts as already done.
        if (null == executorService) {
            logger.info("Shutting down executorService");
            return true;
        }
        if (executorService.isShutdown()) return true;

        // Stops in order first, then by interrupting, each step waiting up to 10 seconds.
        try {
            executorService.shutdown();
            boolean isExecutorTerminated = executorService.awaitTermination(10, TimeUnit.SECONDS);
            if (!isExecutorTerminated) {
                executorService.shutdownNow();
                isExecutorTerminated = executorService.awaitTermination(10, TimeUnit.SECONDS);

                if (!isExecutorTerminated) {
                    logger.error("Still not able to shutdown SimpleConfigManager's executorService");
                }
            }
        } catch (InterruptedException e) {
            logger.error("Error while shutting down SimpleConfigManager's executorService", e);
        }
        // Returns true once shutdown was requested, even if a running fetch did not finish in
        // time.
        return executorService.isShutdown();
    }

    @Override
    public synchronized boolean init() {
        try {
            executorService =
                    Executors.newSingleThreadScheduledExecutor(
                            new CustomizableThreadFactory("config-"));
            // No fetch happens at startup; the first config arrives after 60 seconds.
            scheduleConfigRefresh(60);

            return true;
        } catch (final Exception e) {
            logger.error("Error in SimpleConfigManager's init()", e);
        }
        return false;
    }

    /**
     * The next run is scheduled before listeners are notified, so a listener that throws is logged
     * without breaking the refresh chain. Scheduling after shutdown throws
     * RejectedExecutionException, which the catch logs, and the chain ends there.
     */
    private void scheduleConfigRefresh(int timeInSecs) {
        Runnable configRefreshRunnable =
                () -> {
                    try {
                        ConfigOrError configOrError = fetchConfig();

                        // A non-null error code marks failure; for example, an invalid config
                        // leads to a retry in 60 seconds followed by error callbacks.
                        if (null != configOrError.getErrorCode()) {
                            scheduleConfigRefresh(60);
                            onUnSuccessfulConfigFetch(configOrError.getErrorCode());
                        } else {
                            // On success the config sets the next delay; for example, a fetch
                            // frequency of 300 makes the next fetch happen 300 seconds later.
                            scheduleConfigRefresh(
                                    configOrError.getAgentConfig().getConfigFetchFreqInSec());
                            onSuccessfulConfigFetch(configOrError.getAgentConfig());
                        }
                    } catch (Exception e) {
                        logger.error("Error in SimpleConfigManager's scheduleConfigRefresh()", e);
                    }
                };
        executorService.schedule(configRefreshRunnable, timeInSecs, TimeUnit.SECONDS);
    }

    /**
     * Maps a null config and a config that fails AgentConfigUtils validation to INVALID_CONFIG,
     * and any exception thrown during the fetch to PARSE_ERROR, so callers never see an exception.
     */
    private ConfigOrError fetchConfig() {
        try {
            final AgentConfig agentConfig = apimonitorHTTPConnection.getSDKConfig();

            if (null == agentConfig) {
                logger.error("Received null config :");
                return new ConfigOrError(null, ConfigOrError.ErrorCode.INVALID_CONFIG);
            }

            if (AgentConfigUtils.isConfigValid(agentConfig)) return new ConfigOrError(agentConfig, null);

            logger.error("Received invalid config :" + agentConfig);
            return new ConfigOrError(null, ConfigOrError.ErrorCode.INVALID_CONFIG);
        } catch (Exception exception) {
            logger.error("Error while fetching config", exception);
            return new ConfigOrError(null, ConfigOrError.ErrorCode.PARSE_ERROR);
        }
    }

    /**
     * Listeners run on the config thread while the list lock is held, so subscribeToUpdates waits
     * until notification finishes.
     */
    private void onSuccessfulConfigFetch(AgentConfig agentConfig) {
        synchronized (configUpdateListeners) {
            for (ConfigUpdateListener configUpdateListener : configUpdateListeners) {
                configUpdateListener.onSuccessfulConfigUpdate(agentConfig);
            }
        }
    }

    /**
     * Every listener gets the same no-argument error callback, whatever the error code.
     */
    private void onUnSuccessfulConfigFetch(ConfigOrError.ErrorCode errorCode) {
        synchronized (configUpdateListeners) {
            for (ConfigUpdateListener configUpdateListener : configUpdateListeners) {
                configUpdateListener.onErroneousConfigUpdate();
            }
        }
    }

    /**
     * fetchConfig always sets exactly one field: a config on success or an error code on failure.
     */
    @AllArgsConstructor
    @Getter
    private static class ConfigOrError {
        private final AgentConfig agentConfig;
        private final ErrorCode errorCode;
        private enum ErrorCode{TIMEOUT,PARSE_ERROR,INVALID_CONFIG}
    }
}
