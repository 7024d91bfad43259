/*
 * Represents a request path plus a flag saying whether any segment is a template, and gives it an
 * equality that compares segment by segment when either side is templated. Jackson builds
 * instances from plain text through getURIFrom, which sets the flag from URIUtils. hashCode uses
 * only the segment count so that templated and concrete paths that compare equal also hash alike.
 * The nested enum maps template display names to data types.
 */
package ai.caltevik.apisuite.mirror.models.data;

import ai.caltevik.apisuite.mirror.utils.URIUtils;

import com.fasterxml.jackson.annotation.JsonCreator;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * A request path; a templated one such as /orders/{number} equals every path whose segments it matches.
 */
@Getter
public class URI {

    private final String uriPath;
    private final boolean hasPathVariable;

    public URI(String uriPath, boolean hasPathVariable) {
        this.uriPath = uriPath;
        this.hasPathVariable = hasPathVariable;
    }

    /**
     * Reads a path given as text, such as the uri of a registered API in the agent config
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static URI getURIFrom(String uriPath) {
        // The flag is true when URIUtils.isPathSegmentTemplate accepts at least one segment.
        return new URI(uriPath, URIUtils.getPathSegments(uriPath).stream().anyMatch(URIUtils::isPathSegmentTemplate));
    }

    /**
     * Forces the flag false whatever the text holds, so comparing two such URIs falls back to
     * exact string equality.
     */
    public static URI getNonTemplatedURI(String uriPath) {
        return new URI(uriPath, false);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof URI)) {
            return false;
        }
        URI other = (URI) o;
        // Exact comparison only when neither side is templated; then "/a" and "/a/" differ.
        if (!hasPathVariable && !other.hasPathVariable) {
            return uriPath.equals(other.uriPath);
        }
        List<String> segments = URIUtils.getPathSegments(uriPath);
        List<String> otherSegments = URIUtils.getPathSegments(other.uriPath);
        // Paths of different lengths never match, even when a template is involved.
        if (segments.size() != otherSegments.size()) {
            return false;
        }
        for (int i = 0; i < segments.size(); i++) {
            // Each pair is decided by URIUtils.arePathSegmentMatching, and the first mismatch ends
            // the loop.
            if (!URIUtils.arePathSegmentMatching(segments.get(i), otherSegments.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Equal URIs have as many segments, whether templated or not
     */
    @Override
    public int hashCode() {
        // Consistent with equals: equal strings split into the same segments, and segment matching
        // needs equal counts, though many different paths share one hash.
        return URIUtils.getPathSegments(uriPath).size();
    }

    @Override
    public String toString() {
        return uriPath;
    }

    @Data
    @NoArgsConstructor
    public static class PathSegment {
        private String segmentName;
        private boolean templatedSegment;
        private SegmentTemplateDataType segmentTemplateDataType;
    }

    public enum SegmentTemplateDataType {
        NUMBER("{number}"),
        UUID("{uuid}"),
        STRING("{string}"),
        // any other template, such as {id}: it matches every value
        ANY("{any}");

        private final String pathDisplayName;

        SegmentTemplateDataType(String pathDisplayName) {
            this.pathDisplayName = pathDisplayName;
        }

        public String getPathDisplayName() {
            return pathDisplayName;
        }

        /**
         * Returns the constant whose display name equals the text exactly: "{uuid}" gives UUID,
         * while "{id}" or null gives ANY.
         */
        public static SegmentTemplateDataType getTemplateDataTypeByDisplayName(String displayName) {
            for (SegmentTemplateDataType type : values()) {
                if (type.pathDisplayName.equals(displayName)) {
                    return type;
                }
            }
            return ANY;
        }
    }
}
