/*
 * Captures samples of HTTP calls as they pass through a servlet filter chain and hands them to a
 * buffer worker. A filter calls processRegisteredApi or processDiscoveredApi with a per-request
 * context. Each method asks its buffer manager's worker whether a sample for the context's key may
 * be offered, runs the rest of the chain, and offers one sample after the chain returns or throws.
 * The registered path may also swap in caching wrappers so bodies can be read after the chain,
 * times the chain, and flushes the cached response body at the end. The context object carries all
 * state between these steps.
 */
package ai.caltevik.apisuite.mirror.agent;

import ai.caltevik.apisuite.mirror.agent.buffer.ApiBufferKey;
import ai.caltevik.apisuite.mirror.agent.buffer.BufferManagerWorker;
import ai.caltevik.apisuite.mirror.agent.buffer.DiscoveredApiBufferManager;
import ai.caltevik.apisuite.mirror.agent.buffer.RegisteredApiBufferManager;
import ai.caltevik.apisuite.mirror.models.data.APISample;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.util.ContentCachingRequestWrapper;
import org.springframework.web.util.ContentCachingResponseWrapper;

/**
 * The fields are set once in the constructor and never changed; per-request data lives only in the
 * context argument.
 */
public class ApimonitorApiProcessor {
    private final RegisteredApiBufferManager registeredApiBufferManager;
    private final DiscoveredApiBufferManager discoveredApiBufferManager;
    /**
     * Header names whose values MaskingUtils replaces in both the request and the response header
     * maps of each sample.
     */
    private final List<String> maskHeaders;
    private final SDKLogger logger;


    /**
     * Reuses an existing caching wrapper instead of nesting a second one, so the chain and the
     * sample read the same cached bytes.
     */
    private static ContentCachingRequestWrapper wrapRequest( HttpServletRequest request) {
        if (request instanceof ContentCachingRequestWrapper ) {
            return (ContentCachingRequestWrapper ) request;
        }

        return new ContentCachingRequestWrapper (request);
    }

    /**
     * Same reuse rule as wrapRequest, applied to the response side.
     */
    private static ContentCachingResponseWrapper wrapResponse( HttpServletResponse response) {
        if (response instanceof ContentCachingResponseWrapper ) {
            return (ContentCachingResponseWrapper ) response;
        }

        return new ContentCachingResponseWrapper (response);
    }

    public void processDiscoveredApi(final ApimonitorSpringFilter.RequestResponseContext context, final FilterChain filterChain)
            throws ServletException, IOException {
        BufferManagerWorker<ApiBufferKey> worker = discoveredApiBufferManager.getWorker();
        // Without a worker there is nowhere to offer a sample, so the request is only passed down
        // the chain.
        if (null == worker) {
            logger.error("BufferManagerWorker is NULL inside RegisteredApiProcessor");
            doFilter(filterChain, context);
            return;
        }

        // Decided once, before the chain runs; when false, no sample is built on either the
        // success or the exception path.
        boolean canOffer = worker.canOffer(context.getApiBufferKey());
        // Discovered calls never wrap the request or response and measure no latency, so their
        // samples carry headers, parameters and status but no bodies.
        context.setPayloadCaptureAttempted(false);

        try {
            doFilter(filterChain, context);
        } catch (Exception exception) {
            // The sample is offered with the exception before it is rethrown, so the caller still
            // sees the original failure; tryOffering swallows its own errors and cannot replace
            // it.
            if (canOffer) {
                tryOffering(context, exception, worker);
            }
            throw exception;
        }


        if (canOffer) {
            tryOffering(context, null, worker);
        }
    }

    public void processRegisteredApi(final ApimonitorSpringFilter.RequestResponseContext context, final FilterChain filterChain)
            throws ServletException, IOException {
        BufferManagerWorker<ApiBufferKey> worker = registeredApiBufferManager.getWorker();
        if (null == worker) {
            logger.error("BufferManagerWorker is NULL inside RegisteredApiProcessor");
            doFilter(filterChain, context);
            return;
        }

        boolean canOffer = worker.canOffer(context.getApiBufferKey());
        context.setPayloadCaptureAttempted(true);

        // Capture request and response payloads if flags are set
        boolean requestPayloadCaptureAttempted = false;
        boolean responsePayloadCaptureAttempted = false;
        // Wrappers are installed only when a sample will be offered, so requests the worker
        // rejects are not buffered in memory.
        if (canOffer) {
            // Only an explicit false in the API config turns capture off; a missing config or a
            // null flag both count as capture.
            requestPayloadCaptureAttempted = shouldCaptureRequest(context);
            if (requestPayloadCaptureAttempted) {
                context.setCachedRequest(wrapRequest(context.getServletRequest()));
            }

            responsePayloadCaptureAttempted = shouldCaptureResponse(context);
            if (responsePayloadCaptureAttempted) {
                context.setCachedResponse(wrapResponse(context.getServletResponse()));
            }

            // The flags are recorded only when canOffer is true; otherwise the context keeps
            // whatever values it already held.
            context.setRequestPayloadCaptureAttempted(requestPayloadCaptureAttempted);
            context.setResponsePayloadCaptureAttempted(responsePayloadCaptureAttempted);
        }

        // Start sending http request along the chain of OncePerRequestFilters
        try {
            long startTime = 0;
            // Latency is wall-clock milliseconds around the chain only, and it stays unset when
            // the chain throws.
            boolean shouldComputeLatency = canOffer;
            if(shouldComputeLatency){
                 startTime = System.currentTimeMillis();
            }

            doFilter(filterChain, context);

            if(shouldComputeLatency){
                long endTime = System.currentTimeMillis();
                // For example, a start of 1000 and an end of 1042 give a latency of 42 ms.
                context.setLatency(endTime - startTime);
            }
        } catch (Exception exception) {
            if (canOffer) {
                tryOffering(context, exception, worker);
            }
            throw exception;
        }

        // The sample must be built before copyBodyToResponse, because that call writes the cached
        // body to the real response and empties the wrapper's buffer, after which
        // getContentAsByteArray would return nothing.
        if (canOffer) {
            tryOffering(context, null, worker);
        }
        if (null != context.getCachedResponse()) {
            // Downstream writes went only into the wrapper's buffer, so without this copy the
            // client would receive no body.
            context.getCachedResponse().copyBodyToResponse();
        }
    }

    private void tryOffering(final ApimonitorSpringFilter.RequestResponseContext context, final Exception exception,
                             final BufferManagerWorker<ApiBufferKey> worker) {
        // Any failure while building or offering the sample is discarded, so monitoring errors do
        // not change the request's outcome.
        try {
            APISample apiSample = getBufferEntryForApiSample(context, exception);

            if (null != apiSample) {
                worker.offer(context.getApiBufferKey(), apiSample);
            }
        } catch (Exception e) {}
    }

    /**
     * Executes the filter chain, either use the cached request/response or the default servlet request/response
     */
    private void doFilter(final FilterChain filterChain, final ApimonitorSpringFilter.RequestResponseContext context)
            throws ServletException, IOException {
        // Passing the wrappers when present makes downstream reads and writes go through them,
        // which is what fills their caches.
        filterChain.doFilter(null != context.getCachedRequest() ? context.getCachedRequest() : context.getServletRequest(),
                null != context.getCachedResponse() ? context.getCachedResponse() : context.getServletResponse());
    }
    /**
     * Returns false if the 'captureSampleRequest' flag is explicitly set to false for that API
     */
    private boolean shouldCaptureRequest(final ApimonitorSpringFilter.RequestResponseContext context) {
        // Example: with no config, or with captureSampleRequest null, this returns true; only
        // captureSampleRequest set to false returns false.
        if (null != context.getApiConfig() && null != context.getApiConfig().getCaptureSampleRequest()
                && !context.getApiConfig().getCaptureSampleRequest()) {
            return false;
        }

        return true;
    }

    /**
     * Returns false if the 'captureSampleResponse' flag is explicitly set to false for that API
     */
    private boolean shouldCaptureResponse(final ApimonitorSpringFilter.RequestResponseContext context) {
        // Mirrors shouldCaptureRequest for captureSampleResponse.
        if (null != context.getApiConfig() && null != context.getApiConfig().getCaptureSampleResponse()
                && !context.getApiConfig().getCaptureSampleResponse()) {
            return false;
        }

        return true;
    }

    /**
     * Populates the {@link APISample} object that will be sent to the backend
     * Use the cachedRequest/cachedResponse if available, otherwise default to servletRequest/servletResponse
     */
    private APISample getBufferEntryForApiSample(final ApimonitorSpringFilter.RequestResponseContext context, final Exception exception) {
        // Fields are filled in order inside one try block; if a step throws, the error is logged
        // and the sample is returned with only the fields set before that step.
        APISample apiSample = new APISample();
        apiSample.setApplicationName(context.getApplicationName());

        try {

            // The configured method wins over the observed one when an API config exists.
            if (null != context.getApiConfig()) {
                apiSample.setMethod(context.getApiConfig().getMethod());
            } else {
                apiSample.setMethod(context.getObservedApi().getMethod());
            }

            apiSample.setRawUri(context.getObservedApi().getUri().getUriPath());
            apiSample.setUri(context.getObservedApi().getUri());
            apiSample.setParameters(getParameters(context.getServletRequest()));
            apiSample.setRequestHeaders(MaskingUtils.getReplacedHeaders(getRequestHeaders(context), maskHeaders));
            apiSample.setResponseHeaders(MaskingUtils.getReplacedHeaders(getResponseHeaders(context), maskHeaders));
            apiSample.setLatency(context.getLatency());
            apiSample.setHostName(context.getServletRequest().getServerName());
            apiSample.setPort(context.getServletRequest().getServerPort());
            apiSample.setScheme(context.getServletRequest().getScheme());

            // Set request payload if captured
            if (null != context.getCachedRequest()) {
                // The cached request holds only the bytes downstream code actually read, and new
                // String decodes them with the platform default charset.
                apiSample.setRequestPayload(new String(context.getCachedRequest().getContentAsByteArray()));
            }

            // This is the default status; it is overridden below by the cached response status on
            // success, or by 500 when an exception was passed in.
            apiSample.setStatusCode(context.getServletResponse().getStatus());

            if (null == exception) {
                // Set response payload if captured
                if (null != context.getCachedResponse()) {
                    apiSample.setResponsePayload(new String(context.getCachedResponse().getContentAsByteArray()));
                    apiSample.setStatusCode(context.getCachedResponse().getStatus());
                }
            } else {
                // Prefers the cause's message, so an exception that wraps the real failure reports
                // the inner message; the status is then forced to 500 whatever the response says.
                apiSample.setUncaughtExceptionMessage(null != exception.getCause() ? exception.getCause().getMessage()
                        : exception.getMessage());
                apiSample.setStatusCode(500);
            }

            apiSample.setRequestPayloadCaptureAttempted(context.getRequestPayloadCaptureAttempted());
            apiSample.setResponsePayloadCaptureAttempted(context.getResponsePayloadCaptureAttempted());
            apiSample.setPayloadCaptureAttempted(context.getPayloadCaptureAttempted());

        } catch (Exception e) {
            logger.error("Error create bufferEntry for API", e);
        }

        return apiSample;
    }

    /**
     * The cached request is preferred when present; for a header sent more than once, getHeader
     * keeps only its first value.
     */
    private Map<String, String> getRequestHeaders(final ApimonitorSpringFilter.RequestResponseContext context) {
        HttpServletRequest httpServletRequest = null;
        if (null != context.getCachedRequest()) {
            httpServletRequest = context.getCachedRequest();
        } else {
            httpServletRequest = context.getServletRequest();
        }

        if (null == httpServletRequest) {
            return new HashMap<>();
        }

        Enumeration<String> headerNames = httpServletRequest.getHeaderNames();
        Map<String, String> headerMap = new HashMap<>();

        if (headerNames != null) {
            while (headerNames.hasMoreElements()) {
                String headerName = headerNames.nextElement();
                headerMap.put(headerName, httpServletRequest.getHeader(headerName));
            }
        }

        return headerMap;
    }

    private Map<String, String> getResponseHeaders(final ApimonitorSpringFilter.RequestResponseContext context) {
        HttpServletResponse httpServletResponse = null;

        if (null != context.getCachedResponse()) {
            httpServletResponse = context.getCachedResponse();
        } else {
            httpServletResponse = context.getServletResponse();
        }

        // Yields an empty map when there is no response or it reports no header names.
        if (null == httpServletResponse || null == httpServletResponse.getHeaderNames()) {
            return new HashMap<>();
        }

        Collection<String> headerNames = httpServletResponse.getHeaderNames();
        Map<String, String> headerMap = new HashMap<>();

        for (String header : headerNames) {
            headerMap.put(header, httpServletResponse.getHeader(header));
        }

        // Content-Type is always written from getContentType, which may be null, and replaces any
        // value already stored under that exact key.
        headerMap.put("Content-Type",httpServletResponse.getContentType());
        return headerMap;
    }

    private Map<String, String[]> getParameters(final HttpServletRequest servletRequest) {
        // A shallow copy into a fresh HashMap: the value arrays are shared with the servlet's map,
        // not cloned.
        Map<String, String[]> servletParameterMap = servletRequest.getParameterMap();
        Map<String, String[]> parameterMap = new HashMap<>();

        for (String key : servletParameterMap.keySet()) {
            parameterMap.put(key, servletParameterMap.get(key));
        }

        return parameterMap;
    }

    public ApimonitorApiProcessor(final RegisteredApiBufferManager registeredApiBufferManager,
                                  final DiscoveredApiBufferManager discoveredApiBufferManager, final List<String> maskHeaders,
                                  final SDKLogger logger) {
        this.registeredApiBufferManager = registeredApiBufferManager;
        this.discoveredApiBufferManager = discoveredApiBufferManager;
        this.maskHeaders = maskHeaders;
        this.logger = logger;
    }
}
