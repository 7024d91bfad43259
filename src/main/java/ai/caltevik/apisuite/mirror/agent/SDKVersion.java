/*
 * Header names and values that ApimonitorHTTPConnection puts into its default headers, sending
 * sdk_major 1 and sdk_minor 3.
 */
package ai.caltevik.apisuite.mirror.agent;

public class SDKVersion {

    public static final String MAJOR_VERSION_KEY = "sdk_major";
    public static final String MINOR_VERSION_KEY = "sdk_minor";
    public static final String MAJOR_VERSION = "1";
    public static final String MINOR_VERSION = "3";
}
