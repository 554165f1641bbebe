/*
 * Empty marker interface implemented by MapItem and TrackableObject.
 */
package app.model;

public interface MarkerProvider {
}
