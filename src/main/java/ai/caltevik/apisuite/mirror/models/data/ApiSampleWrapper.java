/*
 * Groups one ApiOwner with a list of APISample values, and ignores unknown JSON fields when read.
 */
package ai.caltevik.apisuite.mirror.models.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

import java.util.List;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiSampleWrapper {

  private ApiOwner apiOwner;
  private List<APISample> apiSamples;

}
