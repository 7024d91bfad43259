/*
 * Lifecycle contract for config sources: start, register update listeners, stop.
 */
package ai.caltevik.apisuite.mirror.agent.config;

public interface ConfigManager {

    boolean init();

    boolean subscribeToUpdates(ConfigUpdateListener configUpdateListener);

    boolean shutdown();
}
