/*
 * Holds the scanner's shared settings, turns Spring MVC handler mappings into endpoint
 * descriptions, and posts those descriptions as JSON to a backend. getMappingInfo reads one
 * RequestMappingInfo and HandlerMethod into an EndpointInfo. For each parameter it records how the
 * parameter is bound and adds a sample JSON built from a default value of the parameter's class.
 * postApiInfoToInventory later collects the endpoints from the EndpointService into a
 * ServiceApiDetails, serializes it, and sends it with the configured access headers. The service,
 * headers, application name and backend URL are read directly during posting, so they must be set
 * on the shared instance first.
 */
package ai.caltevik.apisuite.scanner;

import ai.caltevik.apisuite.mirror.agent.buffer.Constants;
import ai.caltevik.apisuite.mirror.models.constant.HttpRequestMethod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Parameter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.MonthDay;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.Period;
import java.time.Year;
import java.time.YearMonth;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.core.MethodParameter;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;

public class ApiScannerConfig {
    /**
     * Single shared instance, created lazily by getInstance; volatile, so a thread that reads it
     * as non-null also sees a fully built object.
     */
    private static volatile ApiScannerConfig instance;
    /**
     * Source of the controller-to-endpoints map read by getPayloadToPush; stays null until
     * setEndpointService is called.
     */
    EndpointService endpointService;
    /**
     * Built once per instance with the java.time adapters, and used by sampleJson so that date and
     * time samples come out as strings rather than as objects of internal fields.
     */
    Gson gson = getGsonObject();
    /**
     * Extra headers added to every inventory POST; if it is left null, the post stops at the
     * header loop and nothing is sent.
     */
    private Map<String, String> accessHeaders;
    private String userApplicationName;
    /**
     * Boxed flag; printLog treats null the same as false.
     */
    private Boolean logEnable;
    /**
     * Base URL; the ingestion path constant is appended to it when posting.
     */
    private String apiFlowBackendUrl;

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists. The
     * inner test, run under the class lock, stops two threads that both saw null from each
     * creating an instance.
     */
    public static ApiScannerConfig getInstance() {
        if (instance == null) {
            synchronized (ApiScannerConfig.class) {
                if (instance == null) {
                    instance = new ApiScannerConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Each java.time type becomes a single JSON string; for example Duration.ofSeconds(90) gives
     * "PT1M30S". serializeNulls keeps entries whose value is null, so a sample that could not be
     * built still shows its key, as in {"id":null}.
     */
    private Gson getGsonObject() {
        return new GsonBuilder()
                // Date and time types
                .registerTypeAdapter(LocalDate.class,
                        (JsonSerializer<LocalDate>) (src, typeOfSrc, context) ->
                                new JsonPrimitive(src.format(DateTimeFormatter.ISO_LOCAL_DATE)))
                .registerTypeAdapter(LocalTime.class,
                        (JsonSerializer<LocalTime>) (src, typeOfSrc, context) ->
                                new JsonPrimitive(src.format(DateTimeFormatter.ISO_LOCAL_TIME)))
                .registerTypeAdapter(LocalDateTime.class,
                        (JsonSerializer<LocalDateTime>) (src, typeOfSrc, context) ->
                                new JsonPrimitive(src.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)))
                .registerTypeAdapter(Instant.class,
                        (JsonSerializer<Instant>) (src, typeOfSrc, context) ->
                                new JsonPrimitive(src.toString()))
                .registerTypeAdapter(ZonedDateTime.class,
                        (JsonSerializer<ZonedDateTime>) (src, typeOfSrc, context) ->
                                new JsonPrimitive(src.format(DateTimeFormatter.ISO_ZONED_DATE_TIME)))
                .registerTypeAdapter(OffsetDateTime.class,
                        (JsonSerializer<OffsetDateTime>) (src, typeOfSrc, context) ->
                                new JsonPrimitive(src.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)))
                .registerTypeAdapter(OffsetTime.class,
                        (JsonSerializer<OffsetTime>) (src, typeOfSrc, context) ->
                                new JsonPrimitive(src.format(DateTimeFormatter.ISO_OFFSET_TIME)))

                // Year-related types
                .registerTypeAdapter(Year.class,
                        (JsonSerializer<Year>) (src, typeOfSrc, context) ->
                                new JsonPrimitive(src.toString()))
                .registerTypeAdapter(YearMonth.class,
                        (JsonSerializer<YearMonth>) (src, typeOfSrc, context) ->
                                new JsonPrimitive(src.format(DateTimeFormatter.ofPattern("yyyy-MM"))))
                .registerTypeAdapter(MonthDay.class,
                        (JsonSerializer<MonthDay>) (src, typeOfSrc, context) ->
                                new JsonPrimitive(src.format(DateTimeFormatter.ofPattern("MM-dd"))))

                // Duration and Period
                .registerTypeAdapter(Duration.class,
                        (JsonSerializer<Duration>) (src, typeOfSrc, context) ->
                                new JsonPrimitive(src.toString()))
                .registerTypeAdapter(Period.class,
                        (JsonSerializer<Period>) (src, typeOfSrc, context) ->
                                new JsonPrimitive(src.toString()))
                .serializeNulls()
                .create();

    }

    /**
     * Builds one EndpointInfo from a mapping and its handler, and returns null instead of throwing
     * if any step fails, so callers must handle null. Only the first path pattern and the first
     * HTTP method given by each set's iterator are kept.
     */
    EndpointInfo getMappingInfo(RequestMappingInfo info, HandlerMethod method) {
        EndpointInfo endpointInfo = new EndpointInfo();
        try {
            // A null patterns condition or an empty pattern set throws here, which ends in the
            // catch and a null result.
            endpointInfo.setPattern(info.getPathPatternsCondition().getPatterns().iterator().next().getPatternString());

            Set<RequestMethod> methods = info.getMethodsCondition().getMethods();
            // An empty method set means the mapping accepts any HTTP method; in that case method
            // is left null.
            if (methods != null && !methods.isEmpty()) {
                endpointInfo.setMethod(methods.iterator().next().name());
            }

            // Method.toString gives the full signature: modifiers, return type, declaring class,
            // method name and parameter types.
            endpointInfo.setMethodDetails(method.getMethod().toString());
            // Fetch return type
            endpointInfo.setReturnParameter(method.getReturnType().getParameterType().getName());

            // Fetch parameters
            Map<Object, Object> inputParameters = new HashMap<>();
            // Each parameter becomes a detail map keyed by its reflective name. When class files
            // carry no parameter names, these names come out as arg0, arg1 and so on.
            for (MethodParameter parameter : method.getMethodParameters()) {
                String type = getParameterType(parameter);
                // The raw reflective Parameter at the same index supplies the name and the erased
                // declared class.
                Parameter nativeParameter = parameter.getExecutable().getParameters()[parameter.getParameterIndex()];
                String name = nativeParameter.getName();
                String dataType = nativeParameter.getType().getSimpleName();
                String qualifiedName = nativeParameter.getType().getName();
                Map<String, String> details = new HashMap<>();
                details.put("dataType", dataType);
                details.put("name", name);
                details.put("type", type);
                details.put("class", qualifiedName);
                // The qualified name lets sampleJson load the class again; for example, a String
                // parameter named q yields {"q":""}.
                details.put("sampleJson", sampleJson(qualifiedName, name));
                inputParameters.put(name, details);
            }
            endpointInfo.setInputParameter(inputParameters);
            return endpointInfo;
        } catch (Exception e) {
            // Only the handler's simple method name goes into the message, and printLog shows it
            // only when logging is on.
            String msg = "Error while processing endpoint info for method: " + method.getMethod().getName();
            printLog(e.getMessage(), msg);
            return null;
        }
    }


    /**
     * Produces a one-entry JSON object that maps variableName to a default value of className.
     * Reflection failures are caught, the value stays null, and serializeNulls still writes it
     * out.
     */
    private String sampleJson(String className, String variableName) {
        Object instance = null;
        try {
            // Spring's ClassUtils also accepts primitive names such as int. It resolves through
            // this class's loader, so a type that loader cannot see throws ClassNotFoundException
            // and gives a null sample.
            Class<?> clazz = ClassUtils.forName(className, ApiScannerConfig.class.getClassLoader());
            if (clazz.isEnum()) {
                Object[] enumConstants = clazz.getEnumConstants();
                // Uses the first declared constant; an enum with no constants gives null.
                instance = enumConstants.length > 0 ? enumConstants[0] : null;
            } else if (clazz.isPrimitive() || clazz == Integer.class || clazz == Long.class || clazz == Short.class
                    || clazz == Double.class || clazz == Float.class || clazz == Byte.class
                    || clazz == Character.class || clazz == Boolean.class) {
                // A one-element array of a primitive type is zero-filled, so this reads the boxed
                // default value, for example 0 for int or false for boolean. For a wrapper class
                // the element is null, so the sample shows null.
                instance = Array.get(Array.newInstance(clazz, 1), 0);
            } else if (clazz == String.class) {
                instance = "";
            } else if (clazz == LocalDateTime.class) {
                // These branches read the current clock, so the sample text differs from run to
                // run.
                instance = LocalDateTime.now();
            } else if (clazz == LocalDate.class) {
                instance = LocalDate.now();
            } else if (clazz == LocalTime.class) {
                instance = LocalTime.now();
            } else if (clazz == Instant.class) {
                instance = Instant.now();
            } else if (clazz == ZonedDateTime.class) {
                instance = ZonedDateTime.now();
            } else if (clazz == OffsetDateTime.class) {
                instance = OffsetDateTime.now();
            } else if (clazz == OffsetTime.class) {
                instance = OffsetTime.now();
            } else if (clazz == YearMonth.class) {
                instance = YearMonth.now();
            } else if (clazz == Year.class) {
                instance = Year.now();
            } else if (clazz == MonthDay.class) {
                instance = MonthDay.now();
            } else if (clazz == Duration.class) {
                // Zero-length values, which the adapters write as "PT0S" here and "P0D" for the
                // Period below.
                instance = Duration.ofSeconds(0);
            } else if (clazz == Period.class) {
                instance = Period.ofDays(0);
            } else {
                // Any other class needs an accessible no-argument constructor. Interfaces,
                // abstract classes, types without one, and constructors that throw all land in the
                // catch and give a null sample.
                instance = clazz.getDeclaredConstructor().newInstance();
            }
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException |
                 NoSuchMethodException | ClassNotFoundException e) {
        }
        // Keying by the parameter name wraps the value; for example, an int named page becomes
        // {"page":0}.
        Map<String, Object> result = new HashMap<>();
        result.put(variableName, instance);
        return gson.toJson(result);
    }

    /**
     * Checks the annotations in a fixed order and returns the first match. Parameters with none of
     * the four, such as servlet request objects, are labelled unknown.
     */
    private String getParameterType(MethodParameter parameter) {
        if (parameter.hasParameterAnnotation(RequestHeader.class)) {
            return "header";
        } else if (parameter.hasParameterAnnotation(RequestParam.class)) {
            return "query";
        } else if (parameter.hasParameterAnnotation(PathVariable.class)) {
            return "path";
        } else if (parameter.hasParameterAnnotation(RequestBody.class)) {
            return "body";
        }
        return "unknown";
    }

    /**
     * Wraps the current endpoint map together with the application name. It serializes with a new
     * default Gson, not the configured one, so the java.time adapters and null output do not apply
     * here. Returns null if serialization throws.
     */
    private String getPayloadToPush() {
        Map<Class<?>, List<EndpointInfo>> endpointList = endpointService.getEndpoints();
        ServiceApiDetails serviceApiDetails = new ServiceApiDetails();
        serviceApiDetails.setServiceName(userApplicationName);
        serviceApiDetails.setControllerVsApis(endpointList);
        String json = null;
        try {
            json = new Gson().toJson(serviceApiDetails);
        } catch (Exception e) {
            printLog(e.getMessage(), "error during payload pushing");
        }
        return json;
    }


    /**
     * Sends the collected endpoints in one POST. Any exception inside, including one from a null
     * payload, header map or URL, ends the call without reaching the caller. The response code is
     * read only to complete the exchange and is not checked.
     */
    public void postApiInfoToInventory() throws MalformedURLException {
        HttpURLConnection connection = null;
        try {
            String payload = getPayloadToPush();
            // Create URL and open connection
            URL url = URI.create(apiFlowBackendUrl + Constants.CODE_SCAN_INGESTION_URI).toURL();
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(HttpRequestMethod.POST.toString());
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            connection.setRequestProperty("Accept", "application/json");
            // Asks the server to close the connection after this exchange instead of keeping it
            // for reuse.
            connection.setRequestProperty("Connection", "close");

            // Adding headers
            for (Map.Entry<String, String> entry : accessHeaders.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
            // Write request body
            try (OutputStream os = connection.getOutputStream()) {
                // Encoded as UTF-8 to match the JSON content type; a null payload throws here
                // before anything is written.
                byte[] input = payload.getBytes("utf-8");
                os.write(input, 0, input.length);
            }
            // Get the response code
            connection.getResponseCode();
        } catch (Exception e) {
            // Failures are silently ignored
            return;
        } finally {
            if (connection != null) {
                // Releases the connection whether the exchange succeeded or not.
                connection.disconnect();
            }
        }
    }


    /**
     * Prints msg and detail, joined by " , ", to standard output, but only when logEnable is
     * exactly TRUE.
     */
    public void printLog(String msg, String detail) {
        if (Boolean.TRUE.equals(logEnable)) {
            System.out.println(msg + " , " + detail);
        }
    }

    public EndpointService getEndpointService() {
        return this.endpointService;
    }

    public Gson getGson() {
        return this.gson;
    }

    public Map<String, String> getAccessHeaders() {
        return this.accessHeaders;
    }

    public String getUserApplicationName() {
        return this.userApplicationName;
    }

    public Boolean getLogEnable() {
        return this.logEnable;
    }

    public String getApiFlowBackendUrl() {
        return this.apiFlowBackendUrl;
    }

    public void setEndpointService(final EndpointService endpointService) {
        this.endpointService = endpointService;
    }

    public void setGson(final Gson gson) {
        this.gson = gson;
    }

    public void setAccessHeaders(final Map<String, String> accessHeaders) {
        this.accessHeaders = accessHeaders;
    }

    public void setUserApplicationName(final String userApplicationName) {
        this.userApplicationName = userApplicationName;
    }

    public void setLogEnable(final Boolean logEnable) {
        this.logEnable = logEnable;
    }

    public void setApiFlowBackendUrl(final String apiFlowBackendUrl) {
        this.apiFlowBackendUrl = apiFlowBackendUrl;
    }

    /**
     * Compares all six fields, including the Gson object and the endpoint service through their
     * own equals. canEqual lets a subclass refuse equality with a plain instance.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ApiScannerConfig)) return false;
        final ApiScannerConfig other = (ApiScannerConfig) o;
        if (!other.canEqual(this)) return false;
        final Object this$logEnable = this.getLogEnable();
        final Object other$logEnable = other.getLogEnable();
        if (this$logEnable == null ? other$logEnable != null : !this$logEnable.equals(other$logEnable)) return false;
        final Object this$endpointService = this.getEndpointService();
        final Object other$endpointService = other.getEndpointService();
        if (this$endpointService == null ? other$endpointService != null : !this$endpointService.equals(other$endpointService))
            return false;
        final Object this$gson = this.getGson();
        final Object other$gson = other.getGson();
        if (this$gson == null ? other$gson != null : !this$gson.equals(other$gson)) return false;
        final Object this$accessHeaders = this.getAccessHeaders();
        final Object other$accessHeaders = other.getAccessHeaders();
        if (this$accessHeaders == null ? other$accessHeaders != null : !this$accessHeaders.equals(other$accessHeaders))
            return false;
        final Object this$userApplicationName = this.getUserApplicationName();
        final Object other$userApplicationName = other.getUserApplicationName();
        if (this$userApplicationName == null ? other$userApplicationName != null : !this$userApplicationName.equals(other$userApplicationName))
            return false;
        final Object this$apiFlowBackendUrl = this.getApiFlowBackendUrl();
        final Object other$apiFlowBackendUrl = other.getApiFlowBackendUrl();
        if (this$apiFlowBackendUrl == null ? other$apiFlowBackendUrl != null : !this$apiFlowBackendUrl.equals(other$apiFlowBackendUrl))
            return false;
        return true;
    }

    /**
     * A subclass that adds state overrides this so that equals stays symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ApiScannerConfig;
    }

    @Override
    public int hashCode() {
        // Folds each field's hash into the result with multiplier 59 and uses 43 for a null field;
        // int overflow simply wraps.
        final int PRIME = 59;
        int result = 1;
        final Object $logEnable = this.getLogEnable();
        result = result * PRIME + ($logEnable == null ? 43 : $logEnable.hashCode());
        final Object $endpointService = this.getEndpointService();
        result = result * PRIME + ($endpointService == null ? 43 : $endpointService.hashCode());
        final Object $gson = this.getGson();
        result = result * PRIME + ($gson == null ? 43 : $gson.hashCode());
        final Object $accessHeaders = this.getAccessHeaders();
        result = result * PRIME + ($accessHeaders == null ? 43 : $accessHeaders.hashCode());
        final Object $userApplicationName = this.getUserApplicationName();
        result = result * PRIME + ($userApplicationName == null ? 43 : $userApplicationName.hashCode());
        final Object $apiFlowBackendUrl = this.getApiFlowBackendUrl();
        result = result * PRIME + ($apiFlowBackendUrl == null ? 43 : $apiFlowBackendUrl.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Lists every field in declaration-like order, using each field's own toString, including
        // the header map.
        return "ApiScannerConfig(endpointService=" + this.getEndpointService() + ", gson=" + this.getGson() + ", accessHeaders=" + this.getAccessHeaders() + ", userApplicationName=" + this.getUserApplicationName() + ", logEnable=" + this.getLogEnable() + ", apiFlowBackendUrl=" + this.getApiFlowBackendUrl() + ")";
    }

}
