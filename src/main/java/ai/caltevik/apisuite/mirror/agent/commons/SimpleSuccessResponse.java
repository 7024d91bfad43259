/*
 * Mutable holder for one success flag, true unless the constructor or setter sets it otherwise.
 */
package ai.caltevik.apisuite.mirror.agent.commons;

public class SimpleSuccessResponse {

    private boolean status = true;

    public SimpleSuccessResponse(final boolean status) {
        this.status = status;
    }

    public SimpleSuccessResponse() {
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(final boolean status) {
        this.status = status;
    }
}
