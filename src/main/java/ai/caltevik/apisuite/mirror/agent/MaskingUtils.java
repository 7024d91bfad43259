package ai.caltevik.apisuite.mirror.agent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaskingUtils {

    public static final String MASKED_VALUE = "********";

    /**
     * Returns a copy of the headers whose values are masked for the names in maskHeaders (compared without case)
     */
    public static Map<String, String> getReplacedHeaders(final Map<String, String> headers, final List<String> maskHeaders) {
        Map<String, String> replacedHeaders = new HashMap<>(headers);
        for (Map.Entry<String, String> header : replacedHeaders.entrySet()) {
            for (String maskHeader : maskHeaders) {
                if (maskHeader.trim().equalsIgnoreCase(header.getKey())) {
                    header.setValue(MASKED_VALUE);
                }
            }
        }
        return replacedHeaders;
    }
}
