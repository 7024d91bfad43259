/*
 * Lists the Spring MVC endpoints of a running application. setApplicationContext must run before
 * getEndpoints, which reads the handler mapping bean, turns each mapping and handler method into
 * an EndpointInfo through the ApiScannerConfig singleton, and groups the results by controller
 * class. Mappings for which no info comes back are skipped.
 */
package ai.caltevik.apisuite.scanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

public class EndpointService {
    private ApplicationContext applicationContext;

    /**
     * Until this is called the context is null and getEndpoints throws.
     */
    public void setApplicationContext(final ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Returns the endpoints of the application, grouped by their controller class
     */
    public Map<Class<?>, List<EndpointInfo>> getEndpoints() {
        // Spring's getBean throws if no bean of that name and type exists.
        RequestMappingHandlerMapping handlerMapping =
                applicationContext.getBean("requestMappingHandlerMapping", RequestMappingHandlerMapping.class);
        Map<Class<?>, List<EndpointInfo>> endpoints = new HashMap<>();
        for (Map.Entry<RequestMappingInfo, HandlerMethod> entry : handlerMapping.getHandlerMethods().entrySet()) {
            EndpointInfo endpointInfo = ApiScannerConfig.getInstance().getMappingInfo(entry.getKey(), entry.getValue());
            // A null result drops the mapping, so a controller whose mappings all return null gets
            // no key.
            if (null != endpointInfo) {
                // Creates the list on the first endpoint of each class; HashMap keeps no order
                // across classes.
                endpoints.computeIfAbsent(entry.getValue().getBeanType(), key -> new ArrayList<>()).add(endpointInfo);
            }
        }
        return endpoints;
    }
}
