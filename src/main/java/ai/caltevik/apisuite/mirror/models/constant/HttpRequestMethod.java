/*
 * Lists the eight HTTP request methods an ApiConfig can be registered with.
 */
package ai.caltevik.apisuite.mirror.models.constant;

public enum HttpRequestMethod { GET, HEAD, POST, PUT, PATCH, DELETE, OPTIONS, TRACE }
