/*
 * A blacklist entry that Jackson can read while skipping unknown JSON properties, matched against
 * a request's uri and method.
 */
package ai.caltevik.apisuite.mirror.models.data;

import ai.caltevik.apisuite.mirror.models.constant.HttpRequestMethod;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BlackListRule {

  private URI uri;
  // absent: the rule holds for every method
  private HttpRequestMethod method;

  public boolean matchesUri(URI uri, HttpRequestMethod method) {
    // Calls equals on the given uri, so a null argument throws, and either side being templated
    // enables segment matching.
    return (null == this.method || this.method == method) && uri.equals(this.uri);
  }

}
