/*
 * Generic description of one HTTP call: a URL, a body of type IN, query parameters, headers, and a
 * Jackson TypeReference naming the response type OUT. The constructor and setters store each value
 * by reference as given, with no validation, and every field can be replaced after construction.
 */
package ai.caltevik.apisuite.mirror.agent;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Map;

public class HttpRequest<IN, OUT> {
    private String url;
    private IN requestBody;
    private Map<String, String> queryParams;
    private Map<String, String> requestHeaders;
    /**
     * A TypeReference keeps full generic type information, so OUT can be a type such as
     * List<APISample>, which a plain Class cannot express.
     */
    private TypeReference<OUT> responseType;

    public String getUrl() {
        return url;
    }

    public IN getRequestBody() {
        return requestBody;
    }

    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    public TypeReference<OUT> getResponseType() {
        return responseType;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setRequestBody(final IN requestBody) {
        this.requestBody = requestBody;
    }

    public void setQueryParams(final Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    public void setRequestHeaders(final Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public void setResponseType(final TypeReference<OUT> responseType) {
        this.responseType = responseType;
    }

    /**
     * Accepts null for any argument; nothing here checks the values.
     */
    public HttpRequest(final String url, final IN requestBody, final Map<String, String> queryParams, final Map<String, String> requestHeaders, final TypeReference<OUT> responseType) {
        this.url = url;
        this.requestBody = requestBody;
        this.queryParams = queryParams;
        this.requestHeaders = requestHeaders;
        this.responseType = responseType;
    }
}
