/*
 * Compares concrete request path segments with templated segments written in braces, and picks the
 * best candidate for a segment. Raw strings become PathSegment objects and are classified as
 * numeric, UUID-shaped, id-like or plain string. Segments are then matched either pairwise through
 * arePathSegmentMatching or against a candidate list through getClosestMatchingPathSegment, which
 * tries an exact literal before a template of the fitting data type. getURIFrom rebuilds a path
 * from segments, and all methods are static, sharing only the regex and the UUID group lengths.
 */
package ai.caltevik.apisuite.mirror.utils;

import ai.caltevik.apisuite.mirror.models.data.URI;
import ai.caltevik.apisuite.mirror.models.data.URI.PathSegment;
import ai.caltevik.apisuite.mirror.models.data.URI.SegmentTemplateDataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static ai.caltevik.apisuite.mirror.utils.ApimonitorCommonUtils.isBlank;
import static ai.caltevik.apisuite.mirror.utils.ApimonitorCommonUtils.split;

public class URIUtils {

    /**
     * Anchored pattern of ASCII letters and digits; "*" also accepts an empty group, but isUUID's
     * length check rejects that.
     */
    public static Pattern alphaNumericPattern = Pattern.compile("^[a-zA-Z0-9]*$");
    /**
     * Character count required for each dash-separated group, by position:
     * "123e4567-e89b-12d3-a456-426614174000" splits into groups of 8, 4, 4, 4 and 12.
     */
    private static final int[] uuidGroupLengths = {8, 4, 4, 4, 12};

    /**
     * True when both are null, both blank or equal, or when exactly one is a template and the
     * other value fits its data type.
     */
    public static boolean arePathSegmentMatching(String pathVariableA, String pathVariableB) {
        if(null ==pathVariableA && null == pathVariableB)
            return true;
        else if(null ==pathVariableA || null == pathVariableB)
            return false;

        if(isBlank(pathVariableA) && isBlank(pathVariableB))
            return true;
        else if(isBlank(pathVariableA) || isBlank(pathVariableB))
            return false;

        if (pathVariableA.equals(pathVariableB)) {
            return true;
        }

        boolean isPathVariableATemplate = isPathSegmentTemplate(pathVariableA);
        boolean isPathVariableBTemplate = isPathSegmentTemplate(pathVariableB);

        // Two different templates, or two different literals, never match; only a literal paired
        // with a template needs a type check.
        if (isPathVariableATemplate && isPathVariableBTemplate) {
            return false;
        } else if (!isPathVariableATemplate && !isPathVariableBTemplate) {
            return false;
        }

        // pathSegmentBelongsTo takes the concrete value first and the template second, so the
        // arguments are swapped by which side is the template.
        if(isPathVariableATemplate) {
            return pathSegmentBelongsTo(pathVariableB, pathVariableA);
        } else {
            return pathSegmentBelongsTo(pathVariableA, pathVariableB);
        }
    }

    /**
     * The template's data type comes from getPathSegment. A UUID template also accepts id-like
     * values such as "ord_12345ab", and a data type other than number, UUID or string accepts any
     * value.
     */
    private static boolean pathSegmentBelongsTo(String pathSegment, String pathVariable) {
        PathSegment templatePathSegment = getPathSegment(pathVariable);
        if(isNumericSegment(templatePathSegment)) {
            return isNumeric(pathSegment);
        } else if(isUUIDSegment(templatePathSegment)) {
            return isUUID(pathSegment) || isIdType(pathSegment);
        } else if(templatePathSegment.getSegmentTemplateDataType() == SegmentTemplateDataType.STRING){
            // A string template does not match numeric, UUID or id-like values
            return !(isNumeric(pathSegment) || isUUID(pathSegment) || isIdType(pathSegment));
        } else {
            return true;
        }
    }

    /**
     * The check runs after trimming, so " {id} " counts as a template but "{id" does not.
     */
    public static boolean isPathSegmentTemplate(String pathSegment) {
        if(isBlank(pathSegment)) return false;
        pathSegment = pathSegment.trim();
        return pathSegment.startsWith("{") && pathSegment.endsWith("}");
    }

    /**
     * Drops the first and last characters after trimming, so "{userId}" gives "userId". An empty
     * string makes substring throw, so callers should check with isPathSegmentTemplate first.
     */
    public static String getVariableId(String pathSegment) {
        pathSegment = pathSegment.trim();
        return pathSegment.substring(1, pathSegment.length() - 1);
    }

    /**
     * A blank URI gives a new empty list instead of calling split.
     */
    public static List<String> getPathSegments(String uri) {
        if(isBlank(uri))
            return new ArrayList<>();

        return ApimonitorCommonUtils.split(uri, "/");
    }

    /**
     * A template input matches only the first template candidate with the same data type, never a
     * literal. A literal input takes the first literal with an equal name, and otherwise the first
     * template whose type fits its shape. Null input or an empty list gives null.
     */
    public static PathSegment getClosestMatchingPathSegment(PathSegment pathSegment, List<PathSegment> candidates) {
        if(null == pathSegment || null == candidates || candidates.size() == 0)
            return null;

        if(pathSegment.isTemplatedSegment()) {
            return candidates.stream()
                    .filter(PathSegment::isTemplatedSegment)
                    .filter(candidate -> pathSegment.getSegmentTemplateDataType() == candidate.getSegmentTemplateDataType())
                    .findFirst().orElse(null);
        } else {
            PathSegment exactMatch = candidates.stream().filter(e -> !e.isTemplatedSegment())
                    .filter(candidate -> candidate.getSegmentName().equals(pathSegment.getSegmentName()))
                    .findFirst().orElse(null);
            if(null != exactMatch)
                return exactMatch;

            // "42" maps to the NUMBER template, "ord_12345ab" (id-like) to UUID, and "users" to
            // STRING. If no template of that type exists, the result is null.
            if(URIUtils.isNumericSegment(pathSegment)) {
                return closestMatchingTemplate(candidates, SegmentTemplateDataType.NUMBER).orElse(null);
            } else if(URIUtils.isUUIDSegment(pathSegment)) {
                return closestMatchingTemplate(candidates, SegmentTemplateDataType.UUID).orElse(null);
            } else {
                return closestMatchingTemplate(candidates, SegmentTemplateDataType.STRING).orElse(null);
            }
        }
    }

    /**
     * The first matching template in list order wins, so candidate order sets priority.
     */
    public static Optional<PathSegment> closestMatchingTemplate(List<PathSegment> candidates, SegmentTemplateDataType type) {
        return candidates.stream().filter(PathSegment::isTemplatedSegment)
                .filter(candidate -> candidate.getSegmentTemplateDataType() == type).findFirst();
    }

    public static boolean isNumericSegment(PathSegment pathSegment) {
        if(pathSegment.isTemplatedSegment()) {
            return pathSegment.getSegmentTemplateDataType() == SegmentTemplateDataType.NUMBER;
        } else {
            return ApimonitorCommonUtils.isParsableNumber(pathSegment.getSegmentName());
        }
    }

    public static boolean isUUIDSegment(PathSegment pathSegment) {
        if(pathSegment.isTemplatedSegment()) {
            return pathSegment.getSegmentTemplateDataType() == SegmentTemplateDataType.UUID;
        } else {
            // For literals, id-like values count as UUIDs here, unlike in
            // isUUIDNonTemplateSegment.
            return isUUID(pathSegment.getSegmentName()) || isIdType(pathSegment.getSegmentName());
        }
    }

    /**
     * Needs at least 10 characters, more than one letter and more than four digits. Other
     * characters such as "_" count only toward the length. "ord_12345ab" has 5 letters and 5
     * digits, so it qualifies, while "user12" is too short. Pure digit strings never qualify.
     */
    public static boolean isIdType(String pathString) {
        if(null ==pathString || pathString.length() < 10) {
            return false;
        }

        int intCount = 0;
        int charCount = 0;

        for(int i=0; i< pathString.length(); i++) {
            if(Character.isDigit(pathString.charAt(i))) {
                intCount++;
            } else if(Character.isLetter(pathString.charAt(i))) {
                charCount++;
            }
        }
        return charCount > 1 && intCount > 4;
    }

    /**
     * Requires exactly five dash-separated groups, each made only of ASCII letters and digits and
     * of the length in uuidGroupLengths. Letters are not limited to hex, so
     * "zzzzzzzz-zzzz-zzzz-zzzz-zzzzzzzzzzzz" also passes.
     */
    public static boolean isUUID(String string) {
        List<String> splits = split(string, "-");
        if(splits.size() != 5)
            return false;

        for(int i = 0; i < splits.size(); i++) {
            Matcher matcher = alphaNumericPattern.matcher(splits.get(i));
            if(!matcher.matches() || splits.get(i).length() != uuidGroupLengths[i])
                return false;
        }
        return true;
    }

    public static boolean isNumeric(String string) {
        return ApimonitorCommonUtils.isParsableNumber(string);
    }

    /**
     * Null in gives null out; otherwise a new list holding only literal numeric segments, in their
     * original order.
     */
    public static List<PathSegment> filterNumericNonTemplateSegments(List<PathSegment> segments) {
        if(null == segments)
            return null;
        return segments.stream().filter(URIUtils::isNumericNonTemplateSegment).collect(Collectors.toList());
    }

    public static boolean isNumericNonTemplateSegment(PathSegment pathSegment) {
        if(null == pathSegment)
            return false;
        else if(pathSegment.isTemplatedSegment())
            return false;

        return isNumeric(pathSegment.getSegmentName());
    }

    /**
     * Keeps only literal segments in strict UUID form; id-like values are dropped here.
     */
    public static List<PathSegment> filterUUIDNonTemplateSegments(List<PathSegment> segments) {
        if(null == segments)
            return null;
        return segments.stream().filter(e-> URIUtils.isUUIDNonTemplateSegment(e)).collect(Collectors.toList());
    }

    public static boolean isUUIDNonTemplateSegment(PathSegment pathSegment) {
        if(null == pathSegment)
            return false;
        else if(pathSegment.isTemplatedSegment())
            return false;

        return isUUID(pathSegment.getSegmentName());
    }

    public static boolean isTemplateSegment(PathSegment pathSegment) {
        if(null == pathSegment)
            return false;
        return pathSegment.isTemplatedSegment();
    }

    /**
     * Copies the data type, template flag and name into a new instance, so later setter calls on
     * one do not change the other.
     */
    public static PathSegment getDeepClone(PathSegment pathSegment) {
        PathSegment cloneSegment = new PathSegment();
        cloneSegment.setSegmentTemplateDataType(pathSegment.getSegmentTemplateDataType());
        cloneSegment.setTemplatedSegment(pathSegment.isTemplatedSegment());
        cloneSegment.setSegmentName(pathSegment.getSegmentName());
        return cloneSegment;
    }

    /**
     * For a template, the data type is looked up from the whole braced string, and the name
     * becomes that type's display name.
     */
    public static PathSegment getPathSegment(String segmentName) {
        if(isPathSegmentTemplate(segmentName)) {
            return getTemplateSegment(SegmentTemplateDataType.getTemplateDataTypeByDisplayName(segmentName));
        } else {
            return getNonTemplateSegment(segmentName);
        }

    }

    public static PathSegment getNonTemplateSegment(String segmentName) {
        PathSegment pathSegment = new PathSegment();
        pathSegment.setSegmentName(segmentName);
        pathSegment.setTemplatedSegment(false);
        return pathSegment;
    }

    public static PathSegment getTemplateSegment(SegmentTemplateDataType segmentTemplateDataType) {
        PathSegment pathSegment = new PathSegment();
        pathSegment.setTemplatedSegment(true);
        pathSegment.setSegmentTemplateDataType(segmentTemplateDataType);
        // The display name replaces the variable name, so templates of the same type build the
        // same segment name.
        pathSegment.setSegmentName(segmentTemplateDataType.getPathDisplayName());
        return pathSegment;
    }

    public static URI getURIFrom(List<PathSegment> pathSegments) {
        // A null or empty list gives null rather than a root path.
        if(null == pathSegments || pathSegments.size() == 0) {
            return null;
        }

        StringBuffer stringBuffer = new StringBuffer();
        boolean hasPathVariable = false;
        for(PathSegment pathSegment: pathSegments) {
            stringBuffer.append("/");
            // Once any segment is a template, the flag stays true for the rest of the loop.
            hasPathVariable  = hasPathVariable || pathSegment.isTemplatedSegment();
            stringBuffer.append(pathSegment.getSegmentName());
        }
        // Every segment is preceded by "/", so literals "users" and "42" give "/users/42" with the
        // flag false.
        return new URI(stringBuffer.toString(), hasPathVariable);
    }
}
