/*
 * Identifies an observed endpoint by URI and HTTP method, and checks whether an API entry from the
 * agent config refers to that same endpoint.
 */
package ai.caltevik.apisuite.mirror.agent.commons;

import ai.caltevik.apisuite.mirror.models.constant.HttpRequestMethod;
import ai.caltevik.apisuite.mirror.models.data.AgentConfig;
import ai.caltevik.apisuite.mirror.models.data.URI;

public class ObservedApi {
    private final URI uri;
    private final HttpRequestMethod method;

    /**
     * Builds the URI from a raw path through URI.getNonTemplatedURI; the other constructor keeps a
     * given URI as is.
     */
    public ObservedApi(final String uriPath, final HttpRequestMethod method) {
        this.uri = URI.getNonTemplatedURI(uriPath);
        this.method = method;
    }

    public boolean matches(final AgentConfig.ApiConfig apiConfig) {
        if (apiConfig == null) {
            return false;
        }
        // A null entry never matches; the methods must be identical before URI equality is
        // checked.
        if (this.method != apiConfig.getMethod()) {
            return false;
        }
        return this.uri.equals(apiConfig.getUri());
    }

    public ObservedApi(final URI uri, final HttpRequestMethod method) {
        this.uri = uri;
        this.method = method;
    }

    public URI getUri() {
        return this.uri;
    }

    public HttpRequestMethod getMethod() {
        return this.method;
    }
}
