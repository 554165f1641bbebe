package common.internal;

/**
 * Response delivered to a ResultCallback with its request.
 */
public class Response {
}
