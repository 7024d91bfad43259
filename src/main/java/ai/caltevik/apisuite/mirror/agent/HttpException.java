/*
 * Checked exception carrying only a message string, with no cause attached.
 */
package ai.caltevik.apisuite.mirror.agent;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
