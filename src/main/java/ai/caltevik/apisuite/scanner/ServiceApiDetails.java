/*
 * Top-level payload posted to the inventory backend: the service name plus the endpoints grouped
 * by the controller class that declares them. getPayloadToPush sets only the map and the service
 * name, so team stays null, and the default Gson used there leaves it out of the JSON.
 */
package ai.caltevik.apisuite.scanner;

import java.util.List;
import java.util.Map;

public class ServiceApiDetails {
    /**
     * Keys are controller classes; each list holds that class's EndpointInfo entries as returned
     * by EndpointService.
     */
    private Map<Class<?>, List<EndpointInfo>> controllerVsApis;
    private String serviceName;
    private String team;

    public ServiceApiDetails() {
    }

    public Map<Class<?>, List<EndpointInfo>> getControllerVsApis() {
        return this.controllerVsApis;
    }

    public String getServiceName() {
        return this.serviceName;
    }

    public String getTeam() {
        return this.team;
    }

    public void setControllerVsApis(final Map<Class<?>, List<EndpointInfo>> controllerVsApis) {
        this.controllerVsApis = controllerVsApis;
    }

    public void setServiceName(final String serviceName) {
        this.serviceName = serviceName;
    }

    public void setTeam(final String team) {
        this.team = team;
    }

    /**
     * Equal only when the endpoint map, service name and team all match; the map comparison goes
     * down into each EndpointInfo's equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ServiceApiDetails)) return false;
        final ServiceApiDetails other = (ServiceApiDetails) o;
        if (!other.canEqual(this)) return false;
        final Object this$controllerVsApis = this.getControllerVsApis();
        final Object other$controllerVsApis = other.getControllerVsApis();
        if (this$controllerVsApis == null ? other$controllerVsApis != null : !this$controllerVsApis.equals(other$controllerVsApis))
            return false;
        final Object this$serviceName = this.getServiceName();
        final Object other$serviceName = other.getServiceName();
        if (this$serviceName == null ? other$serviceName != null : !this$serviceName.equals(other$serviceName))
            return false;
        final Object this$team = this.getTeam();
        final Object other$team = other.getTeam();
        if (this$team == null ? other$team != null : !this$team.equals(other$team)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof ServiceApiDetails;
    }

    @Override
    public int hashCode() {
        // Multiplier 59 with 43 for null; with all three fields null the result goes 1, 102, 6061,
        // then 357642.
        final int PRIME = 59;
        int result = 1;
        final Object $controllerVsApis = this.getControllerVsApis();
        result = result * PRIME + ($controllerVsApis == null ? 43 : $controllerVsApis.hashCode());
        final Object $serviceName = this.getServiceName();
        result = result * PRIME + ($serviceName == null ? 43 : $serviceName.hashCode());
        final Object $team = this.getTeam();
        result = result * PRIME + ($team == null ? 43 : $team.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints the whole endpoint map through its own toString, so the output grows with the
        // number of endpoints.
        return "ServiceApiDetails(controllerVsApis=" + this.getControllerVsApis() + ", serviceName=" + this.getServiceName() + ", team=" + this.getTeam() + ")";
    }
}
