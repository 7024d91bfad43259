/*
 * Gives fixed connection and read timeouts in milliseconds, five and ten seconds, through two
 * getters that always return the same values.
 */
package ai.caltevik.apisuite.mirror.agent;

public class ApimonitorHttpConnectionConfig {

    private static final int CONNECT_TIMEOUT_IN_MILLIS = 5000;
    private static final int READ_TIMEOUT_IN_MILLIS = 10000;

    public int getConnectTimeout() {
        return CONNECT_TIMEOUT_IN_MILLIS;
    }

    public int getReadTimeout() {
        return READ_TIMEOUT_IN_MILLIS;
    }
}
