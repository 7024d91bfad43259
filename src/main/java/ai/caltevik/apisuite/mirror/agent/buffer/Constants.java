/*
 * Shared constants for the monitoring backend: relative endpoint paths for config fetch and for
 * API-sample and code-sample ingestion, plus HTTP header names and default values.
 */
package ai.caltevik.apisuite.mirror.agent.buffer;

public class Constants {

    public static final String CONFIG_URI = "/api/v1/mirror/agent-config";
    public static final String SAMPLE_INGESTION_URI = "/api/v1/mirror/data-ingestion/api-sample";
    public static final String CODE_SCAN_INGESTION_URI = "/api/v1/mirror/data-ingestion/code-sample";

    /**
     * Unlike the paths above, these fields are not final, so any code can reassign them at
     * runtime.
     */
    public static String API_KEY_HEADER = "X-API-KEY";
    public static String API_KEY_HEADER_VALUE = "test123";
    public static String PARTNER_ID_HEADER = "X-PARTNER-ID";
    public static String PARTNER_ID_HEADER_VALUE = "test";
    public static String SERVICE_NAME_HEADER = "X-SERVICE-NAME";
    public static String TEAM_NAME_HEADER = "X-TEAM-NAME";
    public static String ENV_NAME_HEADER = "X-ENV-NAME";

}
