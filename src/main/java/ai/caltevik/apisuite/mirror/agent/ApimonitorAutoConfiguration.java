/*
 * Wires the monitoring agent into a Spring Boot application when apimonitor.enabled is true. The
 * filter bean reads the apimonitor properties and falls back to a no-op filter when the url or
 * application name is empty. Otherwise it builds the HTTP connection, config manager, two buffer
 * managers, processor and filter in dependency order, calling init on each that has one. After
 * startup, initscan reuses the same properties and the stored application context to post API
 * information to the inventory through the scanner config singleton.
 */
package ai.caltevik.apisuite.mirror.agent;

import ai.caltevik.apisuite.mirror.agent.buffer.Constants;
import ai.caltevik.apisuite.mirror.agent.buffer.DiscoveredApiBufferManager;
import ai.caltevik.apisuite.mirror.agent.buffer.RegisteredApiBufferManager;
import ai.caltevik.apisuite.mirror.agent.config.ConfigManager;
import ai.caltevik.apisuite.mirror.agent.config.SimpleConfigManager;
import ai.caltevik.apisuite.mirror.models.data.ApiOwner;
import ai.caltevik.apisuite.scanner.ApiScannerConfig;
import ai.caltevik.apisuite.scanner.EndpointService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.event.EventListener;
import org.springframework.web.filter.OncePerRequestFilter;

@Configuration(proxyBeanMethods = false)
@ConditionalOnProperty(name = "apimonitor.enabled", havingValue = "true")
@Import(ApimonitorHttpConnectionConfig.class)
public class ApimonitorAutoConfiguration implements ApplicationContextAware {
    /**
     * Stored by setApplicationContext and read only by initscan to give the endpoint scanner
     * access to the application's beans.
     */
    private ApplicationContext apiPulseContext;
    @Value("${apimonitor.url:}")
    private String url;
    @Value("${apimonitor.applicationName:}")
    private String userApplicationName;
    @Value("${apimonitor.loggingEnabled:false}")
    private boolean loggingEnabled;
    @Value("${apimonitor.logLevel:ERROR}")
    private String logLevel;
    @Value("${apimonitor.authKey:}")
    private String authKey;
    @Value("${apimonitor.environment:}")
    private String environment;
    @Value("${apimonitor.team:}")
    private String team;
    @Value("${apimonitor.apikey:}")
    private String apiKey;
    @Value("${apimonitor.accountid:}")
    private String accountId;
    /**
     * Bound from a comma-separated property; the names are passed to the processor for masking and
     * listed in the startup message.
     */
    @Value("${apimonitor.maskHeaders:}")
    private List<String> maskHeaders;

    /**
     * Registered only when the apimonitor.url property is present and not set to false; an empty
     * value still reaches the checks below.
     */
    @Bean
    @Qualifier("apimonitor-filter")
    @ConditionalOnProperty(prefix = "apimonitor", name = "url")
    OncePerRequestFilter getapimonitorSpringFilter(
            final ApimonitorHttpConnectionConfig apimonitorHttpConnectionConfig) {
        // valueOf throws IllegalArgumentException for an unknown level name, which fails bean
        // creation; a value such as " error " is trimmed and upper-cased to ERROR.
        SDKLogger.LogLevel logLevel = null == this.logLevel ? SDKLogger.LogLevel.ERROR
                : SDKLogger.LogLevel.valueOf(this.logLevel.trim().toUpperCase());
        SDKLogger sdkLogger = new SDKLogger(loggingEnabled, logLevel);

        // Missing mandatory settings are reported to standard output and the SDK log, and a no-op
        // filter is returned instead of the monitoring filter.
        if(null == url || url.length()==0){
            String message = "Mandatory Config `apimonitor.url` is missing";
            System.out.println(message);
            sdkLogger.forceLog(message);
            return new ApimonitorNoOpFilter();
        }

        if(null == userApplicationName || userApplicationName.length()==0){
            String message = "Mandatory Config `apimonitor.applicationName` is missing";
            System.out.println(message);
            sdkLogger.forceLog(message);
            return new ApimonitorNoOpFilter();
        }

        // Trimming writes back into the fields, so initscan, which runs after bean creation, sees
        // the trimmed url and application name.
        url = url.trim();
        userApplicationName = userApplicationName.trim();

        Random random = new Random();
        // The agent id is a fresh number from 0 to 999 on each start, so two running instances can
        // share one.
        int randomId = random.nextInt(1000);
        String agentId = String.valueOf(randomId);
        ApiOwner apiOwner = new ApiOwner();
        apiOwner.setEnv(environment);
        apiOwner.setTeam(team);
        apiOwner.setServiceName(userApplicationName);

        Map<String, String> accessHeaders = getAccessHeaders();
        ApimonitorHTTPConnection apimonitorHTTPConnection = new ApimonitorHTTPConnection(url, userApplicationName,
                agentId, apimonitorHttpConnectionConfig, sdkLogger, authKey, environment, apiOwner, accessHeaders);
        ConfigManager configManager = new SimpleConfigManager(url, userApplicationName, agentId,
                apimonitorHTTPConnection, sdkLogger);
        // The config manager is initialised first because both buffer managers and the filter are
        // built around it.
        configManager.init();

        RegisteredApiBufferManager registeredApiBufferManager = new RegisteredApiBufferManager(configManager,
                apimonitorHTTPConnection, url, sdkLogger);
        registeredApiBufferManager.init();

        DiscoveredApiBufferManager discoveredApiBufferManager = new DiscoveredApiBufferManager(configManager,
                apimonitorHTTPConnection, url, sdkLogger);
        discoveredApiBufferManager.init();

        ApimonitorApiProcessor apimonitorApiProcessor = new ApimonitorApiProcessor(registeredApiBufferManager,
                discoveredApiBufferManager, maskHeaders, sdkLogger);
        ApimonitorSpringFilter apimonitorSpringFilter = new ApimonitorSpringFilter(configManager,
                apimonitorApiProcessor, userApplicationName, sdkLogger);
        apimonitorSpringFilter.init();
        // The startup message lists the application name, url, agent id, SDK version and the
        // header names being masked.
        String message = String.format(
                "apimonitor Initialised!\napplicationName:: %s\nurl:: %s\nagentId:: %s\nSDK Version:: %s.%s\nHeader mask keys:: %s",
                userApplicationName, url, agentId, SDKVersion.MAJOR_VERSION, SDKVersion.MINOR_VERSION, String.join(", ", maskHeaders));
        System.out.println(message);
        sdkLogger.forceLog(message);

        return apimonitorSpringFilter;
    }

    /**
     * Builds the same five headers for the HTTP connection and the inventory post; unset
     * properties contribute empty strings because of their defaults.
     */
    private Map<String, String> getAccessHeaders() {
        Map<String, String> accessHeaders = new HashMap<>();
        accessHeaders.put(Constants.PARTNER_ID_HEADER, accountId);
        accessHeaders.put(Constants.API_KEY_HEADER, apiKey);
        accessHeaders.put(Constants.TEAM_NAME_HEADER, team);
        accessHeaders.put(Constants.SERVICE_NAME_HEADER, userApplicationName);
        accessHeaders.put(Constants.ENV_NAME_HEADER, environment);
        return accessHeaders;
    }

    /**
     * this function gets invoked when all the beans are loaded into spring boot
     * container. we start the scanner here
     */


    @EventListener(ApplicationStartedEvent.class)
    public void initscan() {
        // Any failure while scanning or posting is caught and printed with its message only, so
        // application startup continues.
        try {
            EndpointService endpointService = new EndpointService();
            // Spring calls setApplicationContext during bean setup, before
            // ApplicationStartedEvent, so the context is available here.
            endpointService.setApplicationContext(apiPulseContext);
            ApiScannerConfig apiScannerConfig = ApiScannerConfig.getInstance();
            apiScannerConfig.setEndpointService(endpointService);
            apiScannerConfig.setLogEnable(loggingEnabled);
            apiScannerConfig.printLog("maintaining api inventory", "");
            // The url set here is the field the filter bean may already have trimmed.
            apiScannerConfig.setApiFlowBackendUrl(url);
            apiScannerConfig.setUserApplicationName(userApplicationName);
            Map<String, String> accessHeaders = getAccessHeaders();
            apiScannerConfig.setAccessHeaders(accessHeaders);
            apiScannerConfig.postApiInfoToInventory();
        } catch (Exception e) {
            ApiScannerConfig apiScannerConfig = ApiScannerConfig.getInstance();
            apiScannerConfig.printLog("exception occured while trying to maintain api inventory", e.getMessage());
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.apiPulseContext = applicationContext;
    }

}
