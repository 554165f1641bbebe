package common.internal;

/**
 * Request delivered to a ResultCallback.
 */
public class Request {
}
