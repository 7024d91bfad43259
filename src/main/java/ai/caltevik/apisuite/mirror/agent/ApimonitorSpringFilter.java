/*
 * Servlet filter that decides for each request whether its API traffic is captured, using an
 * AgentConfig that ConfigManager pushes in after init() subscribes this filter. Until the first
 * update arrives, the config is null and every request goes straight down the chain. A captured
 * request gets a RequestResponseContext holding the observed API, the config and a buffer key.
 * That context is handed, together with the filter chain, to ApimonitorApiProcessor: registered
 * APIs go to processRegisteredApi and all other non-blacklisted ones to processDiscoveredApi. In
 * those cases this filter never invokes the chain itself, so the request reaches the application
 * only if the processor does.
 */
package ai.caltevik.apisuite.mirror.agent;

import ai.caltevik.apisuite.mirror.agent.buffer.ApiBufferKey;
import ai.caltevik.apisuite.mirror.agent.commons.ObservedApi;
import ai.caltevik.apisuite.mirror.agent.config.ConfigManager;
import ai.caltevik.apisuite.mirror.agent.config.ConfigUpdateListener;
import ai.caltevik.apisuite.mirror.models.constant.HttpRequestMethod;
import ai.caltevik.apisuite.mirror.models.data.AgentConfig;
import ai.caltevik.apisuite.mirror.models.data.BlackListRule;

import java.io.IOException;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.annotation.Order;
import org.springframework.util.CollectionUtils;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.ContentCachingRequestWrapper;
import org.springframework.web.util.ContentCachingResponseWrapper;

@Order
public class ApimonitorSpringFilter extends OncePerRequestFilter implements ConfigUpdateListener {

    private static final Logger log = LogManager.getLogger(ApimonitorSpringFilter.class);
    /**
     * Replaced as a whole by the listener callbacks; doFilterInternal reads it exactly once per
     * request.
     */
    private AgentConfig agentConfig;
    private ConfigManager configManager;
    private ApimonitorApiProcessor apiProcessor;

    private String userApplicationName;

    private SDKLogger logger;

    public ApimonitorSpringFilter(ConfigManager configManager, ApimonitorApiProcessor apiProcessor, String userApplicationName, SDKLogger logger) {
        this.configManager = configManager;
        this.apiProcessor = apiProcessor;
        this.userApplicationName = userApplicationName;
        this.logger = logger;
    }

    /**
     * Must be called before the filter receives any config; until then agentConfig stays null and
     * no request is captured. Always returns true.
     */
    public boolean init() {
        logger.info("filter initalised");
        configManager.subscribeToUpdates(this);

        return true;
    }

    @Override
    protected void doFilterInternal(
            final HttpServletRequest servletRequest,
            final HttpServletResponse servletResponse,
            final FilterChain filterChain
    ) throws ServletException, IOException {
        // Reading the field once keeps the whole request on one config, even if an update replaces
        // the field midway.
        final AgentConfig agentConfigLocal = agentConfig;
        if(null == agentConfigLocal) {
            // If the agent config is null, we should just pass through.
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }

        // A null captureApiSample counts as off, so only an explicit true moves on to capture.
        if(null == agentConfigLocal.getCaptureApiSample()
                ||
           !agentConfigLocal.getCaptureApiSample()
        ){
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }

        // The blacklist is checked before registration, so a rule that matches a registered API
        // still skips capture.
        final ObservedApi observedApi = getObservedApiFromRequest(servletRequest);
        if(isBlackListedApi(observedApi, agentConfigLocal)) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }
        final RequestResponseContext context = new RequestResponseContext(servletRequest, servletResponse, userApplicationName);
        context.setObservedApi(observedApi);
        // The first registered config that matches wins; null means the API is unregistered.
        AgentConfig.ApiConfig apiConfig = getApiConfig(observedApi, agentConfigLocal);
        context.setAgentConfig(agentConfigLocal);

        // An apiConfig != null implies that the api is registered in the apimonitor.
        if(null != apiConfig) {
            context.setApiConfig(apiConfig);

            // Setting the Api buffer Key - for the in-memory buffer of API's
            context.setApiBufferKey(ApiBufferKey.getApiBufferKeyFrom(context.getApiConfig()));
            this.apiProcessor.processRegisteredApi(context, filterChain);
        } else {
            // Setting the Api buffer Key - for the in-memory buffer of API's
            context.setApiBufferKey(ApiBufferKey.getApiBufferKeyFrom(context.getObservedApi()));
            this.apiProcessor.processDiscoveredApi(context, filterChain);
        }
    }

    /**
     * Returns true on the first rule that matches both the URI and the method. An exception from
     * any rule is logged and treated as no match, so the request is then captured.
     */
    private boolean isBlackListedApi(ObservedApi observedApi, AgentConfig agentConfig) {
        try {
            if (null == agentConfig || null == agentConfig.getBlackListRules()) {
                return false;
            }
            for (BlackListRule blackListRule : agentConfig.getBlackListRules()) {
                if (blackListRule.matchesUri(observedApi.getUri(), observedApi.getMethod())) {
                    return true;
                }
            }
        } catch (Exception e) {
            logger.error("Error ApimonitorSpringFilter::isBlackListedApi", e);
        }
        return false;
    }

    /**
     * Scans the registered configs in list order and returns the first one that
     * observedApi.matches accepts. A null or empty list returns null, the same as no match.
     * agentConfig must be non-null, which doFilterInternal guarantees.
     */
    private AgentConfig.ApiConfig getApiConfig(ObservedApi observedApi, AgentConfig agentConfig) {
        if(CollectionUtils.isEmpty(agentConfig.getRegisteredApiConfigs())) {
            return null;
        }

        List<AgentConfig.ApiConfig> registeredApis = agentConfig.getRegisteredApiConfigs();
        for(AgentConfig.ApiConfig apiConfig: registeredApis) {
            if(observedApi.matches(apiConfig)) {
                return apiConfig;
            }
        }

        return null;
    }

    /**
     * getRequestURI leaves out the query string, so a call to /orders?id=7 is observed as /orders.
     */
    private ObservedApi getObservedApiFromRequest(HttpServletRequest servletRequest) {
        return new ObservedApi(
                servletRequest.getRequestURI(),
                HttpRequestMethod.valueOf(servletRequest.getMethod())
        );
    }

    @Override
    public void onSuccessfulConfigUpdate(AgentConfig agentConfig) {
        // The new config applies to requests that start after this assignment; requests already
        // running keep their local copy.
        this.agentConfig = agentConfig;
    }

    @Override
    public void onErroneousConfigUpdate() {
        // An erroneous update installs AgentConfig.noOpAgentConfig rather than null, so later
        // requests are checked against that config instead of passing through at the null check.
        this.agentConfig = AgentConfig.noOpAgentConfig;
    }

    /**
     * Per-request state shared between the filter and the processor. The request, response and
     * application name are fixed at construction; every other field starts null and is filled in
     * as handling proceeds. The filter sets observedApi, agentConfig, apiBufferKey and, for
     * registered APIs only, apiConfig. The Boolean and Long wrapper fields let null stand for "not
     * set yet".
     */
    public static class RequestResponseContext {
        /* region State*/

        // Immutable
        private final HttpServletRequest servletRequest;
        private final HttpServletResponse servletResponse;
        private final String applicationName;
        // Immutable
        /* region Constructor */
        public RequestResponseContext(
                final HttpServletRequest servletRequest,
                final HttpServletResponse servletResponse,
                final String applicationName
        ) {
            this.servletRequest = servletRequest;
            this.servletResponse = servletResponse;
            this.applicationName = applicationName;
        }
        /* endregion */

        // Mutable
        private ContentCachingRequestWrapper cachedRequest;
        /**
         * The filter never sets either cached wrapper, so both stay null unless a later stage
         * stores one.
         */
        private ContentCachingResponseWrapper cachedResponse;
        private ObservedApi observedApi;
        private AgentConfig.ApiConfig apiConfig;
        private AgentConfig agentConfig;
        private ApiBufferKey apiBufferKey;

        /**
         * Null means no attempt has been recorded, which is distinct from false.
         */
        private Boolean payloadCaptureAttempted;
        private Boolean requestPayloadCaptureAttempted;
        private Boolean responsePayloadCaptureAttempted;

        /**
         * Null until a later stage records it; the filter never sets it.
         */
        private Long latency;
        // Mutable

        /* endregion */
        /* region getters,setters*/

        public HttpServletRequest getServletRequest() {
            return servletRequest;
        }

        public HttpServletResponse getServletResponse() {
            return servletResponse;
        }

        public String getApplicationName() {
            return applicationName;
        }

        public ContentCachingRequestWrapper getCachedRequest() {
            return cachedRequest;
        }

        public ContentCachingResponseWrapper getCachedResponse() {
            return cachedResponse;
        }

        public ObservedApi getObservedApi() {
            return observedApi;
        }

        public AgentConfig.ApiConfig getApiConfig() {
            return apiConfig;
        }

        public AgentConfig getAgentConfig() {
            return agentConfig;
        }

        public ApiBufferKey getApiBufferKey() {
            return apiBufferKey;
        }

        public Boolean getPayloadCaptureAttempted() {
            return payloadCaptureAttempted;
        }

        public Boolean getRequestPayloadCaptureAttempted() {
            return requestPayloadCaptureAttempted;
        }

        public Boolean getResponsePayloadCaptureAttempted() {
            return responsePayloadCaptureAttempted;
        }

        public Long getLatency() {
            return latency;
        }

        public void setCachedRequest(final ContentCachingRequestWrapper cachedRequest) {
            this.cachedRequest = cachedRequest;
        }

        public void setCachedResponse(final ContentCachingResponseWrapper cachedResponse) {
            this.cachedResponse = cachedResponse;
        }

        public void setObservedApi(final ObservedApi observedApi) {
            this.observedApi = observedApi;
        }

        public void setApiConfig(final AgentConfig.ApiConfig apiConfig) {
            this.apiConfig = apiConfig;
        }

        public void setAgentConfig(final AgentConfig agentConfig) {
            this.agentConfig = agentConfig;
        }

        public void setApiBufferKey(final ApiBufferKey apiBufferKey) {
            this.apiBufferKey = apiBufferKey;
        }

        public void setPayloadCaptureAttempted(final Boolean payloadCaptureAttempted) {
            this.payloadCaptureAttempted = payloadCaptureAttempted;
        }

        public void setRequestPayloadCaptureAttempted(final Boolean requestPayloadCaptureAttempted) {
            this.requestPayloadCaptureAttempted = requestPayloadCaptureAttempted;
        }

        public void setResponsePayloadCaptureAttempted(final Boolean responsePayloadCaptureAttempted) {
            this.responsePayloadCaptureAttempted = responsePayloadCaptureAttempted;
        }

        public void setLatency(final Long latency) {
            this.latency = latency;
        }

        /* endregion */
    }
}
