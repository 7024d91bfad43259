/*
 * Contract for a per-API store of captured samples: offer adds one, poll takes one, clear empties
 * it.
 */
package ai.caltevik.apisuite.mirror.agent.buffer;

import ai.caltevik.apisuite.mirror.models.data.APISample;

public interface Buffer {

    boolean offer(APISample apiSample);

    boolean canOffer();

    APISample poll();

    boolean clear();

    int getContentCount();
}
