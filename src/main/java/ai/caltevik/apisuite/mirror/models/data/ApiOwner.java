/*
 * Identifies who owns the sampled APIs: environment, team and service name.
 */
package ai.caltevik.apisuite.mirror.models.data;

import lombok.Data;

@Data
public class ApiOwner {

  private String env;
  private String team;
  private String serviceName;

}
