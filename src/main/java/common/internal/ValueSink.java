package common.internal;

/**
 * Tag type of the ToStringHelper constructor; it holds nothing.
 */
public interface ValueSink {
}
