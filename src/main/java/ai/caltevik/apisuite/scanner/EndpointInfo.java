/*
 * Mutable description of one HTTP endpoint, filled by ApiScannerConfig.getMappingInfo. It holds
 * the path pattern, one HTTP method name, the handler signature text, the return type's class name
 * and a map describing each parameter. Instances are grouped by controller class in
 * ServiceApiDetails and serialized with Gson, so the field names become the JSON keys.
 */
package ai.caltevik.apisuite.scanner;

import java.util.Map;

public class EndpointInfo {
    private String pattern;
    /**
     * HTTP method name such as GET, or null when the mapping lists no methods.
     */
    private String method;
    /**
     * Text of Method.toString for the handler, giving its full signature.
     */
    private String methodDetails;
    /**
     * Declared as Object, but getMappingInfo stores the return type's fully qualified class name
     * as a String.
     */
    private Object returnParameter;
    /**
     * Keyed by parameter name. Each value is a map with the keys dataType, name, type (header,
     * query, path, body or unknown), class and sampleJson.
     */
    private Map<Object, Object> inputParameter;

    public EndpointInfo() {
    }

    public String getPattern() {
        return this.pattern;
    }

    public String getMethod() {
        return this.method;
    }

    public String getMethodDetails() {
        return this.methodDetails;
    }

    public Object getReturnParameter() {
        return this.returnParameter;
    }

    public Map<Object, Object> getInputParameter() {
        return this.inputParameter;
    }

    public void setPattern(final String pattern) {
        this.pattern = pattern;
    }

    public void setMethod(final String method) {
        this.method = method;
    }

    public void setMethodDetails(final String methodDetails) {
        this.methodDetails = methodDetails;
    }

    public void setReturnParameter(final Object returnParameter) {
        this.returnParameter = returnParameter;
    }

    public void setInputParameter(final Map<Object, Object> inputParameter) {
        this.inputParameter = inputParameter;
    }

    /**
     * Field-by-field equality over all five fields; inputParameter compares its nested detail maps
     * by content.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof EndpointInfo)) return false;
        final EndpointInfo other = (EndpointInfo) o;
        if (!other.canEqual(this)) return false;
        final Object this$pattern = this.getPattern();
        final Object other$pattern = other.getPattern();
        if (this$pattern == null ? other$pattern != null : !this$pattern.equals(other$pattern)) return false;
        final Object this$method = this.getMethod();
        final Object other$method = other.getMethod();
        if (this$method == null ? other$method != null : !this$method.equals(other$method)) return false;
        final Object this$methodDetails = this.getMethodDetails();
        final Object other$methodDetails = other.getMethodDetails();
        if (this$methodDetails == null ? other$methodDetails != null : !this$methodDetails.equals(other$methodDetails))
            return false;
        final Object this$returnParameter = this.getReturnParameter();
        final Object other$returnParameter = other.getReturnParameter();
        if (this$returnParameter == null ? other$returnParameter != null : !this$returnParameter.equals(other$returnParameter))
            return false;
        final Object this$inputParameter = this.getInputParameter();
        final Object other$inputParameter = other.getInputParameter();
        if (this$inputParameter == null ? other$inputParameter != null : !this$inputParameter.equals(other$inputParameter))
            return false;
        return true;
    }

    /**
     * Lets a subclass with extra state refuse equality so that equals stays symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof EndpointInfo;
    }

    @Override
    public int hashCode() {
        // Multiplier 59 with 43 for null; with every field null the steps give 102, 6061, 357642,
        // 21100921 and finally 1244954382.
        final int PRIME = 59;
        int result = 1;
        final Object $pattern = this.getPattern();
        result = result * PRIME + ($pattern == null ? 43 : $pattern.hashCode());
        final Object $method = this.getMethod();
        result = result * PRIME + ($method == null ? 43 : $method.hashCode());
        final Object $methodDetails = this.getMethodDetails();
        result = result * PRIME + ($methodDetails == null ? 43 : $methodDetails.hashCode());
        final Object $returnParameter = this.getReturnParameter();
        result = result * PRIME + ($returnParameter == null ? 43 : $returnParameter.hashCode());
        final Object $inputParameter = this.getInputParameter();
        result = result * PRIME + ($inputParameter == null ? 43 : $inputParameter.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Lists all five fields, with the parameter map printed through its own toString.
        return "EndpointInfo(pattern=" + this.getPattern() + ", method=" + this.getMethod() + ", methodDetails=" + this.getMethodDetails() + ", returnParameter=" + this.getReturnParameter() + ", inputParameter=" + this.getInputParameter() + ")";
    }
}
